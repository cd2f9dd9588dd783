package com.telsalia.fish.activity.other;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.view.CommonToolbar;

// 首页“打卡”入口：暂无打卡接口，只显示标题与提示
public class ClockActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_notice);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("每日打卡");
        TextView notice = (TextView) findViewById(R.id.notice);
        notice.setText("暂无打卡活动");
    }
}
