/*
 * Builds one pager page per membership level from a UserVipData reply, each showing the tier name,
 * price, duration, fee rates and a buy button. Page views are recycled through a cache that
 * destroyItem fills and instantiateItem drains, and each view's subviews are found once and kept
 * in a ViewHolder tag. Tapping the buy button on a paid tier asks for confirmation; buyVipAction
 * then posts the purchase and, on success, asks the hosting UserVipActivity to reload. That reload
 * reaches updateAdapter and redraws every page, so the context must be a UserVipActivity.
 */
package com.telsalia.fish.activity.vip;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UserVipAdapter extends PagerAdapter {

    private final Context mContext;
    /**
     * Pages removed by destroyItem, reused first-in-first-out by instantiateItem, so a page is
     * inflated only while the cache is empty.
     */
    private final LinkedList<View> mViewCaches = new LinkedList<>();
    /**
     * Starts as an empty object so getCount can run before data arrives; a null argument to the
     * constructor or to updateAdapter keeps the current data.
     */
    private UserVipData userVipData = new UserVipData();

    public UserVipAdapter(Context mContext, UserVipData userVipData) {
        this.mContext = mContext;
        if (userVipData != null) {
            this.userVipData = userVipData;
        }
    }

    public void updateAdapter(UserVipData userVipData) {
        if (userVipData != null) {
            this.userVipData = userVipData;
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
            // every page, so all labels are rebound from the new data.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A missing level list yields zero pages, so instantiateItem is never asked for a
        // position.
        if (userVipData.getVipLevel() != null) {
            return userVipData.getVipLevel().size();
        }
        return 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        ViewHolder holder;
        View mView;

        // A fresh view is inflated only when no destroyed page is waiting; a cached view carries
        // its holder in its tag, so the findViewById calls are not repeated.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();

            mView = View.inflate(mContext, R.layout.item_user_vip, null);
            holder.itemBox = mView.findViewById(R.id.itemBox);
            holder.vipIcon = mView.findViewById(R.id.vipIcon);
            holder.title = mView.findViewById(R.id.title);
            holder.btnOpen = mView.findViewById(R.id.btnOpen);
            holder.price = mView.findViewById(R.id.price);
            holder.oldPrice = mView.findViewById(R.id.oldPrice);
            holder.day = mView.findViewById(R.id.day);
            holder.post = mView.findViewById(R.id.post);
            holder.top = mView.findViewById(R.id.top);
            holder.recharge = mView.findViewById(R.id.recharge);
            holder.extract = mView.findViewById(R.id.extract);
            holder.more = mView.findViewById(R.id.more);
            mView.setTag(holder);
        } else {
            mView = mViewCaches.removeFirst();
            holder = (ViewHolder) mView.getTag();
        }

        Function.setViewCornerRadius(mContext, holder.itemBox, 6);

        // Reset on every bind because a recycled view may still show the struck-through price of a
        // paid tier.
        holder.oldPrice.setVisibility(View.GONE);
        // The tier is chosen by the level's day string: "0" is the free tier, "365" is yearly, and
        // any other value is monthly.
        if (userVipData.getVipLevel().get(position).getDay().equals("0")) {
            // 普通用户
            holder.title.setText("普通用户");
            holder.vipIcon.setImageResource(R.drawable.group_icon13);
            holder.day.setText("永久");
            holder.price.setText("");
            holder.btnOpen.setText("无需开通");
            holder.btnOpen.setBackgroundResource(R.drawable.gray_radius_gradient20);
        } else {
            // 年费、月费
            holder.btnOpen.setBackgroundResource(R.drawable.app_style_button);
            if (userVipData.getVipLevel().get(position).getDay().equals("365")) {
                // 年费
                holder.title.setText("年费会员");
                holder.vipIcon.setImageResource(R.drawable.vip_year);
                // Yearly shows as opened only when the user is a member and flag.vipLevel is "2";
                // a monthly member still sees the yearly button as buyable.
                if (userVipData.getIsVip() == null || userVipData.getIsVip().equals("0")) {
                    // 非会员
                    holder.btnOpen.setText("立即开通");
                } else {
                    // 已开通
                    if (userVipData.getFlag() != null && userVipData.getFlag().getVipLevel() != null && userVipData.getFlag().getVipLevel().equals("2")) {
                        holder.btnOpen.setText("已经开通");
                    } else {
                        holder.btnOpen.setText("立即开通");
                    }
                }
                // The yearly page shows vipPrices, while its original price is twelve times
                // oldPrice; oldPrice must parse as an integer, for example "15" gives " (原价180元)
                // ".
                holder.price.setText(userVipData.getVipPrices() + "元");
                holder.oldPrice.setText(" (原价" + Integer.valueOf(userVipData.getOldPrice())*12 + "元) ");
            } else {
                // 月费
                holder.title.setText("月费会员");
                holder.vipIcon.setImageResource(R.drawable.vip_month);
                // Any isVip other than "0" marks the monthly page as opened, including for a
                // yearly member.
                if (userVipData.getIsVip() == null || userVipData.getIsVip().equals("0")) {
                    // 非会员
                    holder.btnOpen.setText("立即开通");
                } else {
                    // 已开通
                    holder.btnOpen.setText("已经开通");
                }
                // Monthly uses vipPrice and shows oldPrice unchanged as the struck-through
                // original price.
                holder.price.setText(userVipData.getVipPrice() + "元");
                holder.oldPrice.setText(" (原价" + userVipData.getOldPrice() + "元) ");
            }
            holder.day.setText(userVipData.getVipLevel().get(position).getDay() + "天");
            holder.oldPrice.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags, so anti-aliasing is set again alongside
            // strike-through.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.oldPrice.getPaint().setAntiAlias(true);
        }
        if (userVipData.getVipLevel() != null) {
            holder.post.setText(Html.fromHtml("发布任务：服务费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxPost() + "%</font>"));
            // A top fee of "0" or "10" is shown as no discount; any other value is shown as that
            // many 折, for example "8" gives 8折.
            if (userVipData.getVipLevel().get(position).getTaxTop().equals("0") || userVipData.getVipLevel().get(position).getTaxTop().equals("10")) {
                holder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>无折扣</font>"));
            } else {
                holder.top.setText(Html.fromHtml("置顶任务：置顶费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxTop() + "折</font>"));
            }
            holder.recharge.setText(Html.fromHtml("充值可提：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxRecharge() + "%</font>"));
            holder.extract.setText(Html.fromHtml("赚钱秒到：手续费 <font color='#ff5941'>" + userVipData.getVipLevel().get(position).getTaxExtract() + "%</font>"));
        }
        holder.more.setText("更多特权：敬请期待！");

        // A new listener replaces the one left from the view's previous page, so the captured
        // position always matches this page.
        holder.btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The free tier ignores taps, and any current membership blocks a new purchase
                // with a toast, so the confirm dialog opens only for non-members.
                if (!userVipData.getVipLevel().get(position).getDay().equals("0")) {
                    if (userVipData.getIsVip() == null || userVipData.getIsVip().equals("0")) {
                        String desc;
                        if (userVipData.getVipLevel().get(position).getDay().equals("365")) {
                            desc = "确认开通年费会员？";
                        } else {
                            desc = "确认开通月费会员？";
                        }
                        Dialog.showConfirmDialog(mContext, desc, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                buyVipAction(position);
                            }
                        });
                    } else {
                        Dialog.toast(mContext, "VIP到期后才能再次购买！");
                    }
                }
            }
        });

        container.addView(mView);
        return mView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The removed page goes to the cache instead of being discarded, ready for the next
        // instantiateItem.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Every page is reported as stale on a data change, so the pager destroys and re-creates
        // all of them.
        return POSITION_NONE;
    }

    /**
     * 购买VIP
     */
    private void buyVipAction(int position) {
        // Position 0 is sent as mode "svip" and every other position as "vip", so the level list
        // must put the yearly tier first; the free tier never gets here because its button ignores
        // taps.
        Map<String, String> params = new HashMap<>();
        if (position == 0) {
            params.put("mode", "svip");
        } else {
            params.put("mode", "vip");
        }

        NetUtils.post("https://www.app.example/plugin.php?id=yz_user:user&ac=buy", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String resp) { }

            @Override
            public void onSuccess(String resp) {
                AppResult appResult = JSON.parseObject(resp, AppResult.class);
                // On success the confirm dialog is closed and the activity reloads its data, which
                // rebinds the buttons from the new membership state; any other code is shown with
                // the server message, and the dialog stays open.
                if (appResult.getCode().equals("success")) {
                    Dialog.toast(mContext, appResult.getMsg());
                    Dialog.hideConfirmDialog();
                    ((UserVipActivity) mContext).getVipData();
                } else {
                    NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * Holds the page's views once they are found; it is stored as the view's tag so recycled pages
     * skip the lookups.
     */
    private static class ViewHolder {
        private LinearLayout itemBox;
        private ImageView vipIcon;
        private TextView title;
        private TextView btnOpen;

        private TextView price;
        private TextView oldPrice;
        private TextView day;
        private TextView post;
        private TextView top;
        private TextView recharge;
        private TextView extract;
        private TextView more;
    }

}
