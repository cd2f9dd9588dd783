/*
 * Loads the "pic" mode list once and shows it in a grid. After the view exists, getData posts
 * mode=pic to the list endpoint, and on success the response is parsed into BrowseData. The first
 * successful response builds the adapter and adds a tinted footer that the grid shows as its empty
 * view. Failures are shown through NetError. There is no paging and no refresh.
 */
package com.telsalia.fish.activity.browse;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.telsalia.fish.R;
import com.telsalia.fish.base.Function;
import com.telsalia.fish.base.NetError;
import com.telsalia.fish.base.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseFragmentPic extends Fragment {

    private Context mContext;

    private BrowseAdapterPic browseAdapterPic;
    private GridView browseGrid;
    /**
     * Starts as an empty list and is replaced by each successful response's data. Only the list
     * present when the adapter is first built is handed to it.
     */
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent. The grid is looked up here so that the later network callback
        // can reach it.
        View view = View.inflate(mContext, R.layout.fragment_browse_pic,null);

        browseGrid = (GridView) view.findViewById(R.id.browseGridPic);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is sent only after the view exists because onSuccess writes to browseGrid
        // and its parent.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();
        map.put("mode","pic");
        // The call has no page parameter, so the whole "pic" list comes back in one response.
        // Nothing here checks the response code before reading the data.
        NetUtils.post("https://www.browse-api.example/plugin.php?id=yz_browse:index&ac=list", map, new NetUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }

            @Override
            public void onFailure(int status) {
                NetError.showError(mContext, status);
            }

            @Override
            public void onSuccess(String json) {
                browseData = JSON.parseObject(json, BrowseData.class).getData();
                // The grid setup runs only while no adapter exists. A later success on the same
                // fragment instance only reassigns the browseData field and leaves the grid as it
                // is.
                if (browseAdapterPic == null) {
                    browseAdapterPic = new BrowseAdapterPic(mContext, browseData);
                    View footer = View.inflate(mContext, R.layout.common_empty, null);
                    LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    // Four dp converted to pixels give left, right and bottom margins for the
                    // footer, with no top margin.
                    int dp = Function.dpToPx(mContext, 4.0f);
                    params.setMargins(dp,0,dp,dp);
                    footer.setBackgroundColor(Color.rgb(200,242,255));
                    ((ViewGroup)browseGrid.getParent()).addView(footer, params);
                    // The footer is added to the grid's parent because an AdapterView does not
                    // accept child views. Once it is the empty view, the GridView shows either
                    // itself or the footer, depending on whether the adapter has items.
                    browseGrid.setEmptyView(footer);
                    browseGrid.setAdapter(browseAdapterPic);
                }
            }
        });
    }
}
