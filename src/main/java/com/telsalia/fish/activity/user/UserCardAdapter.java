/*
 * Binds activation-code rows to list items and runs the per-code actions: buy and claim in the
 * hall, and use and transfer by recipient UID in "mine" mode. Each action posts the code's cid and
 * parses an AppResult reply. Only the code "success" changes local state: a row is removed, or
 * marked with status "2", before notifyDataSetChanged. cardData is held by reference from the
 * activity, so these edits also change the activity's list. One transfer dialog is created lazily
 * and reused for every row.
 */
package com.telsalia.fish.activity.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCardAdapter extends BaseAdapter {

    private final Context mContext;
    private final String mode;
    /**
     * Both fields are built on the first transfer and reused afterwards, so typed text stays in
     * the number field between openings.
     */
    private AlertDialog transferDialog;
    private View transferView;

    /**
     * The list starts empty so getCount works when the constructor receives null.
     */
    private List<UserCardData> cardData = new ArrayList<>();

    public UserCardAdapter(Context context, List<UserCardData> cardData, String mode) {
        this.mContext = context;
        this.mode = mode;
        if (cardData != null) {
            this.cardData = cardData;
        }
    }

    /**
     * A null list is ignored and the previous rows stay on screen.
     */
    public void updateAdapter(List<UserCardData> cardData) {
        if (cardData != null) {
            this.cardData = cardData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return cardData.size();
    }

    /**
     * getItem and getItemId are placeholders; every other method reads cardData directly by
     * position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled views reuse their ViewHolder, so findViewById runs only once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_list, null);

            viewHolder = new ViewHolder();
            viewHolder.title = convertView.findViewById(R.id.title);
            viewHolder.desc = convertView.findViewById(R.id.desc);
            viewHolder.price = convertView.findViewById(R.id.price);
            viewHolder.cid = convertView.findViewById(R.id.cid);
            viewHolder.buy = convertView.findViewById(R.id.buy);
            viewHolder.use = convertView.findViewById(R.id.use);
            viewHolder.gift = convertView.findViewById(R.id.gift);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // In "mine" mode, use is shown and buy hidden, and gift appears only while status is not
        // "2". In the hall, buy and gift are shown and use is hidden.
        if (mode != null && mode.equals("mine")) {
            viewHolder.use.setVisibility(View.VISIBLE);
            viewHolder.buy.setVisibility(View.GONE);
            viewHolder.gift.setVisibility(View.GONE);
            if (!cardData.get(position).getStatus().equals("2")) {
                // 卡片转赠
                viewHolder.gift.setVisibility(View.VISIBLE);
                viewHolder.gift.setText("赠 送");
            }
        } else {
            viewHolder.use.setVisibility(View.GONE);
            viewHolder.buy.setVisibility(View.VISIBLE);
            viewHolder.gift.setVisibility(View.VISIBLE);
        }

        // 卡片类型（0：余额充值码，1：月会员激活码，2：年会员激活码，3：任务刷新包激活码）
        switch (cardData.get(position).getTypeid()) {
            case "0":
                viewHolder.title.setText("余额充值码");
                break;
            case "1":
                viewHolder.title.setText("月费会员激活码");
                break;
            case "2":
                viewHolder.title.setText("年费会员激活码");
                break;
            case "3":
                viewHolder.title.setText("任务刷新包激活码");
                break;
        }

        // Status "2" is rendered as used: the price turns grey and the use button is hidden,
        // overriding the visibility set above.
        if (cardData.get(position).getStatus().equals("2")) {
            viewHolder.price.setTextColor(ContextCompat.getColor(mContext, R.color.textColorLighter));
            viewHolder.price.setText("已使用");
            viewHolder.use.setVisibility(View.GONE);
        } else {
            viewHolder.price.setTextColor(ContextCompat.getColor(mContext, R.color.orange_red));
            viewHolder.price.setText("￥" + cardData.get(position).getPrice() + "元");
        }

        viewHolder.desc.setText(cardData.get(position).getId());
        viewHolder.cid.setText("序列号 - " + cardData.get(position).getCid());
        // Listeners are reassigned on every bind so that recycled views act on the position they
        // currently show.
        viewHolder.buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.showConfirmDialog(mContext, "确认购买", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCard(position, "buy");
                    }
                });
            }
        });

        viewHolder.use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog.showConfirmDialog(mContext, "确认使用", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useCard(position);
                    }
                });
            }
        });

        // The gift button means different things by mode: a transfer dialog in "mine" mode, or a
        // confirmed claim through getCard with "gift" in the hall.
        viewHolder.gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode != null && mode.equals("mine")) {
                    showTransferDialog(position);
                } else {
                    Dialog.showConfirmDialog(mContext, "活动领取", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCard(position, "gift");
                        }
                    });
                }
            }
        });

        return convertView;
    }

    /**
     * The shared dialog is reconfigured on each call, and the positive listener is replaced so
     * that it targets the latest tapped position.
     */
    private void showTransferDialog(final int position) {
        if (transferDialog == null) {
            transferView = View.inflate(mContext, R.layout.dialog_add_account, null);
            transferDialog = new AlertDialog.Builder(mContext).setView(transferView).create();
        }
        final EditText dialogNumber = transferView.findViewById(R.id.dialogNumber);
        EditText dialogName = transferView.findViewById(R.id.dialogName);
        dialogName.setVisibility(View.GONE);
        dialogNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogNumber.setHint("请输入接收者UID");

        TextView title = transferView.findViewById(R.id.title);
        title.setText("激活码赠送");

        TextView tips = transferView.findViewById(R.id.tips);
        tips.setGravity(Gravity.CENTER);
        tips.setText("赠送后不能找回，请谨慎操作！");

        TextView positive = transferView.findViewById(R.id.positive);
        positive.setBackgroundResource(R.drawable.red_radius20);
        positive.setText("确认赠送");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogNumber.setError(null);
                // Only emptiness is checked here; the numeric input type restricts what can be
                // typed.
                if (dialogNumber.getText().toString().isEmpty()) {
                    dialogNumber.setError("接收者UID不能为空");
                    dialogNumber.requestFocus();
                } else {
                    transferCard(position, dialogNumber.getText().toString());
                }
            }
        });
        Dialog.dialogShowStyle(mContext, transferDialog);
    }

    /**
     * The mode parameter shadows the field and picks the endpoint. A value other than "buy" or
     * "gift" leaves the url empty.
     */
    private void getCard(final int position, String mode) {
        String    url = "";
        Map<String, String> params = new HashMap<>();
        params.put("cid", cardData.get(position).getCid());
        switch (mode) {
            case "buy":
                url = "https://www.fish-app.example/plugin.php?id=yz_user:card&mode=buy";
                break;
            case "gift":
                url = "https://www.fish-app.example/plugin.php?id=yz_user:card&mode=gift";
                break;
        }
        NetUtils.post(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                // On success the confirm dialog closes and the row is removed by its bind-time
                // position. The personal list is then opened so the acquired code is visible.
                if (result.getCode().equals("success")) {
                    Dialog.toast(mContext, result.getMsg());
                    Dialog.hideConfirmDialog();
                    cardData.remove(position);
                    notifyDataSetChanged();

                    Intent intent = new Intent(mContext, UserCardActivity.class);
                    intent.putExtra("mode", "mine");
                    mContext.startActivity(intent);
                } else {
                    NetError.showMsg(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * A used code is marked with status "2" locally rather than removed, so its row stays and
     * redraws as used.
     */
    private void useCard(final int position) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cardData.get(position).getCid());
        NetUtils.post("https://www.fish-app.example/plugin.php?id=yz_user:card&mode=use", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                if (result.getCode().equals("success")) {
                    Dialog.toast(mContext, result.getMsg());
                    Dialog.hideConfirmDialog();
                    cardData.get(position).setStatus("2");
                    notifyDataSetChanged();
                } else {
                    NetError.showMsg(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * A transferred code leaves the user's list, so the row is removed and the transfer dialog
     * dismissed once the server reports success.
     */
    private void transferCard(final int position, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("cid", cardData.get(position).getCid());
        params.put("uid", uid);
        NetUtils.post("https://www.fish-app.example/plugin.php?id=yz_user:card&mode=transfer", params, new NetUtils.onDisposeListener() {
            @Override
            public void onSuccess(String json) {
                AppResult result = JSON.parseObject(json, AppResult.class);
                if (result.getCode().equals("success")) {
                    Dialog.toast(mContext, result.getMsg());
                    transferDialog.dismiss();
                    cardData.remove(position);
                    notifyDataSetChanged();
                } else {
                    NetError.showMsg(mContext, result.getCode(), result.getMsg());
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(mContext, error);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * Caches the row's views in the convertView tag so that rebinding skips the lookups.
     */
    private static class ViewHolder {
        private TextView title;
        private TextView desc;
        private TextView price;
        private TextView cid;
        private TextView buy;
        private TextView use;
        private TextView gift;
    }
}
