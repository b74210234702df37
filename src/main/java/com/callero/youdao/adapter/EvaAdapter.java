package com.callero.youdao.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.EvaBean;

import java.util.List;

/**
 * Binds review rows with an avatar loaded through Glide, a name, a message, a time and a star
 * rating. No click listener is attached here, so tapping a review row does nothing in this
 * adapter.
 */
public class EvaAdapter extends BaseRecycleAdapter<EvaBean> {

    public EvaAdapter(Context mContext, List<EvaBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position) {
        // Glide ties the load to this ImageView, so a recycled row receives the new avatar rather
        // than a stale one.
        Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_tou));
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_desc), datas.get(position).getMsg());
        setItemText(holder.getView(R.id.tv_time), datas.get(position).getTime());

        ((RatingBar)holder.getView(R.id.rb)).setRating(datas.get(position).getRat());
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_eva;
    }
}
