/*
 * Backs the horizontal bidding strip on the home screen with one card per CommonBean: the poster's
 * avatar loaded by uid, the title, the reward with a currency suffix, the type and the class name.
 * Tapping a card opens the task view for its tid. Entries whose tid is null or "0" are drawn blank
 * and do nothing when tapped.
 */
package com.telsalia.fish.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Jump;
import com.telsalia.fish.bean.CommonBean;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterBidding extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the bidding entries; stays an empty list when null is supplied.
     */
    private List<CommonBean> sliderData = new ArrayList<>();

    private final Context mContext;

    public HomeAdapterBidding(Context mContext, List<CommonBean> data) {
        this.mContext = mContext;
        if (data != null) {
            this.sliderData = data;
        }
    }

    /**
     * Unlike the constructor, this always notifies, so passing null just rebinds the current list.
     */
    public void updateRecycler(List<CommonBean> data) {
        if (data != null) {
            this.sliderData = data;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return sliderData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the parent applies none of the item root's layout
        // attributes.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_home_bidding, null ,false);
        return new ItemBiddingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ItemBiddingViewHolder) holder).setData(position);
    }

    private class ItemBiddingViewHolder extends RecyclerView.ViewHolder {

        private final TextView reward;
        private final TextView type;
        private final TextView title;
        private final TextView platform;
        private final FrameLayout taskBox;
        private final RoundedImageView avatar;

        private ItemBiddingViewHolder(View view) {
            super(view);
            this.avatar = view.findViewById(R.id.avatar);
            this.taskBox = view.findViewById(R.id.taskBox);
            this.platform = view.findViewById(R.id.platform);
            this.type = view.findViewById(R.id.type);
            this.title = view.findViewById(R.id.title);
            this.reward = view.findViewById(R.id.reward);
        }

        public void setData(final int mPosition) {
            // Entries with a null tid or a tid of "0" are shown blank: empty text, the placeholder
            // avatar and no click listener.
            if (sliderData.get(mPosition).getTid() == null || sliderData.get(mPosition).getTid().equals("0")) {
                // Cancels any avatar load still pending on this recycled view, so a late image
                // cannot replace the placeholder.
                Picasso.with(mContext).cancelRequest(avatar);
                avatar.setImageResource(R.drawable.empty_avatar);
                title.setText("");
                reward.setText("");
                type.setText("");
                platform.setText("");
                taskBox.setOnClickListener(null);
                return;
            }
            // The uid is appended to the avatar URL unchanged; the placeholder shows until the
            // image arrives.
            Picasso.with(mContext)
                    .load("https://www.fishapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + sliderData.get(mPosition).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            title.setText(sliderData.get(mPosition).getTitle());
            // For example, a reward of "5" is shown as "5元".
            reward.setText(sliderData.get(mPosition).getReward() + "元");
            type.setText(sliderData.get(mPosition).getType());
            platform.setText(sliderData.get(mPosition).getClassName());
            // The listener reads the tid again at click time from the position bound here.
            taskBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jump.taskView(mContext, sliderData.get(mPosition).getTid());
                }
            });
        }
    }
}
