/*
 * Binds InfoBean title and content into item_info rows. Short taps go to mOnItemClickListener and
 * long presses to this class's OnLongItemClickListener, both with the row position captured at
 * bind time.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.InfoBean;

import java.util.List;

public class InfoAdapter extends BaseRecycleAdapter<InfoBean> {
    protected   OnLongItemClickListener mOnLongItemClickListener;
    /**
     * Declared separately from the identically shaped interfaces in ItemOrderAdapter and
     * OrderAdapter, so a listener must implement this one to be passed to
     * setOnLongItemClickListener.
     */
    public interface OnLongItemClickListener {
        void onClick(View view, int position);
    }
    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }
    public InfoAdapter(Context mContext, List<InfoBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_title),datas.get(position).getTitle());
        setItemText(holder.getView(R.id.tv_info),datas.get(position).getContent());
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
                // Returning true consumes the long press, so Android does not also deliver a
                // normal click for the same touch.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_info;
    }

}
