/*
 * Lets the user publish a new browse ad, or a browse exposure order for an existing task when the
 * launching intent's "mode" is "task", and lets them edit an existing ad when "action" is "edit".
 * onCreate wires the views, picks the task or ad layout, then applies edit data, so the edit setup
 * overrides the title and count and payment sections in either mode. Price and count watchers keep
 * the total label current. The post button validates the fields and then calls postAction or
 * editAction. The image and task pickers return through onActivityResult (request codes 0 and 1)
 * and fill imageOss and taskID, which are read later when the request is built.
 */
package com.telsalia.fish.activity.browse;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.taskpost.ManageTaskActivity;
import com.telsalia.fish.activity.tool.ImageSelectActivity;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.union.UnionError;
import com.telsalia.fish.union.UnionResult;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowsePostActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private TextView name;
    private EditText title, text, url, price, num;
    private TextView money;
    private TextView btnPost;
    private ImageView showPic;
    private String mode;
    private String action;   // edit

    /**
     * Image reference returned by the image picker; it is sent as "pic" and stays null until an
     * image is chosen.
     */
    private String imageOss;
    /**
     * Linked task id, taken from the intent in task mode, from the edited ad, or from the task
     * picker; null when no task is linked.
     */
    private String taskID;
    /**
     * Id of the ad being edited; set only when edit data is parsed, and used in the edit request
     * and its token.
     */
    private String strAid;
    /**
     * Payment type sent with a new post: 1 for the coin radio button (the default), 2 for the cash
     * one.
     */
    private int coinType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_post);

        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        name = findViewById(R.id.name);
        title = findViewById(R.id.title);
        text = findViewById(R.id.text);
        url = findViewById(R.id.url);
        price = findViewById(R.id.price);
        num = findViewById(R.id.num);
        money = findViewById(R.id.money);
        btnPost = findViewById(R.id.btnPost);
        showPic = findViewById(R.id.showPic);

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: for "1.234" the dot is at 1 and 5-1-1=3 > 2, so the
                // text becomes subSequence(0, 4) = "1.23". setText fires this watcher again on the
                // shortened text, and that second pass updates the total.
                if (s.toString().contains(".")) {
                    int idx = s.toString().indexOf(".");
                    if (s.length() - 1 - idx > 2) {
                        s = s.toString().subSequence(0, idx + 2 + 1);
                        price.setText(s);
                        price.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    price.setText(s);
                    price.setSelection(2);
                }
                // Blocks leading zeros such as "05" by cutting the text back to "0", which drops
                // the digit typed after the zero. The early return skips the total here, because
                // the setText call has already rerun this watcher.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (s.toString().charAt(1) != '.') {
                        price.setText(s.subSequence(0, 1));
                        price.setSelection(1);
                        return;
                    }
                }
                String total = getTotal();
                money.setText(Tools.htmlText(total));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String total = getTotal();
                money.setText(Tools.htmlText(total));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only the payCoin and payCash ids change coinType; any other checked id keeps the current
        // value.
        final RadioGroup payGroup = findViewById(R.id.payGroup);

        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.payCoin) {
                    coinType = 1;
                } else if (id == R.id.payCash) {
                    coinType = 2;
                }
            }
        });

        mode = getIntent().getStringExtra("mode");
        // Only the ad layout attaches the task and picture pickers; task mode hides those rows
        // instead.
        if (mode != null && mode.equals("task")) {
            initTaskData();
        } else {
            toolbar.setTitle("发布浏览广告");
            price.setHint("0.02元起");
            num.setHint("1000起");

            LinearLayout selectTid = findViewById(R.id.selectTid);
            LinearLayout selectPic = findViewById(R.id.selectPic);
            selectTid.setOnClickListener(this);
            selectPic.setOnClickListener(this);
        }

        // Must run after the mode setup so that edit mode's title and hidden boxes win over those
        // of either mode.
        initEditData();

        btnPost.setOnClickListener(this);
    }

    /**
     * Task mode: the task id and title come from the intent, the picker, URL and text rows are
     * hidden, and the count and price start at 500 and 0.02.
     */
    private void initTaskData() {
        toolbar.setTitle("浏览曝光");
        price.setHint("0.2元起");
        num.setHint("500起");

        LinearLayout selectTid = findViewById(R.id.selectTid);
        LinearLayout selectPic = findViewById(R.id.selectPic);
        LinearLayout selectUrl = findViewById(R.id.selectUrl);
        selectTid.setVisibility(View.GONE);
        selectPic.setVisibility(View.GONE);
        selectUrl.setVisibility(View.GONE);

        LinearLayout textBox = findViewById(R.id.textBox);
        textBox.setVisibility(View.GONE);

        taskID = getIntent().getStringExtra("tid");
        title.setText(getIntent().getStringExtra("title"));
        num.setText("500");
        price.setText("0.02");
    }

    /**
     * In edit mode, fills the form from the ad JSON only when mode is "browse". It always hides
     * the count and payment boxes, because editAction never sends price, count or coinType.
     */
    private void initEditData() {
        action = getIntent().getStringExtra("action");
        if (action != null && action.equals("edit")) {
            toolbar.setTitle("修改浏览广告");

            if (mode != null && mode.equals("browse")) {
                String browseJson = getIntent().getStringExtra("browseJson");
                if (browseJson != null) {
                    BrowseData.DataBean bean = JSON.parseObject(browseJson, BrowseData.DataBean.class);
                    if (bean != null) {
                        strAid = bean.getAid();
                        title.setText(bean.getTitle());
                        title.setSelection(bean.getTitle().length());
                        text.setText(bean.getText());
                        url.setText(bean.getUrl());
                        // A tid of "0" counts as no linked task, so taskID stays unset and the
                        // label keeps its default text.
                        if (bean.getTid() != null && !bean.getTid().equals("0")) {
                            taskID = bean.getTid();
                            name.setTextColor(Color.parseColor("#333333"));
                            name.setText("ID: " + taskID);
                        }
                        if (bean.getPic() != null && !bean.getPic().isEmpty()) {
                            // Picture values that are not already absolute http(s) URLs are
                            // treated as paths relative to the site root.
                            if (bean.getPic().startsWith("http")) {
                                Picasso.with(this)
                                        .load(bean.getPic())
                                        .into(showPic);
                            } else {
                                Picasso.with(this)
                                        .load("https://www.app.example/" + bean.getPic())
                                        .into(showPic);
                            }
                        }
                    }
                }
            }

            LinearLayout numBox = findViewById(R.id.numBox);
            LinearLayout payBox = findViewById(R.id.payBox);
            numBox.setVisibility(View.GONE);
            payBox.setVisibility(View.GONE);

            btnPost.setText("确认修改");
        }
    }

    /**
     * Any field that does not parse counts as 0, so an empty count gives the plain zero text. For
     * example, price 0.02 and count 1000 give "20.00" in the highlighted span. Locale.CHINA keeps
     * a dot as the decimal separator.
     */
    private String getTotal() {
        float priceNum = 0;
        try {
            priceNum = Float.parseFloat(price.getText().toString());
        } catch (Exception ignored) {
        }
        int totalNum = 0;
        try {
            totalNum = Integer.parseInt(num.getText().toString());
        } catch (Exception ignored) {
        }

        float total = priceNum * totalNum;
        if (total > 0) {
            return "共计 <font color='#72a6ff'>" + String.format(Locale.CHINA, "%.2f", total) + "</font> 元";
        } else {
            return "共计 0元";
        }
    }

    /**
     * Checks fields in the order count, price, title, so when several fail, the last one checked
     * (the title) gets the focus. When editing, only the title is checked, since count and price
     * are hidden.
     */
    private void attemptNext() {
        num.setError(null);
        price.setError(null);
        title.setError(null);

        boolean cancel = false;
        View focusView = null;

        if (action == null || !action.equals("edit")) {
            if (TextUtils.isEmpty(num.getText().toString())
                    || Float.parseFloat(num.getText().toString()) <= 0) {
                num.setError("数量需大于0");
                focusView = num;
                cancel = true;
            }

            if (TextUtils.isEmpty(price.getText().toString())
                    || Float.parseFloat(price.getText().toString()) <= 0) {
                price.setError("价格需大于0");
                focusView = price;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            if (action != null && action.equals("edit")) {
                editAction();
            } else {
                postAction();
            }
        }
    }

    /**
     * Requires a profile whose uid is not "0"; otherwise the login screen opens instead. tid and
     * pic are sent even when null, that is, when no task or image was chosen.
     */
    private void postAction() {
        final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> data = new HashMap<>();
            data.put("coinType", String.valueOf(coinType));
            data.put("title", title.getText().toString());
            data.put("text", text.getText().toString());
            data.put("url", url.getText().toString());
            data.put("price", price.getText().toString());
            data.put("num", num.getText().toString());
            data.put("tid", taskID);
            data.put("pic", imageOss);

            String url = "https://www.app.example/plugin.php?id=yz_browse:index&ac=post";
            // The button is disabled for the length of the request and re-enabled on a network
            // failure or a non-200 code; success replaces this screen with the ad list.
            NetUtils.post(url, data, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    btnPost.setText("发布中...");
                    btnPost.setEnabled(false);
                }

                @Override
                public void onFailure(int errorCode) {
                    UnionError.showError(BrowsePostActivity.this, errorCode);
                    btnPost.setText("确认发布");
                    btnPost.setEnabled(true);
                }

                @Override
                public void onSuccess(String response) {
                    UnionResult result = JSON.parseObject(response, UnionResult.class);
                    if (result.getCode() == 200) {
                        Dialog.toast(BrowsePostActivity.this, result.getMsg());
                        startActivity(new Intent(BrowsePostActivity.this, BrowseListActivity.class));
                        finish();
                    } else {
                        UnionError.showError(BrowsePostActivity.this, result.getCode(), result.getMsg());
                        btnPost.setText("确认发布");
                        btnPost.setEnabled(true);
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    /**
     * Sends only the editable text fields plus the ad id, and adds tid and pic only when a task or
     * image is known. Unlike a new post, the button stays enabled during the request.
     */
    private void editAction() {
        final UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            // The token is the MD5 of the uid directly followed by the ad id, with no separator.
            String token = Function.getMd5(userProfile.getVariables().getMember_uid() + strAid);
            Map<String, String> data = new HashMap<>();
            data.put("uid", userProfile.getVariables().getMember_uid());
            data.put("aid", strAid);
            data.put("title", title.getText().toString());
            data.put("text", text.getText().toString());
            data.put("url", url.getText().toString());
            data.put("token", token);

            if (taskID != null) {
                data.put("tid", taskID);
            }
            if (imageOss != null) {
                data.put("pic", imageOss);
            }

            String url = "https://www.app.example/plugin.php?id=yz_browse:index&ac=edit";
            NetUtils.post(url, data, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    btnPost.setText("任务修改中...");
                }

                @Override
                public void onFailure(int error) {
                    NetError.showError(BrowsePostActivity.this, error);
                    btnPost.setText("确认修改");
                }

                @Override
                public void onSuccess(String response) {
                    // The edit response uses a string code, where "success" means done. On success
                    // this screen finishes with RESULT_OK for whichever activity started it.
                    AppResult result = JSON.parseObject(response, AppResult.class);
                    if (result.getCode().equals("success")) {
                        Toast.makeText(BrowsePostActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        NetError.showMsg(BrowsePostActivity.this, result.getCode(), result.getMsg());
                        btnPost.setText("确认修改");
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The request codes set here, 0 for the image picker and 1 for the task picker, must match
        // the branches in onActivityResult.
        switch (v.getId()) {
            case R.id.btnPost:
                attemptNext();
                break;

            case R.id.selectPic:
                Intent pic = new Intent(BrowsePostActivity.this, ImageSelectActivity.class);
                pic.putExtra("mode", "browse");
                startActivityForResult(pic, 0);
                break;

            case R.id.selectTid:
                Intent manage = new Intent(BrowsePostActivity.this, ManageTaskActivity.class);
                manage.putExtra("mode", "selectTask");
                manage.putExtra("from", "browse");
                startActivityForResult(manage, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                // imageOss is stored even when the picker returns no displayable URL; in that case
                // only the preview fails and a toast is shown.
                imageOss = data.getStringExtra("imageOss");
                String imageUrl = data.getStringExtra("imageUrl");
                if (imageUrl != null) {
                    ImageTools.setBitmap(this, Uri.parse(imageUrl), showPic);
                } else {
                    Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
                }

            }
        }

        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // Choosing a task replaces any typed title with the task's title and shows the
                // class name with the id in the task label.
                String title = data.getStringExtra("taskTitle");
                String className = data.getStringExtra("className");
                taskID = data.getStringExtra("taskID");

                name.setTextColor(Color.parseColor("#333333"));
                name.setText(className + "（ID: " + taskID + "）");

                this.title.setText(title);
            }
        }
    }
}
