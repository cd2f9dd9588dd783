package com.telsalia.fish.activity.food;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.fish.R;
import com.telsalia.fish.view.CommonToolbar;

// 美食模式“商城”：暂无商品接口，只显示标题与提示
public class GoodsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_notice);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("商城");
        TextView notice = (TextView) findViewById(R.id.notice);
        notice.setText("暂无商品");
    }
}
