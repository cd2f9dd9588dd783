/*
 * Home screen of the food section. Taps go to one of four places: a guide image viewer, the share
 * or user fragment of FoodActivity, the order screen, or a referral-link request. Each platform,
 * mt and elm, has a box and a shop box. A tap on either with a shop token posts a channel and
 * activity id to the referral-link endpoint. On a 200 business code, that call opens a
 * mini-program through ShareSDK with the returned link. The order and platform actions check the
 * token, and without it they switch FoodActivity to its user fragment. The activity list is
 * requested each time the view is created.
 */
package com.telsalia.fish.activity.food;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.activity.tool.ImageEnlargeActivity;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FoodHomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity. onClick casts it to FoodActivity to switch fragments.
     */
    private Context mContext;
    private View root;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        root = View.inflate(getActivity(), R.layout.fragment_food_home, null);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView share = root.findViewById(R.id.share);
        TextView order = root.findViewById(R.id.order);
        ImageView help = root.findViewById(R.id.help);

        share.setOnClickListener(this);
        order.setOnClickListener(this);
        help.setOnClickListener(this);

        // Each platform has two clickable areas, and both reach the same onClick branch.
        LinearLayout mtBox = root.findViewById(R.id.mtBox);
        LinearLayout elmBox = root.findViewById(R.id.elmBox);
        LinearLayout mtShopBox = root.findViewById(R.id.mtShopBox);
        LinearLayout elmShopBox = root.findViewById(R.id.elmShopBox);

        mtBox.setOnClickListener(this);
        elmBox.setOnClickListener(this);
        mtShopBox.setOnClickListener(this);
        elmShopBox.setOnClickListener(this);

        // Requested once per view creation, not on resume. A network failure shows an error
        // through NetError.
        getFoodActivity();
    }

    private void getFoodActivity() {
        NetUtils.foodPost("https://api.foodapp.example/common/activityAll", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    /**
     * mode picks which mini-program to open once the link returns, and activityId is sent as
     * activity_id. onClick passes ("mt", "1") or ("elm", "4"). Any other mode still makes the
     * request but opens nothing.
     */
    private void getActivityUrl(String mode, String activityId) {
        Map<String, String> params = new HashMap<>();
        // The channel is the same for both platforms; only activity_id differs between them.
        params.put("channel", "2");
        params.put("activity_id", activityId);

        NetUtils.foodPost("https://api.foodapp.example/user/getReferralLink", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                DataFoodUser dataFoodUser = JSON.parseObject(data, DataFoodUser.class);
                if (dataFoodUser.getCode() == 200) {
                    // Both cases pass generate_link_four from the response to
                    // ShareSDK.weChatMinApp. They differ only in the mini-program id.
                    switch (mode) {
                        // 美团外卖
                        case "mt": ShareSDK.weChatMinApp(mContext,
                                "YOUR_MT_MINIAPP_ID",
                                dataFoodUser.getData().getGenerate_link_four());
                            break;
                        // 饿了么
                        case "elm": ShareSDK.weChatMinApp(mContext,
                                "YOUR_ELM_MINIAPP_ID",
                                dataFoodUser.getData().getGenerate_link_four());
                            break;
                    }
                } else {
                    // A non-200 business code shows the server's code and message instead of
                    // opening anything.
                    NetError.showError(mContext, dataFoodUser.getCode(), dataFoodUser.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.help) {
            // The eight guide images are listed in display order. fastjson turns the list into a
            // JSON array string, which is passed under the "imgList" extra.
            List<String> imgList = new ArrayList<>();
            imgList.add("https://media.appsite.example/app/guide/guide1.png");
            imgList.add("https://media.appsite.example/app/guide/guide2.png");
            imgList.add("https://media.appsite.example/app/guide/guide3.png");
            imgList.add("https://media.appsite.example/app/guide/guide4.png");
            imgList.add("https://media.appsite.example/app/guide/guide5.png");
            imgList.add("https://media.appsite.example/app/guide/guide6.png");
            imgList.add("https://media.appsite.example/app/guide/guide7.png");
            imgList.add("https://media.appsite.example/app/guide/guide8.png");

            Intent intent = new Intent(mContext, ImageEnlargeActivity.class);
            intent.putExtra("imgList", JSON.toJSONString(imgList));
            mContext.startActivity(intent);
        } else if (id == R.id.share) {
            ((FoodActivity)mContext).startFragmentShare();

        } else if (id == R.id.order) {
            // Opening the order screen needs a shop token. Without one, the user fragment is shown
            // instead.
            if (NetUtils.getShopToken() != null) {
                startActivity(new Intent(mContext, OrderDetailActivity.class));
            } else {
                ((FoodActivity)mContext).startFragmentUser();
            }

        } else if (id == R.id.mtBox || id == R.id.mtShopBox) {
            // Either mt area requests activity id "1". The elm areas below request "4". Both are
            // gated on the same token check.
            if (NetUtils.getShopToken() != null) {
                getActivityUrl("mt", "1");
            } else {
                ((FoodActivity)mContext).startFragmentUser();
            }
        } else if (id == R.id.elmBox || id == R.id.elmShopBox) {
            if (NetUtils.getShopToken() != null) {
                getActivityUrl("elm", "4");
            } else {
                ((FoodActivity)mContext).startFragmentUser();
            }
        }
    }
}
