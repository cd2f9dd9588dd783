/*
 * Shows the food-mode "my" page. On each resume it checks whether NetUtils holds a shop token and
 * shows either a logged-in label or a login prompt with a visible login button. Tapping the button
 * starts login through ShareSDK with the state "food". The token is stored outside this fragment,
 * so the next onResume picks up the result when the user comes back.
 */
package com.telsalia.fish.activity.food;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telsalia.fish.R;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.base.ShareSDK;

/*
 * 美食模式“我的”：未登录时微信登录（授权 state 为 "food"，由 WeChatActivity 的 food 登录取得 shop token）
 * */

public class FoodUserFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        return View.inflate(getActivity(), R.layout.fragment_food_user, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.weChatLogin).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        TextView loginState = getView().findViewById(R.id.loginState);
        TextView weChatLogin = getView().findViewById(R.id.weChatLogin);
        // Any non-null token counts as logged in; the button is hidden so login cannot be started
        // again.
        if (NetUtils.getShopToken() != null) {
            loginState.setText("已登录");
            weChatLogin.setVisibility(View.GONE);
        } else {
            loginState.setText("登录后可领取外卖红包、查看订单和签到");
            weChatLogin.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.weChatLogin) {
            // The "food" state tells the login callback which login flow this is.
            ShareSDK.weChatLogin(getActivity(), "food");
        }
    }
}
