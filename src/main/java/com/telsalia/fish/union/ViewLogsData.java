/*
 * Same envelope shape as ViewListData, but data is one TaskLogsData.LogsBean; code reads 0 when
 * unset and msg is null.
 */
package com.telsalia.fish.union;

public class ViewLogsData {
    private int code;
    private String msg;
    private TaskLogsData.LogsBean data;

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

    public TaskLogsData.LogsBean getData() {
        return data;
    }

    public void setData(TaskLogsData.LogsBean data) {
        this.data = data;
    }
}
