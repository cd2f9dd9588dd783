/*
 * Shows the business-cooperation screen: onCreate sets up a white toolbar and titles it, then
 * requests the service info once. On success it fills in the business contact and, only when a
 * company name is present, shows it. The request matches the one CustomerActivity sends, and that
 * screen opens this one from its business link.
 */
package com.telsalia.fish.activity.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.data.ServiceData;
import com.telsalia.fish.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("商务合作");
        getServiceData();
    }

    private void getServiceData() {
        Map<String, String> params = new HashMap<>();
        // The version value is sent as a fixed string.
        params.put("version", "320");
        String url = "https://www.helpdesk.example/plugin.php?id=yz_base:common&ac=service";
        NetUtils.get(url, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int error) {
                // Network failures are reported by NetError, and the screen stays as the layout
                // defines it.
                NetError.showError(AboutActivity.this, error);
            }

            @Override
            public void onSuccess(String json) {
                // A null parse result leaves every field untouched. The company view is only made
                // visible for a non-null, non-empty name; otherwise it keeps the visibility the
                // layout gives it.
                ServiceData data = JSON.parseObject(json, ServiceData.class);
                if (data != null) {
                    TextView contact = findViewById(R.id.aboutWeChat);
                    contact.setText(data.getBusiness());
                    if (data.getCompany() != null && !data.getCompany().isEmpty()) {
                        TextView company = findViewById(R.id.company);
                        company.setVisibility(View.VISIBLE);
                        company.setText(data.getCompany());
                    }
                }
            }
        });
    }

}
