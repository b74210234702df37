/*
 * Shows the goods of an AllBean order as item_order_shop rows: image via Glide, name, price
 * prefixed with ¥ and quantity prefixed with x, so price 9.9 and num 2 give "¥9.9" and "x2". Short
 * taps go to mOnItemClickListener and long presses to OnLongItemClickListener, each with the
 * position captured at bind time.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.AllBean;

import java.util.List;

public class ItemOrderAdapter extends BaseRecycleAdapter<AllBean.ListBean> {
    protected OnLongItemClickListener mOnLongItemClickListener;

    public ItemOrderAdapter(Context mContext, List<AllBean.ListBean> datas) {
        super(mContext, datas);
    }
    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener= onLongItemClickListener;
    }
    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_price), "¥" + datas.get(position).getPrice());
        setItemText(holder.getView(R.id.tv_num), "x" + datas.get(position).getNum());
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View v) {
                mOnLongItemClickListener.onClick(v, position);
                // Returning true marks the long press as handled, so no ordinary click follows it
                // on the same touch.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order_shop;
    }
    /**
     * Separate from the same-shaped interfaces in InfoAdapter and OrderAdapter, so callers must
     * implement this nested type specifically.
     */
    public interface OnLongItemClickListener {
        void onClick(View view, int position);
    }
}
