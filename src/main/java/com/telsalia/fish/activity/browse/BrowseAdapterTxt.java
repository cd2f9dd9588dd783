/*
 * Feeds a list of text ad rows drawn in one of three ways, chosen by type. "logs" shows the
 * avatar, the uid and the formatted dateline. Any other type shows the title, price, remaining
 * count and a content-kind label, and "mine" adds a clickable status badge. The badge calls
 * stopBrowse, which sends a signed request to the server. On success, stopBrowse flips the item's
 * endtime between "0" and "1" in place and redraws, so the list changes without a reload.
 */
package com.telsalia.fish.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.MyApplication;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.bean.AppResult;
import com.telsalia.fish.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseAdapterTxt extends BaseAdapter {


    /**
     * Must be non-null, because getView calls type.equals on every bind.
     */
    private final String type;
    private final Context mContext;
    /**
     * Never null, because the constructor and updateAdapter skip a null list.
     */
    private List<BrowseData.DataBean> listData = new ArrayList<>();

    public BrowseAdapterTxt(Context context, List<BrowseData.DataBean> listData, String type) {
        this.mContext = context;
        this.type = type;
        if (listData != null) {
            this.listData = listData;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> listData) {
        if (listData != null) {
            this.listData = listData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private static class ViewHolder {
        private LinearLayout itemBox, titleBox, numBox;
        private ImageView userAvatar;
        private TextView title, price, num, type, endTime;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder = new ViewHolder();
            holder.itemBox = (LinearLayout) view.findViewById(R.id.itemBox);
            holder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            holder.titleBox = (LinearLayout) view.findViewById(R.id.titleBox);
            holder.numBox = (LinearLayout) view.findViewById(R.id.numBox);
            holder.title = (TextView) view.findViewById(R.id.title);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.num = (TextView) view.findViewById(R.id.num);
            holder.type = (TextView) view.findViewById(R.id.type);
            holder.endTime = (TextView) view.findViewById(R.id.endTime);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The badge is hidden on every bind because rows are recycled; only the "mine" branch
        // shows it again.
        holder.endTime.setVisibility(View.GONE);
        Picasso.with(mContext).load("https://www.appserver.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + listData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);

        if (type.equals("logs")) {
            holder.titleBox.setVisibility(View.GONE);
            // The number row is pushed down 11dp, converted to pixels for the device density, and
            // the number and time texts are resized for the log layout.
            holder.numBox.setPadding(0, Function.dpToPx(mContext, 11), 0, 0);
            holder.num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.num.setText("UID: " + listData.get(position).getUid());
            holder.type.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The dateline is formatted with the given pattern by Function.timeFormat, and the
            // result reuses the type label's slot.
            holder.type.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", listData.get(position).getDateline()));
        } else {
            holder.title.setText(listData.get(position).getTitle());
            holder.price.setText("￥" + listData.get(position).getPrice() + "元");
            holder.num.setText("剩余:" + listData.get(position).getNum() + "条");
            // Label priority: already "1" gives the viewed label first. Otherwise tid "0" gives
            // video when appid is "4", web page when pic is empty, or picture. Any other tid
            // leaves the label blank.
            if (listData.get(position).getAlready() != null && listData.get(position).getAlready().equals("1")) {
                holder.type.setText("已浏览");
            } else if (listData.get(position).getTid().equals("0")) {
                if (listData.get(position).getAppid().equals("4")) {
                    holder.type.setText("视频");
                } else {
                    if (listData.get(position).getPic().isEmpty()) {
                        holder.type.setText("网页");
                    } else {
                        holder.type.setText("图片");
                    }
                }
            } else {
                holder.type.setText("");
            }
            if (type.equals("mine")) {
                holder.endTime.setVisibility(View.VISIBLE);
                // "0" shows a green running badge and "1" a red paused badge; every other value
                // shows a grey ended badge.
                switch (listData.get(position).getEndtime()) {
                    case "0":
                        holder.endTime.setText("进行中");
                        holder.endTime.setBackgroundColor(Color.parseColor("#8ED67D"));
                        break;
                    case "1":
                        holder.endTime.setText("已暂停");
                        holder.endTime.setBackgroundColor(Color.parseColor("#FC6868"));
                        break;
                    default:
                        holder.endTime.setText("已结束");
                        holder.endTime.setBackgroundColor(Color.parseColor("#999999"));
                        break;
                }
                holder.endTime.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only running or paused ads can be toggled; an ended ad just shows a
                        // toast.
                        if (listData.get(position).getEndtime().equals("0") || listData.get(position).getEndtime().equals("1")
                        ) {
                            stopBrowse(position);
                        } else {
                            Toast.makeText(mContext, "该浏览广告已经结束！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        return view;
    }

    /**
     * Casts mContext to Activity to reach MyApplication, so the adapter must be built with an
     * Activity. It does nothing when no profile is loaded or the uid is "0".
     */
    private void stopBrowse(final int position) {
        final MyApplication myApplication = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData userProfileData = myApplication.getUserProfile();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // The token is the MD5 of the uid and aid joined as plain strings: uid "25" with aid
            // "7" hashes "257".
            String token = userProfileData.getVariables().getMember_uid() + listData.get(position).getAid();
            Map<String, String> params = new HashMap<>();
            params.put("uid", userProfileData.getVariables().getMember_uid());
            params.put("aid", listData.get(position).getAid());
            params.put("token", Function.getMd5(token));
            // The same stop action serves both pause and resume, as the success branch shows by
            // flipping the state either way.
            NetUtils.get("https://www.appserver.example/plugin.php?id=yz_browse:index&ac=stop", params, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String response) {
                    AppResult appResult = JSON.parseObject(response, AppResult.class);
                    if (appResult.getCode().equals("success")) {
                        Toast.makeText(mContext, appResult.getMsg(), Toast.LENGTH_SHORT).show();
                        // Mirrors the server's toggle locally: "0" becomes "1", so the badge
                        // redraws red as paused, and "1" becomes "0". Any other value is left
                        // unchanged.
                        if (listData.get(position).getEndtime().equals("0")) {
                            listData.get(position).setEndtime("1");
                        } else if (listData.get(position).getEndtime().equals("1")) {
                            listData.get(position).setEndtime("0");
                        }
                        notifyDataSetChanged();
                    } else {
                        // A code other than "success" is passed with its message to NetError, and
                        // the local state is left unchanged.
                        NetError.showMsg(mContext, appResult.getCode(), appResult.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // A transport failure reports only the error code through NetError, and the
                    // item's state is left unchanged.
                    NetError.showError(mContext, errorCode);
                }
            });
        }
    }

}
