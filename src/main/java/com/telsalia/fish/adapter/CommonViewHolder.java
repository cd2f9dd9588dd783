/*
 * Wraps one row view and caches each child found by id in a SparseArray. Repeated calls from
 * setItemValue then search the row only once per id. Every helper fetches the child through
 * getView and applies one change. An id not in the row gives null, so that helper call throws.
 */
package com.telsalia.fish.adapter;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.fish.base.Tools;

/**
 * CommonAdapter 的行缓存，按 id 操作行内控件
 */
public class CommonViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final View itemView;

    /**
     * Package-private, so only classes in this package, such as CommonAdapter, create holders.
     */
    CommonViewHolder(View itemView) {
        this.itemView = itemView;
    }

    private View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    public void show(int id) {
        getView(id).setVisibility(View.VISIBLE);
    }

    public void hide(int id) {
        getView(id).setVisibility(View.GONE);
    }

    /**
     * 文字支持 html（如 &lt;font color&gt;）
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(Tools.htmlText(text));
    }

    /**
     * Sets the html text first, then the colour. Color.parseColor takes strings such as "#fc7946"
     * and throws on an unknown one.
     */
    public void setText(int id, String text, String color) {
        setText(id, text);
        ((TextView) getView(id)).setTextColor(Color.parseColor(color));
    }

    public void setImageResource(int id, int resId) {
        ((ImageView) getView(id)).setImageResource(resId);
    }

    public void setBackgroundResource(int id, int resId) {
        getView(id).setBackgroundResource(resId);
    }

    public void setPadding(int id, int left, int top, int right, int bottom) {
        getView(id).setPadding(left, top, right, bottom);
    }

    public void onClick(int id, View.OnClickListener listener) {
        getView(id).setOnClickListener(listener);
    }
}
