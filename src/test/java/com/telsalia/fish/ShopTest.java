/*
 * Covers shops, follows, the share tab and the sharing ranking, opening each screen either through
 * the app's menus or by building its activity directly. Pager pages are reached by turning the
 * ViewPager and waiting for the page fragment's view, and the rows of a list are counted from the
 * adapter inside its header wrapper. Labels without their own ids are found by walking the view
 * tree for their text. Tests depend on server state the same test changes, such as a payout before
 * a paid recommendation or a follow before an unfollow.
 */
package com.telsalia.fish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.fish.activity.share.ShareRankingActivity;
import com.telsalia.fish.activity.shop.ShopListActivity;
import com.telsalia.fish.activity.shop.UserShopActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopTest extends Harness {

    private static Activity shop(String touid) {
        // touid names the user whose shop page opens.
        return Robolectric.buildActivity(UserShopActivity.class, new Intent().putExtra("touid", touid)).setup().get();
    }

    /** Turns the pager to the page and returns that page's list. */
    private static ListView page(Activity a, int pager, int page, int list) {
        ViewPager vp = a.findViewById(pager);
        // Turning the pager makes it create the page's fragment, whose view then appears in the
        // wait.
        vp.setCurrentItem(page);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) vp.getAdapter();
        waitUntil(() -> pages.getItem(page).getView() != null);
        return pages.getItem(page).getView().findViewById(list);
    }

    /** The rows the list's own adapter holds (without the refresh footer); -1 before it has one. */
    private static int rows(ListView l) {
        return l.getAdapter() == null ? -1 : ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter().getCount();
    }

    private static boolean clickText(View v, String label) {
        // performClick returns true only when a click listener ran, so a matching label without a
        // listener returns false and the search goes on.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v.performClick();
        // Depth-first through the view tree; the first match whose click is handled ends the
        // search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), label)) return true;
        }
        return false;
    }

    /**
     * The admin's user tab shows ID: 1 without a 请求页面不存在！ toast; the follow entry opens the shop
     * list, whose third page holds one shop that opens with its credit, one follower and a task.
     */
    @Test
    public void userTabShowsTheCentreAndOpensTheRecommendedShop() {
        Activity main = loggedIn("admin", "admin888");
        main.findViewById(R.id.menuUser).performClick();
        waitUntil(() -> text(main).contains("ID: 1"));
        // A full second passes first, so that a late reply could still raise that toast before it
        // is ruled out.
        long t = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > t);
        assertNotEquals("请求页面不存在！", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.follow).performClick();
        Activity list = next(main);
        ListView shops = page(list, R.id.shopListPager, 2, R.id.shopList);
        waitUntil(() -> rows(shops) == 1);
        shops.performItemClick(null, 0, 0);
        Activity shop = next(list);
        waitUntil(() -> text(shop).contains("信誉良好") && text(shop).contains("1粉丝") && text(shop).contains("关注抖音号并截图"));
    }

    @Test
    public void followOnAShopWithoutSuchAUserDoesNothing() {
        loggedIn("admin", "admin888");
        Activity shop = shop("9999");
        // Any toast marks the page's load as answered, so follow is pressed only after the reply
        // for the user who does not exist.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        shop.findViewById(R.id.followBtn).performClick();
        assertEquals("关注TA", ((TextView) shop.findViewById(R.id.followBtn)).getText().toString());
    }

    /**
     * The admin pays out the monthly ranking reward, then buys a 推荐 slot from the shop list, which
     * adds a second recommended shop that shows 悬赏主ID: 1.
     */
    @Test
    public void rankingRewardPaysTheAdminWhoBuysARecommendSlot() {
        loggedIn("admin", "admin888");
        Activity rank = Robolectric.buildActivity(ShareRankingActivity.class).setup().get();
        waitUntil(() -> text(rank).contains("小鱼"));
        rank.findViewById(R.id.actionMonth).performClick();
        waitUntil(() -> text(rank).contains("鱼塘管理员"));
        rank.findViewById(R.id.actionReward).performClick();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已发放"));
        Activity list = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        ListView shops = page(list, R.id.shopListPager, 2, R.id.shopList);
        waitUntil(() -> rows(shops) == 1);
        // The 推 荐 label is found by its text inside the toolbar.
        clickText(list.findViewById(R.id.toolbar), "推 荐");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        waitUntil(() -> rows(shops) == 2 && text(list).contains("悬赏主ID: 1"));
    }

    /**
     * xiaoyu follows user 3 and a reopened page keeps 已关注; on the shop page of user 2, the uid
     * that the profile test shows for xiaoyu, the follows page lists UID: 3 and unfollowing it
     * leaves one follow.
     */
    @Test
    public void followFromTheShopPageAndUnfollowInMyFollows() {
        loggedIn("xiaoyu", "xiaoyu123");
        Activity shop = shop("3");
        TextView btn = shop.findViewById(R.id.followBtn);
        waitUntil(() -> text(shop).contains("新手上路") && btn.getText().toString().equals("关注TA"));
        btn.performClick();
        waitUntil(() -> btn.getText().toString().equals("已关注"));
        TextView again = shop("3").findViewById(R.id.followBtn);
        waitUntil(() -> again.getText().toString().equals("已关注"));
        Activity mine = shop("2");
        ListView follows = page(mine, R.id.userShopPager, 2, R.id.followList);
        waitUntil(() -> text(mine).contains("UID: 3"));
        // The adapter's row 0 is built directly, whether or not it is laid out, and its taskType
        // view carries the unfollow action.
        follows.getAdapter().getView(0, null, follows).findViewById(R.id.taskType).performClick();
        waitUntil(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()) && rows(follows) == 1 && !text(mine).contains("UID: 3"));
    }

    /**
     * An admin's long press on the avatar, once confirmed, freezes user 3: the group title turns
     * into 封号冻结 and stays that way on a newly opened page.
     */
    @Test
    public void adminFreezesAUserFromTheShopPage() {
        loggedIn("admin", "admin888");
        Activity shop = shop("3");
        TextView title = shop.findViewById(R.id.groupTitle);
        waitUntil(() -> title.getText().toString().equals("新手上路"));
        shop.findViewById(R.id.userAvatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        waitUntil(() -> title.getText().toString().equals("封号冻结"));
        TextView again = shop("3").findViewById(R.id.groupTitle);
        waitUntil(() -> again.getText().toString().equals("封号冻结"));
    }

    /**
     * Copying a template puts a link that ends with code 2 on the clipboard, and the poster shows
     * the invite code 000002, the same 2 padded to six digits, with two poster pages.
     */
    @Test
    public void shareTabCopiesATemplateWithMyLinkAndOpensThePoster() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuShare).performClick();
        waitUntil(() -> text(main).contains("邀请详情（1人）"));
        main.findViewById(R.id.modelEssayBox1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.shareCopy).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/reg.php?code=2"));
        main.findViewById(R.id.imgCode).performClick();
        Activity poster = next(main);
        assertEquals("000002", ((TextView) poster.findViewById(R.id.inviteCode)).getText().toString());
        assertEquals(2, ((ViewPager) poster.findViewById(R.id.posterPager)).getAdapter().getCount());
    }

    @Test
    public void rankingShowsThisAndLastMonthAndTheFissionList() {
        Activity main = loggedIn("xiaoyu", "xiaoyu123");
        main.findViewById(R.id.menuShare).performClick();
        waitUntil(() -> main.findViewById(R.id.rank) != null);
        main.findViewById(R.id.rank).performClick();
        Activity rank = next(main);
        waitUntil(() -> text(rank).contains("小鱼") && text(rank).contains("提现：1 人") && text(rank).contains("完成新手任务: 1人"));
        // The fission list is fetched before the month switch, so the same list is watched while
        // it empties.
        ListView fission = page(rank, R.id.sharePager, 1, R.id.rankingList);
        // The month switch brings in the other month, where 鱼塘管理员 appears and the fission list has
        // no rows.
        rank.findViewById(R.id.actionMonth).performClick();
        waitUntil(() -> text(rank).contains("鱼塘管理员") && rows(fission) == 0);
    }
}
