package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;

import java.util.List;

/**
 * Rows of a filter drop-down (city, category, sort order): one text per row; taps go to the
 * inherited OnItemClickListener.
 */
public class CitySpinnerAdapter extends BaseRecycleAdapter<String> {

    public CitySpinnerAdapter(List<String> datas, Context mContext) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(v, position);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_spinner;
    }
}
