/*
 * Envelope whose data is a single TaskListData.ListBean, reusing that nested type instead of
 * defining its own; code is an int that reads 0 when unset and is not checked here.
 */
package com.telsalia.fish.union;

public class ViewListData {
    private int code;
    private String msg;
    private TaskListData.ListBean data;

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

    public TaskListData.ListBean getData() {
        return data;
    }

    public void setData(TaskListData.ListBean data) {
        this.data = data;
    }
}
