/*
 * Shows the user's daily sign-in panel: points total, today's sign state and a rules dialog.
 * onResume fetches the sign info from the food API when no user bean is cached or the cached login
 * flag is "2". A successful fetch stores the bean, and setData paints the views from it. Tapping
 * the action button does one of two things. With a shop token, it posts a sign request, which on
 * success shows the server message and fetches again. Without one, it asks FoodActivity to switch
 * to its user fragment.
 */
package com.telsalia.fish.activity.food;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Dialog;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;

public class FoodGiftFragment extends Fragment implements View.OnClickListener {

    /**
     * Set from getActivity() in onCreateView. The click handler casts it to FoodActivity, so this
     * fragment relies on being hosted there.
     */
    private Context mContext;
    private View root;

    /**
     * Last user bean from a successful sign-info response. It is null until the first success, and
     * onResume reads it to decide whether to fetch again.
     */
    private DataFoodUser.UserBean userData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        // The container is not used as a parent. root is kept so later methods can look up views
        // on it.
        root = View.inflate(getActivity(), R.layout.fragment_food_gift, null);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView ruleBox = root.findViewById(R.id.ruleBox);

        ruleBox.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until a bean exists, every resume fetches. After that, only a cached login flag of "2"
        // triggers another fetch on resume. The only other refetch is the one after a successful
        // sign.
        if (userData == null || userData.getIs_login().equals("2")) {
            getSignData();
        }
    }

    private void getSignData() {
        NetUtils.foodPost("https://api.foodapp.example/common/getSignActivityInfo", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String data) {
                DataFoodUser dataFoodUser = JSON.parseObject(data, DataFoodUser.class);
                // This is the business code inside the JSON body, not the HTTP status. 200 stores
                // the user and redraws; any other code shows the server's message through
                // NetError.
                if (dataFoodUser.getCode() == 200) {
                    userData = dataFoodUser.getData().getUser();
                    setData();
                } else {
                    NetError.showError(mContext, dataFoodUser.getCode(), dataFoodUser.getMsg());
                }
            }
        });
    }

    private void doSignAction() {
        NetUtils.foodPost("https://api.foodapp.example/userSign/activitySign", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String data) {
                DataFoodUser dataFoodUser = JSON.parseObject(data, DataFoodUser.class);
                if (dataFoodUser.getCode() == 200) {
                    Dialog.toast(mContext, dataFoodUser.getMsg());
                    // The panel is refetched rather than patched locally, so the points and sign
                    // state shown after signing come from the server.
                    getSignData();
                } else {
                    NetError.showError(mContext, dataFoodUser.getCode(), dataFoodUser.getMsg());
                }
            }
        });
    }

    /**
     * A null bean leaves the views as they were. Views are looked up on root on each call.
     */
    private void setData() {
        if (userData != null) {
            TextView integral = root.findViewById(R.id.integral);
            integral.setText(userData.getIntegral());

            ImageView signStar = root.findViewById(R.id.signStar);
            TextView signAction = root.findViewById(R.id.signAction);

            // A login flag of "1" shows the sign state. Any other value shows the not-logged-in
            // label and attaches the click listener, so onClick can route to the user fragment.
            if (userData.getIs_login().equals("1")) {
                // A sign status of "1" gets the star icon, the red button, the sign-now label and
                // a click listener. Any other value gets the done icon on a gray button. That
                // branch neither adds a listener nor removes one set by an earlier call.
                if (userData.getIs_sign_status().equals("1")) {
                    signStar.setImageResource(R.drawable.food_gift_star);
                    signAction.setBackgroundResource(R.drawable.red_radius20);
                    signAction.setText("立即签到");
                    signAction.setOnClickListener(this);
                } else {
                    signStar.setImageResource(R.drawable.food_gift_yes);
                    signAction.setBackgroundResource(R.drawable.grayer_radius20);
                    signAction.setText("已签到");
                }
            } else {
                signAction.setBackgroundResource(R.drawable.red_radius20);
                signAction.setText("未登录");
                signAction.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ruleBox) {
            // The rule lines are separated with <br> tags, and the text is aligned with
            // Gravity.START.
            Dialog.showTipsDialog(mContext, "签到规则",
                    "1，连续签到不可间断，间断则从第一天开始签到；<br>" +
                            "2，积分越多，等级越高，返现比例也越高；<br>" +
                            "3，任务每天更新。", Gravity.START);
        } else if (id == R.id.signAction) {
            // A non-null shop token is taken as logged in. Otherwise no request is made and the
            // host activity shows its user fragment.
            if (NetUtils.getShopToken() != null) {
                doSignAction();
            } else {
                ((FoodActivity)mContext).startFragmentUser();
            }
        }
    }
}
