package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.ClassBean;

import java.util.List;

/**
 * Lists ClassBean entries as title and time rows. A row tap is forwarded with its position to the
 * base adapter's item click listener.
 */
public class ClassAdapter extends BaseRecycleAdapter<ClassBean> {

    public ClassAdapter(Context mContext, List<ClassBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getTiitle());
        setItemText(holder.getView(R.id.tv_time), datas.get(position).getTime());

        // The listener is set anew on each bind, so recycled rows report the position they
        // currently show rather than an earlier one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_class;
    }
}
