/*
 * Detail screen for one share task, identified by the "aid" extra. A pull-to-refresh list holds
 * the share logs and pages through them with the page counter. On its first call, setAdapter also
 * builds a header from shareData: icon, title, remaining amount, reward and numbered steps. Later
 * calls only refresh the adapter and end the list's refresh or load state. The view and share
 * buttons go ahead only for a signed-in user, meaning a member uid other than "0". The view button
 * opens either the in-app task screen or a web page, depending on the task mode, and the share
 * button builds a share link.
 */
package com.telsalia.fish.activity.other;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.browse.BrowseAdapterTxt;
import com.telsalia.fish.activity.browse.BrowseData;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.WebBrowserActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.data.ShareTaskData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.MyListView;

import java.util.List;

/**
 * Function:转发任务详情页
 */
public class ShareTaskViewActivity extends AppCompatActivity implements View.OnClickListener
{
    //全局变量 ------------------------------------------------------------------
    private String aid;
    /**
     * Task details read by the header, addViews and showShareDialog; the share button checks it
     * for null before use.
     */
    private ShareTaskData shareData;

    /**
     * Re-read from the application on each button press, so it reflects the current login before
     * addViews or showShareDialog builds a URL from its uid.
     */
    private UserProfileData userInfo;
    /**
     * Page index of the share logs: 1 after a pull-to-refresh, then raised by one for each
     * load-more.
     */
    private int page;

    //控件变量 ------------------------------------------------------------------
    private MyListView logList;
    private TextView emptyView;
    private AlertDialog shareDialog;

    //数据变量 ------------------------------------------------------------------
    private List<BrowseData.DataBean> shareLogsData;
    /**
     * Created once in setAdapter; later loads pass the new list to updateAdapter instead of
     * replacing it.
     */
    private BrowseAdapterTxt shareLogsAdapter;

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_share_task_view);

        //title+导航
        ((TextView) findViewById (R.id.titleName)).setText ("任务详情");
        ((ImageView) findViewById (R.id.goBack)).setOnClickListener (this);

        //底部按钮
        TextView viewsBtn = findViewById (R.id.viewsBtn);
        TextView shareBtn = findViewById (R.id.shareBtn);
        viewsBtn.setOnClickListener (this);
        shareBtn.setOnClickListener (this);

        //取数据 aid。
        aid = getIntent ().getStringExtra ("aid");
        // The list and its paging are wired up only when an aid is present; otherwise the screen
        // just shows a toast.
        if (aid != null)
        {
            logList = findViewById (R.id.logList);
            logList.setOnRefreshListener (new MyListView.OnRefreshListener ()
            {
                @Override
                public void setRefreshing ()
                {
                    // A refresh restarts at the first page, and getMore=false tells setAdapter to
                    // end the refresh animation rather than the load-more one.
                    page = 1;
                    getShareLog (false);
                }

                @Override
                public void setLoading ()
                {
                    page++;
                    getShareLog (true);
                }
            });
            getShareLog (false);
        }
        else
        {
            Toast.makeText (ShareTaskViewActivity.this, "转发任务不存在！", Toast.LENGTH_SHORT).show ();
        }
    }

    //数据方法 ------------------------------------------------------------------
    private void getShareLog (final boolean getMore)
    {
    }

    /**
     * getMore says which list gesture to complete. The first call needs shareData loaded, because
     * the header is built from it.
     */
    private void setAdapter (final boolean getMore)
    {
        //adapter为空，为false
        if (shareLogsAdapter == null)
        {
            View headerView = View.inflate (ShareTaskViewActivity.this, R.layout.list_header_share, null);
            // Added with isSelectable false, so the header scrolls with the logs but does not
            // react as a list item.
            logList.addHeaderView (headerView, null, false);

            ImageView sharePic = (ImageView) headerView.findViewById (R.id.sharePic);
            TextView shareTitle = (TextView) headerView.findViewById (R.id.shareTitle);
            TextView shareReward = (TextView) headerView.findViewById (R.id.shareReward);
            TextView sharePrice = (TextView) headerView.findViewById (R.id.sharePrice);
            emptyView = headerView.findViewById (R.id.emptyView);

            //设置头部的详细内容
            LinearLayout shareDetail = (LinearLayout) headerView.findViewById (R.id.shareDetail);
            // The icon path is relative to the site root, and the placeholder shows until Picasso
            // finishes loading.
            Picasso.with (ShareTaskViewActivity.this).load ("https://www.app-host.example/" + shareData.getIcon ())
                    .placeholder (R.drawable.empty_avatar).into (sharePic);

            shareTitle.setText (shareData.getTitle ());
            shareReward.setText ("剩余" + shareData.getPrice () + "元");

            // Mode "bull" pays per completed task; every other mode pays per view, so only the
            // unit after the reward differs.
            if (shareData.getMode ().equals ("bull"))
            {
                sharePrice.setText (Html.fromHtml ("转发奖励：<font color='#fc7946'>" + shareData.getReward () + "</font>元 / 完成"));
            }
            else
            {
                sharePrice.setText (Html.fromHtml ("转发奖励：<font color='#fc7946'>" + shareData.getReward () + "</font>元 / 浏览"));
            }


            // Each detail string becomes a numbered row; three entries give rows labelled 1, 2 and
            // 3.
            for (int i = 0; i < shareData.getDetail ().size (); i++)
            {
                View detailItem = View.inflate (ShareTaskViewActivity.this, R.layout.item_share_task_view, null);
                TextView detailIcon = detailItem.findViewById (R.id.detailIcon);
                TextView detailText = detailItem.findViewById (R.id.detailText);

                detailIcon.setText ((i + 1) + "");
                detailText.setText (shareData.getDetail ().get (i));

                shareDetail.addView (detailItem);
            }

            //////////////////////////////////////////////
            //setAdapter
            shareLogsAdapter = new BrowseAdapterTxt (ShareTaskViewActivity.this, shareLogsData, "logs");
            logList.setAdapter (shareLogsAdapter);
        }
        else
        {
            shareLogsAdapter.updateAdapter (shareLogsData);
            //判断是什么刷新
            if (!getMore)
            {
                // Ends whichever indicator the gesture started: refresh when getMore is false,
                // load-more when it is true.
                logList.setRefreshComplete ();
            }
            else
            {
                logList.setLoadComplete ();
            }
        }
        /////////////////////////////////////////////
        //emptyView
        if (shareLogsData != null && shareLogsData.size () > 0)
        {
            emptyView.setVisibility (View.GONE);
        }
        else
        {
            emptyView.setVisibility (View.VISIBLE);
        }
    }

    private void addViews ()
    {
        // In "bull" mode the task's url field holds a task id, which is passed to TaskViewActivity
        // as "tid".
        if (shareData.getMode ().equals ("bull"))
        {
            Intent intent = new Intent (ShareTaskViewActivity.this, TaskViewActivity.class);
            intent.putExtra ("tid", shareData.getUrl ());
            startActivity (intent);

        }
        else
        {
            Intent intent = new Intent (ShareTaskViewActivity.this, WebBrowserActivity.class);
            intent.putExtra ("browserType", "default");
            intent.putExtra ("browserTitle", "查看任务");
            //判断图片
            if (shareData.getPic () != null && !shareData.getPic ().isEmpty ())
            {
                // With a picture set, the page is the viewUrl tagged with this aid and the member
                // uid, so the view can be credited; otherwise the plain task url is opened.
                String addressUrl = shareData.getViewUrl () + "&aid=" + aid + "&uid=" + userInfo.getVariables ().getMember_uid ();
                intent.putExtra ("browserAddress", addressUrl);
            }
            else
            {
                intent.putExtra ("browserAddress", shareData.getUrl ());
            }

            startActivity (intent);
        }
    }

    private void showShareDialog ()
    {
        //设置url
        String url = "";
        // In "bull" mode the link carries aid, the task id as tid and platform=1. Other modes get
        // a signed link built from checkUrl.
        if (shareData.getMode ().equals ("bull"))
        {
            //设置分享url
            url = shareData.getViewUrl () + "&aid=" + aid + "&tid=" + shareData.getUrl () + "&platform=1";
            shareData.getPrice ();
        }
        else
        {
            //设置分享url
            String uid = userInfo.getVariables ().getMember_uid ();
            // The sign is an MD5 over the strings joined in this order: aid, uid, dateline, then
            // the fixed suffix. For example, aid "12", uid "34" and dateline "1000" hash
            // "12341000" followed by the suffix.
            String sign = Function.getMd5 (aid + uid + shareData.getDateline () + "SIGN_SALT_PLACEHOLDER");
            url = shareData.getCheckUrl () + "&aid=" + aid + "&uid=" + uid + "&sign=" + sign;
            shareData.getTitle ();
        }
        Log.d ("tag", "showShare: url" + url);
        String taskTitle = shareData.getTitle ();
        String shareIcon = shareData.getPic ();
    }

    private void shareCallBack ()
    {
        //返回参数，准备刷新，获取最新数据
        Intent intent = new Intent (ShareTaskViewActivity.this, ShareTaskActivity.class);
        intent.putExtra ("result", "success");
        setResult (RESULT_OK, intent);
        getShareLog (false);
    }

    @Override
    public void onClick (View v)
    {
        switch (v.getId ())
        {
            case R.id.goBack:
                finish ();
                break;

            case R.id.viewsBtn:
                userInfo = ((MyApplication) getApplication ()).getUserProfile ();
                // A uid of "0" counts as not logged in, the same as having no profile, and sends
                // the user to login.
                if (userInfo != null && !userInfo.getVariables ().getMember_uid ().equals ("0"))
                {
                    addViews ();
                }
                else
                {
                    Jump.login (ShareTaskViewActivity.this);
                }
                break;

            case R.id.shareBtn:
                // Before the task data exists, the press only shows a still-loading toast.
                if (shareData != null)
                {
                    userInfo = ((MyApplication) getApplication ()).getUserProfile ();
                    if (userInfo != null && !userInfo.getVariables ().getMember_uid ().equals ("0"))
                    {
                        showShareDialog ();
                    }
                    else
                    {
                        Jump.login (ShareTaskViewActivity.this);
                    }
                }
                else
                {
                    Toast.makeText (ShareTaskViewActivity.this, "数据请求中...", Toast.LENGTH_SHORT).show ();
                }
                break;
        }
    }
}
