/*
 * Holds a goods-list reply from the food server as fastjson parses it: a numeric code, a message
 * and a list of goods. GoodsActivity treats code 200 as success, shows each item's title and
 * price, and opens its url on tap.
 */
package com.telsalia.fish.activity.food;

import java.util.List;

public class DataFoodGoods {
    private int code;
    private String msg;
    /**
     * Null when the reply has no "data" array.
     */
    private List<GoodsBean> data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<GoodsBean> getData() {
        return data;
    }

    public void setData(List<GoodsBean> data) {
        this.data = data;
    }

    public static class GoodsBean {
        private String title;
        /**
         * The price is kept as text; GoodsActivity only puts a ￥ sign in front of it for display.
         */
        private String price;
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
