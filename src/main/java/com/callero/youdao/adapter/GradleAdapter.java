/*
 * Shows GradleBean groups as rows, each with the group name and a nested four-column grid of its
 * items, and keeps one selected item across all groups. Each bind builds a new
 * FullyGridLayoutManager and ItemAdapter for the group's item list. A tap inside a grid resets
 * every item's state to 0, marks the tapped item 1, then rebinds all rows so each ItemAdapter
 * restyles from the new states.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.GradleBean;
import com.callero.youdao.manager.FullyGridLayoutManager;

import java.util.List;

public class GradleAdapter extends BaseRecycleAdapter<GradleBean> {

    public GradleAdapter(Context mContext, List<GradleBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4,//分成4列显示
                GridLayoutManager.VERTICAL, false);//设置显示方式
        ((RecyclerView) holder.getView(R.id.rec_item)).setLayoutManager(manager);//设置布局管理器
        ItemAdapter itemAdapter = new ItemAdapter(mContext, datas.get(position).getItemList());
        ((RecyclerView) holder.getView(R.id.rec_item)).setAdapter(itemAdapter);//设置适配器
        // Example: groups with 3 and 2 items. Tapping item 1 of group 1 sets all five states to 0,
        // sets that one to 1, and notifyDataSetChanged redraws every row, so one item in the whole
        // list is highlighted. position is the outer group index captured at bind time.
        itemAdapter.setOnGradleItemClickListener(new ItemAdapter.OnGradleItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Log.i("----------pos", "" + pos);
                for (int i = 0; i < datas.size(); i++) {
                   for (int j=0;j<datas.get(i).getItemList().size();j++){
                       datas.get(i).getItemList().get(j).setState(0);
                    }
                }
                datas.get(position).getItemList().get(pos).setState(1);
                notifyDataSetChanged();
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gradle;
    }

}
