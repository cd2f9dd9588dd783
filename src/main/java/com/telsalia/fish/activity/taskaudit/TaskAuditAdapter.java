/*
 * Builds one ViewPager page per task log entry, showing the task title, the submitter's avatar and
 * UID, two timestamps, and one row view per step of the entry. Picture steps show the reference
 * image beside the submitted one, with tap to enlarge and long press to save. Info steps show the
 * submitted text read-only with a copy button. Page views are recycled: destroyItem puts them in a
 * cache and instantiateItem takes them back out. Image saves go through saveCode, which holds each
 * Picasso target in a list until its load ends.
 */
package com.telsalia.fish.activity.taskaudit;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telsalia.fish.R;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.base.PermissionTools;
import com.telsalia.fish.base.Tools;
import com.telsalia.fish.union.TaskLogsData;
import com.telsalia.fish.union.TaskStepData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务审核的ViewPager适配器
 */
public class TaskAuditAdapter extends PagerAdapter {

    /**
     * Starts empty so getCount returns 0 when the constructor gets null. A non-null list is used
     * by reference, and instantiateItem may write a placeholder step list into its entries.
     */
    private List<TaskLogsData.LogsBean> taskAuditData = new ArrayList<>();

    /**
     * Holds views released by destroyItem, each still tagged with its ViewHolder; instantiateItem
     * reuses them oldest first.
     */
    private final LinkedList<View> mViewCaches = new LinkedList<>();
    /**
     * Save targets kept here until their load ends, since Picasso holds a target only weakly.
     */
    private final List<Target> mSaveTargets = new ArrayList<>();
    /**
     * Used to inflate layouts, load and save images, and start the enlarge and shop screens.
     */
    private final Context mContext;

    /**
     * 构造函数
     */
    public TaskAuditAdapter(Context context, List<TaskLogsData.LogsBean> taskAuditData) {
        mContext = context;

        // A null list keeps the empty default instead of failing later in getCount.
        if (taskAuditData != null) {
            this.taskAuditData = taskAuditData;
        }
    }

    /**
     * 总个数
     */
    @Override
    public int getCount() {
        return taskAuditData.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * 新建一个Item
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        final View itemView;

        final ViewHolder viewHolder;

        // 匹配一个不再使用的view，没有就新建，优化性能
        if (mViewCaches.size() == 0) {
            // The view lookups run once per newly inflated view and are cached in the tag for
            // later reuse.
            viewHolder = new ViewHolder();
            itemView = View.inflate(mContext, R.layout.item_task_audit, null);

            viewHolder.userAvatar = itemView.findViewById(R.id.userAvatar);
            viewHolder.taskTitle = itemView.findViewById(R.id.taskTitle);
            viewHolder.username = itemView.findViewById(R.id.username);
            viewHolder.actionTime = itemView.findViewById(R.id.actionTime);

            viewHolder.auditLayout = itemView.findViewById(R.id.auditLayout);
            itemView.setTag(viewHolder);
        } else {
            // Every cached view was inflated in the branch above, so its tag is always a
            // ViewHolder.
            itemView = mViewCaches.removeFirst();
            viewHolder = (ViewHolder) itemView.getTag();
        }

        // 刷新数据，一一加载
        String taskTitle = "[" + taskAuditData.get(position).getTask_type_name() + "] "
                + taskAuditData.get(position).getTask_platform_name() + " - "
                + taskAuditData.get(position).getTask_id();

        // For example, a type name "A", a platform name "B" and task id "7" give "[A] B - 7".
        viewHolder.taskTitle.setText(taskTitle);


        ImageTools.setChatAvatar(mContext, taskAuditData.get(position).getU_app_code(),
                taskAuditData.get(position).getU_uid(), viewHolder.userAvatar);

        viewHolder.username.setText("提交用户: UID" +taskAuditData.get(position).getU_uid() );

        // Html.fromHtml turns the <br> into a line break, so the two times show on separate lines;
        // the time values are parsed as HTML too.
        viewHolder.actionTime.setText(Html.fromHtml("报名时间: " + taskAuditData.get(position).getCreate_time()
                + "<br>提交时间: " + taskAuditData.get(position).getRefer_time()));

        // 先去除其中原有的View
        viewHolder.auditLayout.removeAllViews();

        // An entry without steps gets a single collectPic step holding an error message. It is
        // stored back into the entry, so later binds and click handlers see the same step.
        if (taskAuditData.get(position).getStepList() == null) {
            List<TaskStepData> taskStepList = new ArrayList<>();
            TaskStepData taskStep = new TaskStepData();
            taskStep.setStep_index("0");
            taskStep.setStep_type("collectPic");
            taskStep.setStep_name("提交异常，内容无法展示。\n审核失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
            taskStepList.add(taskStep);

            taskAuditData.get(position).setStepList(taskStepList);
        }

        // The count is read after the placeholder step may have been added, so it is at least 1
        // when the list was null.
        int taskSize = taskAuditData.get(position).getStepList().size();

        for (int i = 0; i < taskSize; i++) {

            // Only "collectPic" and "collectInfo" produce a row; any other type adds nothing to
            // the page.
            String stepType = taskAuditData.get(position).getStepList().get(i).getStep_type();

            if (stepType.equals("collectPic")) {
                View stepView = View.inflate(mContext, R.layout.item_task_step_pic_submit,
                        null);

                TextView btnCollect = stepView.findViewById(R.id.btnCollect);
                // The collect button is hidden here, and the submitted-image slot and save label
                // are shown instead.
                btnCollect.setVisibility(View.GONE);

                ImageView imageOne = stepView.findViewById(R.id.showPic);
                ImageView imageTwo = stepView.findViewById(R.id.showCollectPic);

                TextView btnSave = stepView.findViewById(R.id.showSave);

                imageTwo.setVisibility(View.VISIBLE);
                btnSave.setVisibility(View.VISIBLE);

                // imageOne shows the step's reference picture; imageTwo shows the submitted one,
                // or the no_image drawable when nothing was submitted.
                ImageTools.setPicasso(mContext, taskAuditData.get(position).getStepList().get(i).getStep_text(), imageOne);

                if (taskAuditData.get(position).getStepList().get(i).getStep_text_submit() != null) {
                    ImageTools.setPicasso(mContext, taskAuditData.get(position).getStepList().get(i).getStep_text_submit(), imageTwo);
                } else {
                    imageTwo.setImageResource(R.drawable.no_image);
                }

                // The handlers below look the step up again at click time through this copy of the
                // index.
                final int finalI = i;
                imageTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Jump.enlargeImage(mContext, taskAuditData.get(position).getStepList().get(finalI)
                                .getStep_text_submit());
                    }
                });

                imageTwo.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // The save runs only when requestPermission reports the permission is
                        // already held. Returning true consumes the long press, so no click
                        // follows it.
                        if (PermissionTools.requestPermission(mContext,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, 101)) {
                            saveCode(taskAuditData.get(position).getStepList()
                                    .get(finalI).getStep_text_submit());
                        }

                        return true;
                    }
                });

                TextView stepNumber = stepView.findViewById(R.id.stepNumber);
                TextView stepTitle = stepView.findViewById(R.id.stepTitle);

                // step_index must be a decimal string, otherwise parseInt throws. Leading zeros
                // are dropped, so "03" shows as "3".
                int indexInt = Integer.parseInt(taskAuditData.get(position).getStepList()
                        .get(i).getStep_index());

                stepNumber.setText(String.valueOf(indexInt));
                stepTitle.setText(taskAuditData.get(position).getStepList().get(i).getStep_name());

                viewHolder.auditLayout.addView(stepView);

            } else if (stepType.equals("collectInfo")) {
                View stepView = View.inflate(mContext, R.layout.item_task_step_info,
                        null);

                EditText collectInfo = stepView.findViewById(R.id.collectInfo);
                collectInfo.setText(taskAuditData.get(position).getStepList().get(i).getStep_text_submit());
                // Disabled so the submitted answer is shown but cannot be edited.
                collectInfo.setEnabled(false);

                final TextView copyButton = stepView.findViewById(R.id.copyButton);
                copyButton.setVisibility(View.VISIBLE);

                final int finalI = i;
                copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies the submitted text as stored in the entry, not the text currently
                        // in the field.
                        Tools.copyData(mContext, taskAuditData.get(position).getStepList()
                                .get(finalI).getStep_text_submit());
                    }
                });

                TextView stepNumber = stepView.findViewById(R.id.stepNumber);
                TextView stepTitle = stepView.findViewById(R.id.stepTitle);

                int indexInt = Integer.parseInt(taskAuditData.get(position).getStepList()
                        .get(i).getStep_index());

                stepNumber.setText(String.valueOf(indexInt));

                stepTitle.setText(taskAuditData.get(position).getStepList().get(i).getStep_name());

                viewHolder.auditLayout.addView(stepView);
            }
        }

        // 将条目添加到容器
        container.addView(itemView);

        // 添加监听器
        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the shop screen for the submitter's UID.
                Jump.shop(mContext, taskAuditData.get(position).getU_uid());
            }
        });

        // The view itself is returned as the page key, matching isViewFromObject.
        return itemView;
    }

    /**
     * 下载并保存图片
     */
    private void saveCode(final String link) {

        // Saves the submitted image once Picasso has decoded it into a Bitmap.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                // The target removes itself from the list whether the load succeeds or fails, so
                // the list only holds pending loads.
                mSaveTargets.remove(this);
                String title = "成功保存!";
                ImageTools.savePicture(mContext, bitmap, title);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                mSaveTargets.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };

        // Added before load starts so it stays reachable while Picasso holds it only weakly. A
        // load that never finishes leaves its target in the list.
        mSaveTargets.add(target);
        Picasso.with(mContext).load(link)
                .into(target);
    }

    /**
     * 复用
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // 将不用的条目缓存
        View itemView = (View) object;
        // The view is cached before it is detached; instantiateItem clears and refills its step
        // rows on reuse.
        mViewCaches.add(itemView);
        // 释放资源
        container.removeView(itemView);
    }

    /**
     * 实例化控件出来
     */
    private static class ViewHolder {

        private ImageView userAvatar;

        private TextView taskTitle;
        private TextView username;
        private TextView actionTime;

        /**
         * Container for the per-step rows; it is emptied on every bind.
         */
        private LinearLayout auditLayout;
    }
}
