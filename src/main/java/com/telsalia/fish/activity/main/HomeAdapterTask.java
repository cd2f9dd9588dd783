/*
 * Reuses TaskListAdapter's rows in "home" mode and adds a click handler that opens
 * TaskViewActivity. The tapped task is turned into JSON and passed in the "taskJson" extra. The
 * subclass keeps its own reference to the same list it gives the parent, so both use the same
 * positions.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.activity.taskdisplay.TaskListAdapter;
import com.telsalia.fish.activity.taskdisplay.TaskViewActivity;
import com.telsalia.fish.union.TaskListData;

import java.util.List;

/**
 * 首页任务列表，点击查看任务
 */
public class HomeAdapterTask extends TaskListAdapter {

    private final Context mContext;
    private final List<TaskListData.ListBean> taskData;

    public HomeAdapterTask(Context context, List<TaskListData.ListBean> data) {
        super(context, data, "home");
        this.mContext = context;
        this.taskData = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The parent builds or recycles the row; the listener is set again on every call so a
        // recycled row opens the task at its current position.
        View view = super.getView(position, convertView, parent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                // The whole task object is sent as a JSON string, not just its id.
                intent.putExtra("taskJson", JSON.toJSONString(taskData.get(position)));
                mContext.startActivity(intent);
            }
        });
        return view;
    }
}
