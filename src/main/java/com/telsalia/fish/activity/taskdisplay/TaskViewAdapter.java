/*
 * Lays out a task as a list. Row 0 is the task header, and step i of the task's step list sits at
 * row i+1. Row types are 0 for the header, 2 for "collectInfo" text steps and 1 for any other
 * step. Edit mode requires mode "submit" and a TaskSubmitActivity context. In edit mode, text
 * changes go to saveEditText and the pick button to choosePicDialog, both keyed by step index.
 * updateRecyclerItem lets the activity swap the steps and redraw one row.
 */
package com.telsalia.fish.activity.taskdisplay;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telsalia.fish.R;
import com.telsalia.fish.base.ImageTools;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.union.TaskListData;
import com.telsalia.fish.union.TaskStepData;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务详情列表：第0项为任务信息，其后为任务步骤
 * mode：view 只看示例；submit 带提交内容（上下文为TaskSubmitActivity时可填写）
 */
public class TaskViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final String mode;
    /**
     * Fixed at construction. The text watcher is attached and the pick button shown only when this
     * is true, so those paths reach TaskSubmitActivity only in edit mode.
     */
    private final boolean edit;
    /**
     * True while onBindViewHolder writes stored text into an EditText. This keeps the watcher from
     * sending that programmatic change back as a user edit.
     */
    private boolean binding;
    private TaskListData.ListBean taskData;

    public TaskViewAdapter(Context context, TaskListData.ListBean data, String mode) {
        this.mContext = context;
        this.mode = mode;
        this.taskData = data;
        this.edit = mode.equals("submit") && context instanceof TaskSubmitActivity;
    }

    public void updateRecycler(TaskListData.ListBean data) {
        this.taskData = data;
        notifyDataSetChanged();
    }

    /**
     * Takes a step index and adds one for the header, so step 0 redraws row 1. taskData must
     * already be set.
     */
    public void updateRecyclerItem(int position, List<TaskStepData> stepList) {
        taskData.setStepList(stepList);
        notifyItemChanged(position + 1);
    }

    /**
     * Returns an empty list instead of null, so counting and type lookups work before steps
     * arrive.
     */
    private List<TaskStepData> getSteps() {
        if (taskData == null || taskData.getStepList() == null) {
            return new ArrayList<>();
        }
        return taskData.getStepList();
    }

    @Override
    public int getItemCount() {
        // No rows without a task. A task with 3 steps gives 4 rows.
        return taskData == null ? 0 : getSteps().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        // Rows after the header map to step position-1. For example, row 3 reads step 2.
        return "collectInfo".equals(getSteps().get(position - 1).getStep_type()) ? 2 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 uses the picture-submit layout, type 2 the text-info layout, and type 0 the
        // header layout.
        int layout = viewType == 0 ? R.layout.item_task_view : viewType == 1 ? R.layout.item_task_step_pic_submit : R.layout.item_task_step_info;
        View view = LayoutInflater.from(mContext).inflate(layout, parent, false);
        final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        // The watcher is attached once per holder. It reads the holder's current position when
        // text changes, so a recycled holder reports the step it now shows.
        if (viewType == 2 && edit) {
            ((EditText) view.findViewById(R.id.collectInfo)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int position = holder.getAdapterPosition();
                    // Skips the header and a negative position, such as a holder that is no longer
                    // bound to the list.
                    if (!binding && position > 0) {
                        ((TaskSubmitActivity) mContext).saveEditText(position - 1, s.toString());
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View view = holder.itemView;
        if (position == 0) {
            ((TextView) view.findViewById(R.id.taskTitle)).setText(taskData.getTitle());
            ((TextView) view.findViewById(R.id.taskInfo)).setText("[" + taskData.getTask_type_name() + "] " + taskData.getTask_platform_name()
                    + "\n赏金：" + taskData.getMember_reward() + "元    剩余：" + taskData.getSurplus_number() + "个");
            return;
        }
        // Captured as final so the pick button's listener reports this row's step index.
        final int i = position - 1;
        final TaskStepData step = getSteps().get(i);
        TextView stepTitle = view.findViewById(R.id.stepTitle);
        ((TextView) view.findViewById(R.id.stepNumber)).setText(String.valueOf(position));
        stepTitle.setText(step.getStep_name());
        if (getItemViewType(position) == 2) {
            EditText collectInfo = view.findViewById(R.id.collectInfo);
            // The flag wraps setText so the watcher ignores this write; binding is reset before
            // the next step runs.
            binding = true;
            collectInfo.setText(step.getStep_text_submit());
            binding = false;
            // The field is always filled with the stored text but can be edited only in edit mode.
            collectInfo.setEnabled(edit);
            return;
        }
        // Among type-1 rows, only "collectPic" steps treat step_text as an image; others append it
        // to the title.
        boolean isPic = "collectPic".equals(step.getStep_type());
        ImageView showPic = view.findViewById(R.id.showPic);
        showPic.setVisibility(View.GONE);
        // For picture steps, step_text is the example image URL, and tapping the image opens it
        // enlarged.
        if (step.getStep_text() != null && !step.getStep_text().isEmpty()) {
            if (isPic) {
                ImageTools.setPicasso(mContext, step.getStep_text(), showPic);
                showPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jump.enlargeImage(mContext, step.getStep_text());
                    }
                });
            } else {
                stepTitle.setText(step.getStep_name() + "\n" + step.getStep_text());
            }
        }
        TextView btnCollect = view.findViewById(R.id.btnCollect);
        // Only editable picture steps show the pick button. The listener is set on every row but
        // cannot fire while the button is gone.
        btnCollect.setVisibility(edit && isPic ? View.VISIBLE : View.GONE);
        btnCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TaskSubmitActivity) mContext).choosePicDialog(i);
            }
        });
        ImageView showCollectPic = view.findViewById(R.id.showCollectPic);
        showCollectPic.setVisibility(View.GONE);
        // The submitted image appears only outside view mode. An image chosen in this session,
        // held as a local URI, wins over a previously submitted URL.
        if (isPic && !mode.equals("view")) {
            if (step.getCollectImageUri() != null) {
                ImageTools.setBitmap(mContext, step.getCollectImageUri(), showCollectPic);
            } else if (step.getStep_text_submit() != null && !step.getStep_text_submit().isEmpty()) {
                ImageTools.setPicasso(mContext, step.getStep_text_submit(), showCollectPic);
            }
        }
    }
}
