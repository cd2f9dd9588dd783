/*
 * Runs a task search screen. The user picks a search mode with the radio group, then types a query
 * or taps one of four saved history entries, and searchAction posts a signed, paged request whose
 * list is passed to setAdapter. The fields page, searchStr, typeStr and taskData are shared by the
 * search, refresh, load-more and item-click paths. Pull-to-refresh restarts the last query at page
 * 1, and load-more asks for the next page. The first result hides the history box and shows the
 * list. Project-name queries are kept in a four-slot history in SharedPreferences, newest first.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.user.UserNewActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.Game;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.CommonData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.view.IconFontView;
import com.telsalia.fish.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshView swipeRefresh;

    private ListView taskList;
    private TaskListAdapter taskListAdapter;
    /**
     * One-based page number. It is reset to 1 for each new search or refresh and increased on
     * load-more. It is stepped back when a later page returns an error code or no rows, so the
     * next load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * The last query sent. The refresh and load-more listeners reuse it, so paging continues the
     * same search even if the text field has since been edited.
     */
    private String searchStr;
    /**
     * Chooses which request parameter carries the query. The default sends the query as a project
     * name until another radio button is picked.
     */
    private String typeStr = "byPlatform";
    /**
     * The rows now shown in the list; item clicks index into it by position.
     */
    private List<TaskListData.ListBean> taskData;

    private EditText searchText;
    private TextView history1, history2, history3, history4;
    private RadioButton searchAll;

    /**
     * Holds the history1 to history4 keys read by getSearchHistory and written by
     * setSearchHistory.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);

        IconFontView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        RadioGroup searchGroup = findViewById(R.id.searchGroup);
        searchGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Each mode clears the field, so a value typed for another mode is not left
                // behind. The two ID modes also limit input to digits.
                if (i == R.id.search_tid) {
                    searchText.setText("");
                    searchText.setHint("请输入任务ID");
                    searchText.setInputType(InputType.TYPE_CLASS_NUMBER);

                    typeStr = "byTid";

                } else if (i == R.id.search_uid) {
                    searchText.setText("");
                    searchText.setHint("请输入商家ID");
                    searchText.setInputType(InputType.TYPE_CLASS_NUMBER);

                    typeStr = "byUid";

                } else {
                    searchText.setText("");
                    searchText.setHint("请输入项目名");
                    searchText.setInputType(InputType.TYPE_CLASS_TEXT);

                    typeStr = "byPlatform";
                }
            }
        });

        searchAll = findViewById(R.id.search_all);

        // 初始化历史搜索记录
        sp =  getSharedPreferences("SearchAppHistory_Prefs", Activity.MODE_PRIVATE);

        searchText = findViewById(R.id.searchText);

        history1 = findViewById(R.id.history1);
        history2 = findViewById(R.id.history2);
        history3 = findViewById(R.id.history3);
        history4 = findViewById(R.id.history4);

        history1.setOnClickListener(this);
        history2.setOnClickListener(this);
        history3.setOnClickListener(this);
        history4.setOnClickListener(this);

        // History is read only here. Entries saved later by setSearchHistory do not appear until
        // the activity is created again.
        getSearchHistory();

        // 显示任务列表
        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 获取任务数据
                String taskJson = JSON.toJSONString(taskData.get(i));
                // 任务详情
                Intent intent = new Intent(TaskSearchActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson); // 传任务数据
                startActivity(intent);

            }
        });

        // 设置下拉刷新
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh reruns the stored query from the first page, and the result replaces
                // the list in setAdapter.
                page = 1;
                searchAction(searchStr);
            }

            @Override
            public void onLoadMore() {
                page++;
                searchAction(searchStr);
            }
        });

        searchText = findViewById(R.id.searchText);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled. Returning true consumes it, and
                // other actions return false so default handling goes on.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchText.setError(null);
                    String searchStr = searchText.getText().toString();
                    if (searchStr.isEmpty()) {
                        searchText.setError("搜索内容不能为空");
                        searchText.requestFocus();
                    } else {
                        // Only project-name queries are saved. Tapping a history entry forces
                        // project-name mode, so a saved ID would be resent as a project name.
                        if (typeStr.equals("byPlatform")) {
                            setSearchHistory(searchText.getText().toString().trim());
                        }
                        page = 1;
                        searchAction(searchText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });

        // 搜索按钮事件
        TextView searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        // 赚钱游戏
        ImageView earnGame = findViewById(R.id.earnGame);
        earnGame.setOnClickListener(this);
    }

    // 请求搜索数据
    private void searchAction(String searchStr) {

        this.searchStr = searchStr;
        MyApplication myApp = (MyApplication) getApplication();
        UserProfileData userProfile = myApp.getUserProfile();

        // A member uid of "0" counts as not logged in, the same as a missing profile, so no
        // request is sent and login opens instead.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

            Map<String, String> params = new HashMap<>();
            params.put("uid", userProfile.getVariables().getMember_uid());
            params.put("page", String.valueOf(page));
            // Example: mode byUid, query "123" and page 2 give uid, page "2", by_app_code and
            // by_uid "123". The map is passed through Function.setTaskSign before posting.
            switch (typeStr) {
                case "byTid":
                    params.put("task_id", searchStr);
                    break;
                case "byUid":
                    params.put("by_app_code", "niubang");
                    params.put("by_uid", searchStr);
                    break;
                default:
                    params.put("task_platform_name", searchStr);
                    break;
            }

            NetUtils.post("https://api.sample-host.example/api/task/pageList", Function.setTaskSign(params), new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}

                @Override
                public void onSuccess(String response) {
                    TaskListData taskListData = JSON.parseObject(response, TaskListData.class);
                    // Code 200 means success. Any other code is shown through UnionError, both
                    // spinners are stopped, and a later page is rolled back. For example, a failed
                    // page 3 sets page to 2, so the next load-more asks for 3 again.
                    if (taskListData.getCode() == 200) {
                        // 显示列表
                        setAdapter(taskListData.getData());

                    } else {
                        // 错误提示
                        UnionError.showError(TaskSearchActivity.this, taskListData.getCode(), taskListData.getMsg());
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setLoading(false);
                        if (page > 1) {
                            page--;
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    // 错误提示
                    NetError.showError(TaskSearchActivity.this, code);
                    // 加载空视图
                    setAdapter(null);
                }
            });

        } else {
            Jump.login(this);
        }
    }

    /**
     * The parameter shadows the taskList field, so this.taskList is the ListView. The first call
     * builds the adapter and swaps the history box for the list. Later calls replace the rows on
     * page 1 or append them on later pages.
     */
    private void setAdapter(List<TaskListData.ListBean> taskList) {

        if (taskListAdapter == null) {
            taskData = taskList;
            taskListAdapter = new TaskListAdapter(this, taskData, "reward");
            this.taskList.setAdapter(taskListAdapter);
            // 隐藏搜索历史，显示列表
            swipeRefresh.setVisibility(View.VISIBLE);
            LinearLayout historyBox = findViewById(R.id.historyBox);
            historyBox.setVisibility(View.GONE);

        } else {

            // Attaches the existing adapter again if the ListView has none.
            if (this.taskList.getAdapter() == null) {
                this.taskList.setAdapter(taskListAdapter);
            }
            if (page == 1) { // 刷新
                swipeRefresh.setRefreshing(false);
                taskData = taskList;
                taskListAdapter.updateAdapter(taskData);
            } else { // 加载下一页
                swipeRefresh.setLoading(false);
                // A null or empty later page means there is no more data. The loader is marked as
                // ended and page is stepped back to the last non-empty page, for example from 4 to
                // 3.
                if (taskList != null && taskList.size() > 0) {
                    // taskData can still be null here if page 1 came back null, so the new rows
                    // become the list instead of being appended.
                    if (taskData == null) taskData = taskList; else taskData.addAll(taskList);
                    taskListAdapter.updateAdapter(taskData);
                } else {
                    // 显示已全部加载
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }

        // 显示空视图
        swipeRefresh.setEmpty(!(taskData != null && taskData.size() != 0));
    }

    /**
     * Each slot is shown only when its key is stored. Otherwise the TextView keeps the visibility
     * set by the layout.
     */
    private void getSearchHistory() {
        String appName1 = sp.getString("history1", null);
        String appName2 = sp.getString("history2", null);
        String appName3 = sp.getString("history3", null);
        String appName4 = sp.getString("history4", null);
        if (appName1 != null) {
            history1.setVisibility(View.VISIBLE);
            history1.setText(appName1);
        }
        if (appName2 != null) {
            history2.setVisibility(View.VISIBLE);
            history2.setText(appName2);
        }
        if (appName3 != null) {
            history3.setVisibility(View.VISIBLE);
            history3.setText(appName3);
        }
        if (appName4 != null) {
            history4.setVisibility(View.VISIBLE);
            history4.setText(appName4);
        }
    }

    /**
     * Shifts the entries down one slot and puts the new name first. For example, A,B,C,D plus E
     * gives E,A,B,C, and the old fourth entry is dropped. Duplicates are not removed, so searching
     * "abc" twice fills two slots with it.
     */
    private void setSearchHistory(String appName) {
        if (appName == null || appName.isEmpty()) {
            return;
        }
        String appName1 = sp.getString("history1", null);
        String appName2 = sp.getString("history2", null);
        String appName3 = sp.getString("history3", null);
        SharedPreferences.Editor ed = sp.edit();
        // All three values are read before any write, so the order of these puts does not matter,
        // and apply writes them together.
        if (appName3 != null) {
            ed.putString("history4", appName3);
        }
        if (appName2 != null) {
            ed.putString("history3", appName2);
        }
        if (appName1 != null) {
            ed.putString("history2", appName1);
        }
        ed.putString("history1", appName);
        ed.apply();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.searchBtn:
                searchText.setError(null);
                // Same check as the keyboard path: an empty field shows an error and sends
                // nothing. The trimmed text is saved to history, but the untrimmed text is sent.
                String searchStr = searchText.getText().toString();
                if (searchStr.isEmpty()) {
                    searchText.setError("搜索内容不能为空");
                    searchText.requestFocus();
                } else {
                    if (typeStr.equals("byPlatform")) {
                        setSearchHistory(searchText.getText().toString().trim());
                    }
                    page = 1;
                    searchAction(searchText.getText().toString());
                }
                break;
            case R.id.history1:
                // If checking search_all fires the group listener, it clears the field and sets
                // byPlatform. The text is set after that so it is not wiped.
                searchAll.setChecked(true);
                searchText.setText(history1.getText().toString());
                page = 1;
                searchAction(history1.getText().toString());
                break;
            case R.id.history2:
                searchAll.setChecked(true);
                searchText.setText(history2.getText().toString());
                page = 1;
                searchAction(history2.getText().toString());
                break;
            case R.id.history3:
                searchAll.setChecked(true);
                searchText.setText(history3.getText().toString());
                page = 1;
                searchAction(history3.getText().toString());
                break;
            case R.id.history4:
                searchAll.setChecked(true);
                searchText.setText(history4.getText().toString());
                page = 1;
                searchAction(history4.getText().toString());
                break;
            // The game list needs a profile and a CommonData game flag of "1". Otherwise a toast
            // asks the user to finish the new-user tasks, and that screen opens.
            case R.id.earnGame: // 赚钱游戏
                // 获取用户配置
                UserProfileData userProfile = Function.getUserProfile(this);
                if (userProfile != null) {
                    // 判断接口是否打开
                    CommonData commonData = Function.getCommonData(this);
                    // A null CommonData also leads to the new-user tasks screen instead of the
                    // game list.
                    if (commonData != null && commonData.getGame().equals("1")) {
                        String uid = userProfile.getVariables().getMember_uid();
                        String deviceId = Function.getDeviceId(this);
                        Game.getInstance(this).xwGameList(uid, deviceId);

                    } else {
                        // 任务没做完，弹出提示
                        Dialog.toast(this, "请先完成所有新人任务");
                        // 打开新人任务
                        startActivity(new Intent(this, UserNewActivity.class));
                    }

                } else {
                    Jump.login(this);
                }
                break;
        }
    }

}
