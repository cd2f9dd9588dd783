/*
 * Adds no behaviour of its own: every call goes to TaskViewAdapter, and the caller's mode string
 * is passed on unchanged, so what a mode shows depends entirely on how the superclass handles it.
 */
package com.telsalia.fish.activity.admin;

import android.content.Context;

import com.telsalia.fish.activity.taskdisplay.TaskViewAdapter;
import com.telsalia.fish.union.TaskListData;

/**
 * 审核详情的任务内容，只读（mode：view 任务示例，submit 提交内容）
 */
public class AuditViewAdapter extends TaskViewAdapter {

    public AuditViewAdapter(Context context, TaskListData.ListBean data, String mode) {
        super(context, data, mode);
    }
}
