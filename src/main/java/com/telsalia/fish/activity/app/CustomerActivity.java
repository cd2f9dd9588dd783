/*
 * Builds the contact-us screen from one service-info request: a grid of questions and one row per
 * contact entry in serviceBox. A row's index picks its icon, label and click action. Index 0 joins
 * a group and needs a logged-in user, and the last index opens the staff dialog in complaint mode.
 * The rows in between open in-app chat with that staff number while work is "1"; otherwise row 1
 * opens the dialog in tips mode and the others show a toast. serviceData is set on success and
 * read by every later step, and the dialog is built once and refilled on each open.
 */
package com.telsalia.fish.activity.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.shop.UserShopActivity;
import com.telsalia.fish.adapter.QuestionAdapter;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.data.ServiceData;
import com.telsalia.fish.data.UserProfileData;
import com.telsalia.fish.view.CommonToolbar;
import com.telsalia.fish.view.MyGridView;

import java.util.HashMap;
import java.util.Map;

public class CustomerActivity extends AppCompatActivity {

    /**
     * Created lazily on the first showMasterDialog call and reused, with listeners and texts reset
     * on each open.
     */
    private AlertDialog masterDialog;
    private View masterView;
    private MyGridView questionGrid;
    private LinearLayout serviceBox;
    /**
     * Null until the request succeeds; setQuestionData, setServiceData, onClickAction and
     * showMasterDialog are only reached after it is set.
     */
    private ServiceData serviceData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("联系我们");
        questionGrid = findViewById(R.id.questionGrid);
        serviceBox = findViewById(R.id.serviceBox);
        getServiceData();
    }

    private void getServiceData() {
        Map<String, String> params = new HashMap<>();
        params.put("version", "320");
        String url = "https://www.helpdesk.example/plugin.php?id=yz_base:common&ac=service";
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(CustomerActivity.this, error);
            }

            @Override
            public void onSuccess(String json) {
                // A null parse result skips both fills, leaving the grid and the contact box
                // empty.
                serviceData = JSON.parseObject(json, ServiceData.class);
                if (serviceData != null) {
                    setQuestionData();
                    setServiceData();
                }
            }
        });
    }

    /**
     * A null question list leaves the grid without an adapter.
     */
    private void setQuestionData() {
        if (serviceData.getQuestion() != null) {
            questionGrid.setAdapter(new QuestionAdapter(this, serviceData.getQuestion()));
        }
    }

    private void setServiceData() {
        if (serviceData.getContact() != null) {
            // Existing rows are cleared first so a repeated fill does not duplicate contacts.
            serviceBox.removeAllViews();
            for (int i = 0; i < serviceData.getContact().size(); i++) {
                View view = View.inflate(this, R.layout.item_about, null);
                final LinearLayout item = view.findViewById(R.id.item);
                ImageView icon = view.findViewById(R.id.icon);
                TextView name = view.findViewById(R.id.name);
                TextView text = view.findViewById(R.id.text);
                TextView btn = view.findViewById(R.id.btn);
                btn.setText(serviceData.getContact().get(i).getAction());
                text.setText(serviceData.getContact().get(i).getText());
                text.setVisibility(View.VISIBLE);
                // Row 0 keeps the plain title and the layout's button style. Later rows get a
                // filled button and the title with the padded staff number. Row 1 gets the
                // question icon and row 2 onward the audit icon.
                if (i == 0) {
                    icon.setImageResource(R.drawable.about_group);
                    name.setText(serviceData.getContact().get(i).getTitle());
                } else {
                    if (i == 1) {
                        icon.setImageResource(R.drawable.about_question);
                    } else {
                        icon.setImageResource(R.drawable.about_audit);
                    }
                    // getFormatUid parses the number, so every contact after the first must carry
                    // a numeric number.
                    name.setText(serviceData.getContact().get(i).getTitle() + "（工号:" + getFormatUid(serviceData.getContact().get(i).getNumber()) + "）");
                    btn.setBackgroundResource(R.drawable.button_new_user);
                    btn.setTextColor(Color.parseColor("#ffffff"));
                    // getWork must not be null. Outside work ("1" not matched) row 1 keeps a
                    // filled leave-message button, while the other rows get a grey off-duty
                    // button.
                    if (serviceData.getWork().equals("1")) {
                        btn.setText(serviceData.getContact().get(i).getAction());
                    } else {
                        if (i == 1) {
                            btn.setText("点击留言");
                        } else {
                            btn.setBackgroundResource(R.drawable.gray_radius_gradient20);
                            btn.setTextColor(Color.parseColor("#666666"));
                            btn.setText("已经下班");
                        }
                    }
                }
                // The loop variable changes each pass, so the listener captures this copy of the
                // index.
                final int finalI = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickAction(finalI);
                    }
                });
                serviceBox.addView(view);
            }
        }
        // The business link is shown even when the contact list is null.
        TextView business = findViewById(R.id.business);
        business.setVisibility(View.VISIBLE);
        business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * The size check comes before the work check, so the last row always opens the complaint
     * dialog. With 4 contacts: 0 joins the group, 1 and 2 chat or leave a message, and 3
     * complains. With 2 contacts, index 1 is also the last and so opens the complaint dialog.
     */
    private void onClickAction(int position) {
        if (position == 0) {
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            // No profile, or a member uid of "0", counts as logged out and goes to login.
            if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                Jump.login(this);
            } else {
                Tools.joinQQGroup(this, serviceData.getContact().get(0).getNumber());
            }
        } else {
            if (position == serviceData.getContact().size() - 1) {
                showMasterDialog("complaint", position);
            } else {
                if (serviceData.getWork().equals("1")) {
                    Dialog.toast(this, "右上角，点击联系我");
                    Intent intent = new Intent(this, UserShopActivity.class);
                    intent.putExtra("appcode", "niubang");
                    intent.putExtra("touid", serviceData.getContact().get(position).getNumber());
                    startActivity(intent);
                } else {
                    if (position == 1) {
                        showMasterDialog("tips", position);
                    } else {
                        Dialog.toast(this, "非上班时间，请给问题咨询客服留言！");
                    }
                }
            }
        }
    }

    private void showMasterDialog(String type, int position) {
        // Staff number and qq are captured per open, and the button listeners below are replaced
        // so they use this contact.
        final String serviceID = serviceData.getContact().get(position).getNumber();
        final String serviceQQ = serviceData.getContact().get(position).getQq();
        if (masterDialog == null) {
            masterView = View.inflate(this, R.layout.dialog_master, null);
            ImageView close = masterView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterDialog.dismiss();
                }
            });
            masterDialog = new AlertDialog.Builder(this).setView(masterView).setCancelable(false).create();
        }
        final TextView qqButton = masterView.findViewById(R.id.qqBtn);
        final TextView appButton = masterView.findViewById(R.id.appBtn);
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The qq button starts a chat only for a non-empty qq, otherwise it shows a toast;
                // either way the dialog closes.
                if (serviceQQ != null && !serviceQQ.isEmpty()) {
                    Tools.startQQChat(CustomerActivity.this, serviceQQ);
                } else {
                    Toast.makeText(CustomerActivity.this, "对方没有完善QQ信息！", Toast.LENGTH_SHORT).show();
                }
                masterDialog.dismiss();
            }
        });
        appButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In both modes this button opens in-app chat with the captured staff number and
                // closes the dialog.
                Dialog.toast(CustomerActivity.this, "右上角，点击联系我");
                Intent intent = new Intent(CustomerActivity.this, UserShopActivity.class);
                intent.putExtra("appcode", "niubang");
                intent.putExtra("touid", serviceID);
                startActivity(intent);
                masterDialog.dismiss();
            }
        });
        ImageView avatar = masterView.findViewById(R.id.avatar);
        TextView username = masterView.findViewById(R.id.username);
        TextView qqNumber = masterView.findViewById(R.id.qqNumber);
        String url = "https://www.helpdesk.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + serviceID;
        // The avatar is requested by staff number with a placeholder even in tips mode, where the
        // view is hidden.
        Picasso.with(this).load(url).placeholder(R.drawable.empty_avatar).into(avatar);
        // Both branches set the visibility of the avatar and qq button, so a complaint open after
        // a tips open shows them again. In tips mode the service hours are rendered as HTML.
        if (type.equals("tips")) {
            avatar.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
            appButton.setText("确 认");
            username.setText("现在是非工作时间，有事儿请留言，等待客服上线后回复！");
            qqNumber.setText(Html.fromHtml(serviceData.getTime()));
        } else {
            avatar.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.VISIBLE);
            appButton.setText("APP内联系");
            username.setText("UID：" + serviceID);
            if (serviceQQ != null && !serviceQQ.isEmpty()) {
                qqNumber.setText("Q Q：" + serviceQQ);
            } else {
                qqNumber.setText("Q Q：未提供");
            }
        }
        Dialog.dialogShowStyle(this, masterDialog);
    }

    // Pads the staff number with leading zeros to five digits.
    private String getFormatUid(String uid) {
        // Integer.parseInt throws NumberFormatException on non-numeric input and drops leading
        // zeros, so "007" becomes "00007", "42" becomes "00042" and "123456" stays "123456".
        int id = Integer.parseInt(uid);
        if (id < 10) {
            return "0000" + id;
        } else if (id < 100) {
            return "000" + id;
        } else if (id < 1000) {
            return "00" + id;
        } else if (id < 10000) {
            return "0" + id;
        } else {
            return String.valueOf(id);
        }
    }

}
