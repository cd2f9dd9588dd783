/*
 * Base for list adapters that inflate one layout per row. getView inflates layoutRes only for new
 * rows, keeps a CommonViewHolder in the view's tag, and passes holder, item and position to the
 * subclass's setItemValue. A null list counts as empty. updateAdapter swaps the list and
 * removeAdapter deletes one item; both refresh the view.
 */
package com.telsalia.fish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用列表适配器：子类用 setItemValue 给每行赋值
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private List<T> mData;
    private final int layoutRes;

    public CommonAdapter(Context context, List<T> data, int layoutRes) {
        this.mContext = context;
        this.mData = data;
        this.layoutRes = layoutRes;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder holder;
        // New rows get a holder stored as the tag; recycled rows reuse theirs. So setItemValue
        // must set every field it touches, or a row keeps the previous item's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
            holder = new CommonViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonViewHolder) convertView.getTag();
        }
        setItemValue(holder, mData.get(position), position);
        return convertView;
    }

    /**
     * Called for every row shown, recycled ones included, on the UI thread.
     */
    protected abstract void setItemValue(CommonViewHolder holder, T item, int position);

    public void updateAdapter(List<T> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    /**
     * Removes from the list passed in, so the caller's list changes too; an index out of range
     * throws.
     */
    public void removeAdapter(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }
}
