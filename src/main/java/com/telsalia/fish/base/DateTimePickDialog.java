/*
 * The constructor builds and shows an AlertDialog at once, stacking a DatePicker over a 24-hour
 * TimePicker, both started from the given Calendar. The listener is read only when OK is pressed,
 * so setOnDateTimeSetListener can follow construction. hideDatePicker likewise works while the
 * dialog is up. Cancel, or OK with no listener set, just closes it.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;

// 日期时间选择框：创建即显示
public class DateTimePickDialog {

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener listener;

    public DateTimePickDialog(Activity activity, Calendar calendar) {
        datePicker = new DatePicker(activity);
        // The month is zero-based as in Calendar and comes back the same way from
        // DatePicker.getMonth, so January is 0 on both ends.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(activity);
        timePicker.setIs24HourView(true);
        // The hour comes from HOUR_OF_DAY, so it is 0 to 23, matching the 24-hour view.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        new AlertDialog.Builder(activity)
                .setTitle("选择时间")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Values are read at the moment of the tap. With the date hidden,
                            // year, month and day are still passed, unchanged from the Calendar.
                            listener.onDateTimeSet(datePicker, timePicker, datePicker.getYear(), datePicker.getMonth(),
                                    datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        }
                    }
                })
                .show();
    }

    public void hideDatePicker() {
        datePicker.setVisibility(View.GONE);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener listener) {
        this.listener = listener;
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth, int hour, int minute);
    }
}
