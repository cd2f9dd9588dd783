/*
 * Shows the claim log of one red packet, picked by the "pid" intent extra, as a ListView with a
 * summary header. onCreate sets up the list with an empty adapter, then getData posts the page and
 * pid. On success the parsed response either replaces logData or has its entries appended to it.
 * setHeaderData then fills the header and setAdapter hands the log and remaining count to the
 * adapter. logData is the state these methods share, and finish opens the task view when a "tid"
 * extra was passed in.
 */
package com.telsalia.fish.activity.packet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class PackageLogActivity extends AppCompatActivity {
    /**
     * Page number sent with every request; starts at 1 and is lowered by one when a load-more
     * request fails.
     */
    private int page = 1;
    private ListView logList;
    private PackageLogAdapter logAdapter;
    /**
     * Last parsed response; stays null until the first successful parse, and setHeaderData and
     * setAdapter do nothing while it is null.
     */
    private PackageLogData logData;
    /**
     * Inflated once and kept, so setHeaderData can look its child views up again on every refresh.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00d85940");
        toolbar.setTitle("红包详情");

        headerView = View.inflate(this, R.layout.list_header_package, null);

        logList = findViewById(R.id.logList);
        // Passing false for isSelectable keeps the header from reacting as a list item; it sits at
        // list position 0, ahead of the adapter rows.
        logList.addHeaderView(headerView, null, false);

        // A null list becomes the adapter's empty list and a remaining count of 0, so only the
        // header shows until data arrives.
        logAdapter = new PackageLogAdapter(this, null, 0);
        logList.setAdapter(logAdapter);

        getData(false);
    }

    /**
     * isLoadMore decides whether a successful response is appended to logData or replaces it, and
     * whether a failure rolls page back.
     */
    private void getData(final boolean isLoadMore) {
        String pid = getIntent().getStringExtra("pid");

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("pid", pid);

        NetUtils.post("https://www.app-server.example/plugin.php?id=yz_clock:package&ac=logs", paramsMap,
                new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                // If parsing yields null, logData keeps its earlier value, and the header and list
                // below are still refreshed from it.
                PackageLogData dataObj = JSON.parseObject(result, PackageLogData.class);
                if (dataObj != null) {
                    Log.d("tag", "onSuccess: 1");
                    if (isLoadMore) {
                        // Appends the new page's entries in place to the list already held, which
                        // setAdapter then hands to the adapter again.
                        logData.getLog().addAll(dataObj.getLog());
                    }
                    else {
                        Log.d("tag", "onSuccess: 2");
                        logData = dataObj;
                    }
                }

                setHeaderData();
                setAdapter(isLoadMore);
            }

            @Override
            public void onFailure(int code) {
                if (isLoadMore) {
                    // Only a load-more failure lowers page; a failed first load leaves it at its
                    // current value.
                    page--;
                }
                setAdapter(isLoadMore);
                Toast.makeText(PackageLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setHeaderData() {
        if (logData != null) {
            final ImageView userAvatar = headerView.findViewById(R.id.userAvatar);
            TextView username = headerView.findViewById(R.id.username);
            LinearLayout incomeBox = headerView.findViewById(R.id.incomeBox);
            TextView myIncome = headerView.findViewById(R.id.myIncome);
            TextView saveMoney = headerView.findViewById(R.id.saveMoney);
            TextView robbedNum = headerView.findViewById(R.id.robbedNum);

            Picasso.with(this).load("https://www.app-server.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                    + logData.getUid()).into(userAvatar);
            username.setText(logData.getUsername());

            incomeBox.setVisibility(View.VISIBLE);
            // The string "0" means the viewer received nothing, so the packet's total money is
            // shown and the deposit note is hidden; otherwise the viewer's own income is shown
            // with the deposit note.
            if (logData.getMyIncome().equals("0")) {
                myIncome.setText(logData.getMoney());
                saveMoney.setVisibility(View.GONE);
            }
            else {
                saveMoney.setVisibility(View.VISIBLE);
                myIncome.setText(logData.getMyIncome());
                saveMoney.setText("已存入" + logData.getCoinCashName() + "，可直接提现");
            }

            // Mode "GM" shows a list of claim steps in place of the claimed count; the null check
            // keeps a missing mode on the count branch.
            if (logData.getMode() != null && logData.getMode().equals("GM")) {
                robbedNum.setPadding(Function.dpToPx(this, 26), 0, 0, Function.dpToPx(this, 8));
                robbedNum.setText("红包领取步骤：");

                LinearLayout stepBox = headerView.findViewById(R.id.stepBox);
                // Clearing first keeps repeated refreshes, such as after a load-more, from adding
                // the steps twice.
                stepBox.removeAllViews();
                for (int i = 0; i < logData.getStep().size(); i++) {
                    View itemStep = View.inflate(this, R.layout.item_activity_packet_step, null);

                    final TextView step = itemStep.findViewById(R.id.step);
                    TextView title = itemStep.findViewById(R.id.title);
                    final ImageView pic = itemStep.findViewById(R.id.image);

                    // Step labels are 1-based: index 0 shows as step 1.
                    step.setText("第 " + (i + 1) + " 步");
                    title.setText(logData.getStep().get(i).getTitle());
                    Picasso.with(this).load("https://www.app-server.example/" + logData.getStep().get(i).getImage()).into(pic);

                    final int finalI = i;
                    pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The URL is read from logData when the image is tapped, so it comes
                            // from whichever response is current at that moment.
                            Uri uri = Uri.parse(logData.getStep().get(finalI).getUrl());
                            Intent imageIntent = new Intent(Intent.ACTION_VIEW, uri);
                            // CATEGORY_BROWSABLE limits the target to activities that accept links
                            // opened from a browser.
                            imageIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                            startActivity(imageIntent);
                        }
                    });

                    stepBox.addView(itemStep);
                }
            }
            else {
                // Total packets is claimed plus remaining. With 3 claimed and 2 remaining the
                // header reads "领取3/5个". With 5 claimed and 0 remaining it reads that all 5 have
                // been taken.
                int packageNum = logData.getRobbedNum() + logData.getSurplusNum();
                if (logData.getSurplusNum() == 0) {
                    robbedNum.setText(packageNum + "个红包 已被抢光");
                } else {
                    robbedNum.setText("领取" + logData.getRobbedNum() + "/" + packageNum + "个");
                }
            }
        }
    }

    private void setAdapter(boolean isLoadMore) {
        if (logData != null) {
            // Creates an adapter only when none exists; otherwise updateAdapter swaps in the list
            // and count and notifies the ListView.
            if (logAdapter == null) {
                logAdapter = new PackageLogAdapter(this, logData.getLog(), logData.getSurplusNum());
                logList.setAdapter(logAdapter);
            }
            else {
                Log.d("tag", "onSuccess: 3");

                logAdapter.updateAdapter(logData.getLog(), logData.getSurplusNum());
            }
        }
    }

    @Override
    public void finish() {
        // When a "tid" extra is present, the task view for that tid is started before this screen
        // closes, so leaving here through finish lands on that task.
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Intent taskIntent = new Intent(this, TaskViewActivity.class);
            taskIntent.putExtra("tid", tid);
            startActivity(taskIntent);
        }

        super.finish();
    }
}
