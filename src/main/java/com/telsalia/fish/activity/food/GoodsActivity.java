/*
 * Loads the goods list once in onCreate and opens a tapped item's link through Jump.browser.
 * getGoodsData posts with no parameters and, on code 200, keeps the parsed goods in goodsData and
 * builds list rows from it in the same order, so a row position is also an index into goodsData.
 */
package com.telsalia.fish.activity.food;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;
import com.telsalia.fish.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 美食模式“商城”：美食服务器的商品列表，点击在浏览器中打开商品链接
public class GoodsActivity extends AppCompatActivity {

    private ListView goodsList;
    /**
     * Null until the list has loaded.
     */
    private List<DataFoodGoods.GoodsBean> goodsData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods);
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("商城");

        goodsList = (ListView) findViewById(R.id.goodsList);
        goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the entry's title and url; the fourth argument is left null.
                Jump.browser(GoodsActivity.this, goodsData.get(i).getTitle(), goodsData.get(i).getUrl(), null);
            }
        });

        getGoodsData();
    }

    private void getGoodsData() {
        NetUtils.foodPost("https://api.foodapp.example/goods/list", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                NetError.showError(GoodsActivity.this, code);
            }

            @Override
            public void onSuccess(String data) {
                DataFoodGoods dataFoodGoods = JSON.parseObject(data, DataFoodGoods.class);
                if (dataFoodGoods.getCode() == 200) {
                    goodsData = dataFoodGoods.getData();
                    List<Map<String, String>> listItem = new ArrayList<>();
                    for (int i = 0; i < goodsData.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("title", goodsData.get(i).getTitle());
                        // The price is shown as a full-width yen sign followed by the raw value,
                        // e.g. "￥9.9" for a price of 9.9.
                        map.put("price", "￥" + goodsData.get(i).getPrice());
                        listItem.add(map);
                    }
                    // Each row maps title and price into the goodsTitle and goodsPrice views of
                    // item_goods.
                    goodsList.setAdapter(new SimpleAdapter(GoodsActivity.this, listItem, R.layout.item_goods,
                            new String[] {"title", "price"}, new int[] {R.id.goodsTitle, R.id.goodsPrice}));
                } else {
                    // A non-200 code shows the code with the server message instead of the list.
                    NetError.showError(GoodsActivity.this, dataFoodGoods.getCode(), dataFoodGoods.getMsg());
                }
            }
        });
    }
}
