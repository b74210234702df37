/*
 * Renders GradleBean groups as item_gradle rows, each with its name and a four-column grid of
 * items built by ItemAdapter. A tap on a grid cell is forwarded through OnItemGradeClickListener
 * with the group index and the cell index. A tap on the whole row goes to mOnItemClickListener.
 * Item states are not touched, so any change in cell styling depends on the listener updating the
 * beans and refreshing the adapter.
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

public class GradleAdapter2 extends BaseRecycleAdapter<GradleBean> {
    protected OnItemGradeClickListener mOnItemGradeClickListener;

    public interface OnItemGradeClickListener {
        /**
         * p is the group row captured at bind time and pos the cell inside that group; e.g. p=0,
         * pos=3 is the fourth cell of the first group.
         */
        void onClick(View view, int p, int pos);

    }

    public void setOnItemGradeClickListener(OnItemGradeClickListener onItemGradeClickListener) {
        this.mOnItemGradeClickListener = onItemGradeClickListener;
    }

    public GradleAdapter2(Context mContext, List<GradleBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        // Layout manager and inner adapter are recreated on each bind, so a recycled row never
        // keeps the grid of the group it showed before.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(mContext, 4,//分成4列显示
                GridLayoutManager.VERTICAL, false);//设置显示方式
        ((RecyclerView) holder.getView(R.id.rec_item)).setLayoutManager(manager);//设置布局管理器
        ItemAdapter itemAdapter = new ItemAdapter(mContext, datas.get(position).getItemList());
        ((RecyclerView) holder.getView(R.id.rec_item)).setAdapter(itemAdapter);//设置适配器
        itemAdapter.setOnGradleItemClickListener(new ItemAdapter.OnGradleItemClickListener() {
            @Override
            public void onClick(View view, int pos) {
                Log.i("----------pos", "" + pos);
                // Pairs the inner cell index with this row's position, since ItemAdapter alone
                // knows only the index inside its own list.
                mOnItemGradeClickListener.onClick(view, position, pos);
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
