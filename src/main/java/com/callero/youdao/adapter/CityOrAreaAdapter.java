package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.CityMsgBean;

import java.util.List;

/**
 * Shows each CityMsgBean's city name in a single-text row and passes the tapped row's position to
 * the item click listener from BaseRecycleAdapter.
 */
public class CityOrAreaAdapter extends BaseRecycleAdapter<CityMsgBean> {

    public CityOrAreaAdapter(Context mContext, List<CityMsgBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getCityName());
        // The click listener is replaced on every bind, so a recycled row reports the position it
        // was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_text;
    }
}
