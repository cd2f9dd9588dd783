/*
 * Shows one tab's paged, pull-to-refresh list of red packets and runs the flows for opening,
 * joining and sharing them. The tab title given to newInstance picks which list is requested.
 * getData posts the page number, and setAdapter then builds the adapter, replaces the rows on page
 * 1, or appends a later page. A tap branches on the chain-mode flag of the last response: chain
 * mode either asks the user to join through showJoinDialog and joinAction or opens the packet
 * dialog, while normal mode fetches the claim status with getStatus and shows the same dialog,
 * whose open button acts on that status. The shared state is the latest response in packageData,
 * the reused dialogs and the asynchronously filled CanBeRobbed.
 */
package com.telsalia.fish.activity.packet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.activity.tool.ShareActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One fragment instance serves one list tab; its mode string is fixed when the view is created,
 * and every network reply is handled on the listener callbacks of NetUtils.
 */
public class PackageFragment extends Fragment {

    private Context mContext;
    /**
     * Current page number sent to the server, starting at 1; refresh resets it, load-more
     * increments it, and an empty load-more page moves it back by one.
     */
    private int page = 1;
    /**
     * Tab title that getData maps to the request mode; the default here matches the first case of
     * that switch and is replaced by the "title" argument when arguments are present.
     */
    private String mode = "悬赏红包";
    /**
     * Payment option value sent by joinAction, set by the radio listener in showJoinDialog from
     * packageData's pay-coin or pay-cash value.
     */
    private String coinType;
    private SwipeRefreshView swipeRefresh;
    private ListView packageList;
    private View packageDialogView;
    private AlertDialog packageDialog;
    private View joinDialogView;
    private AlertDialog joinDialog;
    private PackageAdapter packageAdapter;
    private PackageData packageData;
    /**
     * Accumulated rows across all loaded pages; page 1 replaces it and later pages append to it.
     */
    private List<PackageData.ListBean> packageListData;
    /**
     * Claim status of the packet last tapped in normal mode; reset to null before each status
     * request, so the open button can tell a finished lookup from one still in flight.
     */
    private AppResult CanBeRobbed;
    /**
     * Row index remembered across the share screen, because the activity-result callback receives
     * no position of its own.
     */
    private int targetPosition;

    /**
     * The title goes into the fragment arguments, so it is still there when the fragment is
     * recreated; onCreateView reads it back into mode.
     */
    public static PackageFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        PackageFragment fragment = new PackageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The host activity serves as the context for inflating, dialogs, toasts and intents, and
        // is later cast to Activity for the application object and transitions.
        mContext = getActivity();
//获取分页标题
        Bundle bundle = getArguments();
        // Without arguments the default mode is kept, so getData asks for the first list type.
        if (bundle != null) {
            mode = bundle.getString("title");
        }
        // Inflated with no parent, so the returned root takes no layout params from the container.
        View rootView = View.inflate(mContext, R.layout.fragment_package, null);
//设置swipeRefresh
        swipeRefresh = (SwipeRefreshView) rootView.findViewById(R.id.swipeRefresh);
//设置packageList监听
        packageList = (ListView) rootView.findViewById(R.id.packageList);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every position below indexes packageData.getList(), which setAdapter keeps equal to all
        // loaded rows, so after load-more a tapped row still maps to the same entry.
        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chain mode is read from the latest response; it decides between the join/open
                // flow here and the status-then-dialog flow in the else branch.
                if (packageData.getChainMode().equals("1")) {
                    // A bonus of 1 means the packet still has money left; any other value shows
                    // the dialog in its finished state.
                    if (packageData.getList().get(position).getBonus() == 1) {
//红包未派完
                        if (packageData.getIsOpen().equals("0")){
                            // A user who has not joined gets the payment dialog first; after a
                            // successful join, the list reloads and a later tap reaches
                            // showPackageDialog.
                            if (packageData.getAlreadyJoin().equals("0")){
//玩家未报名，弹窗报名
                                showJoinDialog();
                            }else {
//玩家已报名，开启红包
                                showPackageDialog(position);
                            }
                        }else {
//直接查看领取详情
                            Intent intent = new Intent(mContext, PackageLogActivity.class);
                            intent.putExtra("pid", packageData.getList().get(position).getPid());
                            startActivity(intent);
                        }
                    } else {
//红包已派完
                        showPackageDialog(position);
                    }
                } else {
//普通红包模式
                    getStatus(position);
                    // getStatus returns before its reply arrives, so the dialog opens while
                    // CanBeRobbed is still null; the open button then shows a waiting toast until
                    // the status lands.
                    showPackageDialog(position);
                }
            }
        });
        // Refresh and load-more share getData; only the page value differs, and setAdapter uses it
        // to decide between replacing and appending.
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
//刷新
                page = 1;
                // Going back to page 1 makes setAdapter replace the accumulated rows instead of
                // appending to them.
                getData();
            }

            @Override
            public void onLoadMore() {
//加载更多
                page++;
                // The page is raised before the request; if that page comes back empty, setAdapter
                // lowers it again so the next load-more asks for the same page.
                getData();
            }
        });
        // First load, page 1, once the list and refresh view exist.
        getData();
    }

    /**
     * Posts the page and list mode, then hands the parsed rows to setAdapter; failures only stop
     * the spinners, so the current rows stay on screen.
     */
    private void getData() {
        Map<String, String> configMap = new HashMap<>();
        configMap.put("page", String.valueOf(page));
        // The first two tab titles map to "complete" and "share"; any other title, including a
        // personal tab, requests "mine".
        switch (mode) {
            case "悬赏红包":
                configMap.put("mode", "complete");
                break;
            case "分享红包":
                configMap.put("mode", "share");
                break;
            default:
                configMap.put("mode", "mine");
                break;
        }
        NetUtils.post("https://www.service-host.example/plugin.php?id=yz_clock:package&ac=list", configMap,
                new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // The whole response replaces packageData, so chain mode, join state and pay
                // options always come from the latest page loaded.
                packageData = JSON.parseObject(response, PackageData.class);
                // A reply that parses to null leaves the list and the spinners unchanged.
                if (packageData != null) {
                    setAdapter(packageData.getList());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                NetError.showError(mContext, errorCode);
                // Both indicators are cleared because the failed request may have been either a
                // refresh or a load-more.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
            }
        });
    }

    /**
     * Fetches the claim status for the tapped packet; the result is read later by the dialog's
     * open button, not returned.
     */
    private void getStatus(int position) {
// 获取红包领取状态
        CanBeRobbed = null;
        Map<String, String> configMap = new HashMap<>();
        // The position is looked up in the current list, so it must be a row index from the shown
        // list.
        configMap.put("pid", packageData.getList().get(position).getPid());
        NetUtils.post("https://www.service-host.example/plugin.php?id=yz_clock:package&ac=status", configMap,
                new NetUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String json) {
                        // On a failed request CanBeRobbed stays null and the open button keeps
                        // showing its waiting toast.
                        CanBeRobbed = JSON.parseObject(json, AppResult.class);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        NetError.showError(mContext, errorCode);
                    }
                });
    }

    /**
     * Merges one page of rows into the adapter according to page, updates the empty view, and
     * points packageData at the merged list.
     */
    private void setAdapter(List<PackageData.ListBean> packageListData) {
//设置adapter
        if (packageAdapter == null) {
            swipeRefresh.setRefreshing(false);
            this.packageListData = packageListData;
            packageAdapter = new PackageAdapter(mContext, packageData, this.packageListData);
            if (packageData.getChainMode().equals("1")) {
                packageList.setStackFromBottom(true);
                packageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
            }
            packageList.setAdapter(packageAdapter);
        } else {
            // Page 1 after the first load replaces the rows; a null page leaves the old rows in
            // place.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                if (packageListData != null) {
                    this.packageListData = packageListData;
                    packageAdapter.updateAdapter(packageData, packageListData);
                }
            } else {
                swipeRefresh.setLoading(false);
                // Later pages are appended, e.g. 10 loaded rows plus a 10-row page 2 gives 20 rows
                // in one list.
                if (packageListData != null && packageListData.size() > 0) {
                    this.packageListData.addAll(packageListData);
                    packageAdapter.updateAdapter(packageData, this.packageListData);
                } else {
                    // An empty or null later page marks the end of loading and lowers page, e.g.
                    // page 3 returns nothing and page goes back to 2.
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty view depends on the accumulated list, so an empty load-more page does not hide
        // rows already shown.
        swipeRefresh.setEmpty(this.packageListData == null || this.packageListData.size() == 0);
        // The taps read packageData.getList(): let it be every loaded page, the list the adapter shows.
        packageData.setList(this.packageListData);
    }

    /**
     * Fills and shows the packet dialog for one row; the dialog and its views are created on the
     * first call and reused after that.
     */
    private void showPackageDialog(final int position) {
//红包点击事件
        final DialogViewHolder holder;
        // Built once and not cancelable, so it closes only through its own buttons or the dismiss
        // calls in the open flows.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            packageDialog = new AlertDialog.Builder(mContext)
                    .setView(packageDialogView)
                    .setCancelable(false)
                    .create();
            holder = new DialogViewHolder();
            holder.btnClose = (ImageView) packageDialogView.findViewById(R.id.btnClose);
            holder.btnOpen = (ImageView) packageDialogView.findViewById(R.id.btnOpen);
            holder.userAvatar = (ImageView) packageDialogView.findViewById(R.id.userAvatar);
            holder.packageIcon = (ImageView) packageDialogView.findViewById(R.id.packageIcon);
            holder.username = (TextView) packageDialogView.findViewById(R.id.username);
            holder.packageForYou = (TextView) packageDialogView.findViewById(R.id.packageForYou);
            holder.packageBlessing = (TextView) packageDialogView.findViewById(R.id.packageBlessing);
            holder.packageLog = (TextView) packageDialogView.findViewById(R.id.packageLog);
            // The holder is kept as the view's tag so later calls get the same views without
            // looking them up again.
            packageDialogView.setTag(holder);
        } else {
            holder = (DialogViewHolder) packageDialogView.getTag();
        }
        // The avatar URL is built from the row's uid for each call, because the reused dialog
        // shows a different row each time.
        Picasso.with(mContext)
                .load("https://www.service-host.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packageData.getList().get(position).getUid())
                .into(holder.userAvatar);
        holder.username.setText(packageData.getList().get(position).getUsername());
        // Click listeners are set again on each call so they capture the current position rather
        // than one from an earlier show.
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//关闭按钮
                packageDialog.dismiss();
            }
        });
        // The same bonus flag as the tap handler picks between the openable layout and the
        // finished layout.
        if (packageData.getList().get(position).getBonus() == 1) {
//红包未派完
            holder.packageForYou.setText("给你发了一个红包");
            // Chain mode shows the icon and hides the log link; normal mode restyles the blessing
            // text and shows the link.
            if (packageData.getChainMode().equals("1")) {
//接龙模式（抽奖）
                holder.packageBlessing.setText("恭喜发财");
                holder.packageIcon.setVisibility(View.VISIBLE);
                holder.packageLog.setVisibility(View.GONE);
            } else {
//普通模式
                holder.packageBlessing.setBackgroundResource(R.drawable.background_package_mode);
                holder.packageBlessing.setTextColor(Color.parseColor("#6e2525"));
                holder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The blessing text follows the row's mode: "GM" and "share" have their own text,
                // and any other mode uses the complete-task text.
                switch (packageData.getList().get(position).getMode()) {
                    case "GM":
                        holder.packageBlessing.setText("进入平台领红包");
                        break;
                    case "share":
                        holder.packageBlessing.setText("分享悬赏领红包");
                        break;
                    default:
                        holder.packageBlessing.setText("完成悬赏领红包");
                        break;
                }
                holder.packageIcon.setVisibility(View.GONE);
                holder.packageLog.setVisibility(View.VISIBLE);
                holder.packageLog.setText("查看领取详情 >");
                holder.packageLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        packageDialog.dismiss();
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", packageData.getList().get(position).getPid());
                        startActivity(intent);
                    }
                });
            }
            // The open button is shown again here because the finished layout hides it on the same
            // reused dialog.
            holder.btnOpen.setVisibility(View.VISIBLE);
            holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chain mode opens at once; normal mode acts on the status fetched by
                    // getStatus.
                    if (packageData.getChainMode().equals("1")) {
                        openPackage(position);
                    } else {
//普通模式
                        if (CanBeRobbed != null) {
//数据已加载
                            if (packageData.getList().get(position).getMode().equals("complete")) {
//完成悬赏模式
                                switch (CanBeRobbed.getCode()) {
                                    // The task is not done yet, so the user is sent to the task
                                    // page with both the task and packet IDs.
                                    case "notComplete":
                                        packageDialog.dismiss();
                                        Dialog.toast(mContext, "完成悬赏领红包");
                                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                                        intent.putExtra("tid", packageData.getList().get(position).getTaskId());
                                        intent.putExtra("pid", packageData.getList().get(position).getPid());
                                        startActivity(intent);
                                        break;
                                    // The server allows the claim, so the open request is sent
                                    // right away.
                                    case "success":
                                        openPackage(position);
                                        break;
                                    // Any other status code shows the claim log instead.
                                    default:
                                        packageDialog.dismiss();
                                        Intent intent2 = new Intent(mContext, PackageLogActivity.class);
                                        intent2.putExtra("pid", packageData.getList().get(position).getPid());
                                        startActivity(intent2);
                                        break;
                                }
                            } else {
//分享悬赏,进入平台
                                packageDialog.dismiss();
                                // For non-"complete" modes a claimable packet goes through the
                                // share screen first, and anything else shows the log.
                                if (CanBeRobbed.getCode().equals("success")) {
//红包可领取，分享后领取
                                    showShareTaskDialog(position);
                                } else {
                                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                                    intent.putExtra("pid", packageData.getList().get(position).getPid());
                                    startActivity(intent);
                                }
                            }
                        } else {
                            // Shown while the status request from the tap is still running or has
                            // failed.
                            Toast.makeText(mContext, "正在获取红包状态！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
//红包已派完
            holder.packageForYou.setText("");
            // Styling, text and visibility are all set explicitly because the dialog may last have
            // shown an openable packet.
            holder.packageBlessing.setBackgroundColor(Color.parseColor("#00d85940"));
            holder.packageBlessing.setTextColor(Color.parseColor("#ffe2b1"));
            holder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.packageBlessing.setText("红包已经派完了");
            holder.btnOpen.setVisibility(View.GONE);
            holder.packageIcon.setVisibility(View.GONE);
            holder.packageLog.setVisibility(View.VISIBLE);
            // Only the link text depends on chain mode; both versions open the same claim log.
            if (packageData.getChainMode().equals("1")) {
                holder.packageLog.setText("看看大家的手气 >");
            } else {
                holder.packageLog.setText("查看领取详情 >");
            }
            // Set again on each call so the link opens the log of the row currently shown.
            holder.packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid", packageData.getList().get(position).getPid());
                    startActivity(intent);
                }
            });
        }
        // The shared dialog helper shows the dialog, after all views and listeners above are set.
        Dialog.dialogShowStyle(mContext, packageDialog);
    }

    /**
     * Opens the share screen with a title, description and download link built from the row; the
     * result handler then opens the packet.
     */
    private void showShareTaskDialog(int position) {
//分享引导弹窗
        targetPosition = position;
        // The title combines the app name with the row's amount, and the description combines the
        // task ID with the row's slogan.
        String title = "[" + getResources().getString(R.string.app_name)
                + "] 打开领取" + packageData.getList().get(position).getMoney() + "元红包！";
        String desc = "任务ID:" + packageData.getList().get(position).getTaskId()
                + "，" + packageData.getList().get(position).getSlogan();
        // The share link is the Android download URL from the latest list response, not a per-row
        // value.
        String url = packageData.getAndroidDownUrl();
        Intent intent = new Intent(mContext, ShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("desc", desc);
        intent.putExtra("url", url);
        intent.putExtra("mode", "packet");
        // The launcher is a field initialised during construction because the AndroidX rule
        // requires registerForActivityResult to run before the fragment is created.
        requestDataLauncher.launch(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.fade_in_faster, 0);
    }

    // 启动Activity并获取返回值
    private final ActivityResultLauncher<Intent> requestDataLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                // RESULT_OK from the share screen counts as shared and opens the packet at the
                // remembered position; any other result only shows a toast.
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        openPackage(targetPosition);
                    } else {
                        Dialog.toast(mContext, "未分享");
                    }
                }
            });

    /**
     * Sends the open request for one row if a logged-in user is found, then on success or "robbed"
     * goes to that packet's claim log.
     */
    private void openPackage(final int position) {
//点击开启红包事件
        final String pid = packageData.getList().get(position).getPid();//获取红包ID
        // The user profile comes from the application object, so mContext must be an Activity
        // whose application is MyApplication.
        MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData profileData = application.getUserProfile();
        // A null profile or a member uid of "0" counts as not logged in and goes to the login
        // screen.
        if (profileData != null && !profileData.getVariables().getMember_uid().equals("0")) {
            String Uid = profileData.getVariables().getMember_uid();//获取用户UID
            // The sign is an MD5 over the uid, the packet ID and a fixed suffix, in that order;
            // changing the order changes the signature.
            String Sign = Function.getMd5(Uid + pid + "com.telsalia.packet.md5");//生成签名
            Map<String, String> configMap = new HashMap<>();
            configMap.put("pid", pid);
            configMap.put("formhash", profileData.getVariables().getFormhash());
            // The formhash from the profile is sent together with the submit flag.
            configMap.put("subOpen", "true");
            configMap.put("sign", Sign);
            NetUtils.post("https://www.service-host.example/plugin.php?id=yz_clock:package&ac=open", configMap,
                    new NetUtils.onDisposeListener() {
                        @Override
                        public void onBefore(String url) {
                        }

                        @Override
                        public void onSuccess(String json) {
                            AppResult appResult = JSON.parseObject(json, AppResult.class);
                            // "success" and "robbed" both close the dialog and open the log; any
                            // other code goes to the shared message handler.
                            switch (appResult.getCode()) {
                                case "success":
                                case "robbed":
                                    Dialog.toast(mContext, appResult.getMsg());
                                    packageDialog.dismiss();
                                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                                    intent.putExtra("pid", pid);
                                    // The task ID is added only for normal-mode share packets,
                                    // which are the packets that went through the share screen.
                                    if (packageData.getChainMode().equals("0") && packageData.getList().get(position).getMode().equals("share")) {
                                        intent.putExtra("tid", packageData.getList().get(position).getTaskId());
                                    }
                                    startActivity(intent);
                                    break;
                                default:
                                    NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            NetError.showError(mContext, errorCode);
                        }
                    });
        } else {
            // Not logged in: no request is sent, and the user goes to login.
            Jump.login(mContext);
        }
    }

    /**
     * Shows the payment dialog for joining chain mode; the dialog and its two buttons are wired
     * once, while the pay options are refreshed on each show.
     */
    private void showJoinDialog() {
//报名费用弹窗
        if (joinDialog == null) {
            // The layout is inflated only on the first call, and the view is kept so later calls
            // can look up the radio views again.
            joinDialogView = View.inflate(mContext, R.layout.common_dialog_pay, null);
            joinDialog = new AlertDialog.Builder(mContext)
                    .setView(joinDialogView)
                    .setCancelable(false)
                    .create();

            // The buttons are looked up and wired only once because their handlers do not depend
            // on the current row.
            TextView negativeButton = (TextView) joinDialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) joinDialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinAction();
                }
            });
        }
        // These views are looked up on every show so the texts and listener below use the latest
        // packageData.
        RadioGroup payGroup = (RadioGroup) joinDialogView.findViewById(R.id.payGroup);
        final TextView payMoney = (TextView) joinDialogView.findViewById(R.id.payMoney);
        final RadioButton payCoin = (RadioButton) joinDialogView.findViewById(R.id.payCoin);
        final RadioButton payCash = (RadioButton) joinDialogView.findViewById(R.id.payCash);

        // The listener is attached before payCoin is checked, so when that check changes the
        // selection it already sets coinType.
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.payCoin:
                        payCoin.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        payCash.setBackgroundColor(Color.parseColor("#ffffff"));
                        // The selected option's value comes from packageData, and the chosen radio
                        // gets the grey highlight.
                        coinType = packageData.getPayCoin();
                        break;
                    case R.id.payCash:
                        payCoin.setBackgroundColor(Color.parseColor("#ffffff"));
                        payCash.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        coinType = packageData.getPayCash();
                        break;
                    default:
                        break;
                }
            }
        });
        // Each show starts with the coin option selected, whichever option was picked last time.
        payCoin.setChecked(true);
        payCoin.setText(packageData.getPayCoinName() + "（" + packageData.getPayCoinNum() + "）");
        payCash.setText(packageData.getPayCashName() + "（" + packageData.getPayCashNum() + "）");
        // The coin amount is the package money times the extract value, e.g. 5 money with an
        // extract of 10 shows 50 coins.
        payMoney.setText("您需要支付 " + packageData.getPackageMoney() + "元（"
                + packageData.getPackageMoney() * packageData.getExtract() + "币）加入游戏！");
        // Uses plain show, not the styled helper used by the packet dialog.
        joinDialog.show();
    }

    /**
     * Posts the join request with the chosen payment type; on success it reloads the list from
     * page 1 so the join state comes back from the server.
     */
    private void joinAction() {
//加入红包
        MyApplication application = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData profileData = application.getUserProfile();
        // Only a null profile sends the user to login; unlike openPackage, a uid of "0" is not
        // checked here.
        if (profileData != null) {
            Map<String, String> configMap = new HashMap<>();
            // coinType holds the value last set by the radio listener in showJoinDialog.
            configMap.put("coinType", coinType);
            configMap.put("subJoin", "true");
            configMap.put("formhash", profileData.getVariables().getFormhash());
            NetUtils.post("https://www.service-host.example/plugin.php?id=yz_clock:package&ac=join", configMap,
                    new NetUtils.onDisposeListener() {
                        @Override
                        public void onBefore(String url) {
                        }

                        @Override
                        public void onSuccess(String json) {
                            AppResult appResult = JSON.parseObject(json, AppResult.class);
                            // Only "success" closes the dialog and reloads; other codes keep the
                            // dialog open and show the message.
                            if (appResult.getCode().equals("success")) {
                                Dialog.toast(mContext, appResult.getMsg());
                                joinDialog.dismiss();
//更新PACKET
                                page = 1;
                                // Page 1 makes setAdapter replace the rows, so the next tap reads
                                // the new joined state.
                                getData();
                            } else {
                                NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            NetError.showError(mContext, errorCode);
                        }
                    });
        } else {
            // No profile: nothing is sent, and the user goes to login.
            Jump.login(mContext);
        }
    }

    /**
     * Caches the packet dialog's views; a single instance lives as the tag of the reused dialog
     * view.
     */
    private static class DialogViewHolder {

        private ImageView btnClose;
        private ImageView btnOpen;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private TextView username;
        private TextView packageForYou;
        private TextView packageBlessing;
        private TextView packageLog;

    }
}
