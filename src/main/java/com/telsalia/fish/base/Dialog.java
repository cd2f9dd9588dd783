/*
 * Shows the app's common pop-ups: centered long toasts, a confirm dialog and a tips dialog built
 * from inflated layouts, and system notifications for incoming messages. Both dialog builders
 * store their AlertDialog in one static field, so the close buttons and hideConfirmDialog act on
 * whichever of the two was created last. Each builder hands its new dialog to dialogShowStyle,
 * which shows it first and only then resizes its window. Notifications are split into a chat
 * channel and a task channel by message type, each with its own fixed notification id.
 */
package com.telsalia.fish.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.telsalia.fish.R;
import com.telsalia.fish.activity.chat.ChatData;
import com.telsalia.fish.activity.chat.ChatEntryActivity;

public class Dialog {

    /**
     * Shared by showConfirmDialog and showTipsDialog; each call overwrites it, so an older dialog
     * still on screen can no longer be dismissed through this field.
     */
    private static AlertDialog confirmDialog;

    public static void toast(Context context, String msg) {
        if(context == null)
            return;
        Toast toast= Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The positive button gets clickListener as is and does not dismiss the dialog, so the caller
     * must call hideConfirmDialog if it should close. Content goes through Tools.htmlText so
     * markup in it is rendered, and setCancelable(false) keeps back presses and outside taps from
     * closing it.
     */
    public static void showConfirmDialog(Context context, String content, View.OnClickListener clickListener) {
        if(context == null)
            return;
        View dialogView = View.inflate(context, R.layout.common_dialog_confirm, null);
        //内容
        TextView dialogContent = dialogView.findViewById(R.id.dialogContent);
        dialogContent.setText(Tools.htmlText(content));
        //取消按钮
        dialogView.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the static field at click time, which is this dialog only if no other
                // confirm or tips dialog was created since.
                confirmDialog.dismiss();
            }
        });
        //确认按钮
        dialogView.findViewById(R.id.positiveButton).setOnClickListener(clickListener);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create();
        confirmDialog = dialog;
        dialogShowStyle(context, dialog);
    }

    public static void showTipsDialog(Context context, String title, String content, int textViewGravity) {
        if(context == null)
            return;
        View dialogView = View.inflate(context, R.layout.common_dialog_tips, null);
        //标题
        TextView dialogTitle = dialogView.findViewById(R.id.title);
        dialogTitle.setText(Tools.htmlText(title));
        //内容
        TextView dialogContent = dialogView.findViewById(R.id.tips);
        // textViewGravity takes Gravity constants, e.g. Gravity.START for long left-aligned text.
        dialogContent.setGravity(textViewGravity);
        dialogContent.setText(Tools.htmlText(content));
        //取消按钮
        dialogView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
        AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).create();
        confirmDialog = dialog;
        dialogShowStyle(context, dialog);
    }

    public static void hideConfirmDialog() {
        if(confirmDialog != null) confirmDialog.dismiss();
    }

    /**
     * show() runs before the window is changed so the window exists with its attributes, and
     * context must be an Activity because of the cast. Width is 85% of the display, e.g. 1080 px
     * gives (int)(1080 * 0.85) = 918 px, and the null background lets the layout's own drawable
     * define the visible shape.
     */
    public static void dialogShowStyle(Context context, AlertDialog dialog) {
        if(context == null || dialog == null)
            return;
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize( point );
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int)(point.x * 0.85);
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
        }
    }

    /**
     * Same steps as dialogShowStyle, but full display width and pinned to the bottom edge.
     */
    public static void dialogShowBottom(Context context, AlertDialog dialog) {
        if(context == null || dialog == null)
            return;
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize( point );
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = point.x;
            window.setAttributes(layoutParams);
            window.setBackgroundDrawable(null);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public static void notification(Context context, ChatData.MessageBean message, Bitmap icon) {
        if(message == null) return;
        String channelId, channelName;
        int notificationId;
        // audio, text and image go to the chat channel with id 0 and every other type to the task
        // channel with id 1; notify with a reused id replaces the earlier one, so at most one
        // notification per channel is visible.
        switch (message.getMsg_type()) {
            case "audio": case "text": case "image":
                channelId = "chat";
                channelName = "聊天消息";
                notificationId = 0;
                break;
            default:
                channelId = "task";
                channelName = "任务消息";
                notificationId = 1;
                break;
        }
        Intent intent = new Intent(context, ChatEntryActivity.class);
        // Request code 0 and the same Intent make every notification share one PendingIntent, so
        // tapping any of them opens ChatEntryActivity.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 从 Android 8.0 开始，必须使用 NotificationChannel 才能显示通知
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists is allowed, so this runs on every call,
            // but the light and vibration settings only take effect when the channel is first
            // created.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true); // 启用指示灯
            channel.setLightColor(Color.RED); // 红色指示灯
            channel.enableVibration(true); // 启用震动
            channel.setVibrationPattern(new long[]{100, 100, 100}); // 震动模式

            manager.createNotificationChannel(channel);
        }
        // Without a caller-supplied avatar the launcher icon doubles as the large icon.
        if(icon == null) icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(message.getUid_nickname())
                .setContentText(message.getContent())
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .build();
        manager.notify(notificationId, notification);
    }
}
