package com.telsalia.fish.activity.store;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.view.CommonToolbar;

// 首页“应用商店”入口：暂无应用列表接口，只显示标题与提示
public class StoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_notice);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("应用商店");
        TextView notice = (TextView) findViewById(R.id.notice);
        notice.setText("暂无可下载的应用");
    }
}
