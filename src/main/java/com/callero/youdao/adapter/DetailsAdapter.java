package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.DetailBean;

import java.util.List;

/**
 * Binds detail rows with name, status and creation time, and passes a tapped row's position to the
 * base adapter's item click listener.
 */
public class DetailsAdapter extends BaseRecycleAdapter<DetailBean> {

    public DetailsAdapter(Context mContext, List<DetailBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        // Concatenating with an empty string turns the status into text, so a status of 2 is shown
        // as "2".
        setItemText(holder.getView(R.id.tv_info), datas.get(position).getStatus()+"");
        setItemText(holder.getView(R.id.tv_time), datas.get(position).getCreate_time());

        // Re-set on every bind, so recycled rows report their current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_detail;
    }
}
