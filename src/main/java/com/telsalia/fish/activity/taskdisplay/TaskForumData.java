/*
 * Plain holder that pairs a list of forum categories with a list of task entries; both fields stay
 * null until their setters are called.
 */
package com.telsalia.fish.activity.taskdisplay;

import com.telsalia.fish.bean.CatlistBean;
import com.telsalia.fish.union.TaskListData;

import java.util.List;

public class TaskForumData {
    private List<CatlistBean> forum;
    private List<TaskListData.ListBean> task;

    public List<CatlistBean> getForum() {
        return forum;
    }

    public void setForum(List<CatlistBean> forum) {
        this.forum = forum;
    }

    public List<TaskListData.ListBean> getTask() {
        return task;
    }

    public void setTask(List<TaskListData.ListBean> task) {
        this.task = task;
    }
}
