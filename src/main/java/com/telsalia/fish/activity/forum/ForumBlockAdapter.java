/*
 * Feeds a grid or list of forum boards, showing only each board's name in the platform's one-line
 * row layout. The list is kept as given, or left empty if it is null.
 */
package com.telsalia.fish.activity.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.fish.bean.CatlistBean;

import java.util.ArrayList;
import java.util.List;

/*
 * 论坛分区下的版块网格：只显示版块名
 * */

public class ForumBlockAdapter extends BaseAdapter {

    private Context mContext;
    private List<CatlistBean.ForumlistBean> forumList = new ArrayList<>();

    public ForumBlockAdapter(Context context, List<CatlistBean.ForumlistBean> list, int blockPosition) {
        this.mContext = context;
        if (list != null) this.forumList = list;
    }

    @Override
    public int getCount() {
        return forumList.size();
    }

    @Override
    public Object getItem(int i) {
        return forumList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is the position, not a board id, so it changes if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A recycled view is reused; simple_list_item_1 is inflated only when there is none,
            // and the name goes into its text1 view.
            view = View.inflate(mContext, android.R.layout.simple_list_item_1, null);
        }
        TextView name = (TextView) view.findViewById(android.R.id.text1);
        name.setText(forumList.get(i).getName());
        return view;
    }
}
