/*
 * Lists OrderBean entries in item_order rows whose two action buttons depend on the type fixed at
 * construction. bindData fills the image, the name, the price prefixed with ¥, the quantity and
 * order number prefixed with x, then labels or hides tv_1 and tv_2 for that type. Taps go four
 * ways: row click to mOnItemClickListener, tv_1 and tv_2 to their own listeners, and long press to
 * OnLongItemClickListener. Each receives the position captured when the row was bound, and the
 * caller knows the type, so it decides what each button means.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.OrderBean;

import java.util.List;

public class OrderAdapter extends BaseRecycleAdapter<OrderBean> {
    /**
     * Receives taps on tv_1 and tv_2. Only the view and position are passed, so the meaning of the
     * button comes from the type the caller chose.
     */
    protected Ontv1ClickListener mOntv1ClickListener;
    protected Ontv2ClickListener mOntv2ClickListener;
    protected OnLongItemClickListener mOnLongItemClickListener;

    public interface Ontv1ClickListener {
        void onClick(View view, int position);
    }

    public interface Ontv2ClickListener {
        void onClick(View view, int position);
    }

    public void setOntv1ClickListener(Ontv1ClickListener onTvClickListener) {
        this.mOntv1ClickListener = onTvClickListener;
    }

    public void setOntv2ClickListener(Ontv2ClickListener onTv2ClickListener) {
        this.mOntv2ClickListener = onTv2ClickListener;
    }

    /**
     * Selects the button set for every row. The 0 default is replaced by the constructor, and
     * nothing here changes it afterwards, so a different set needs a new adapter.
     */
    private int type = 0;

    public OrderAdapter(Context mContext, List<OrderBean> datas, int type) {
        super(mContext, datas);
        this.type = type;
    }

    public interface OnLongItemClickListener {
        void onClick(View view, int position);
    }

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        Glide.with(mContext).load(datas.get(position).getImage()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_price), "¥" + datas.get(position).getPrice());
        setItemText(holder.getView(R.id.tv_num), "x" + datas.get(position).getNum());
        setItemText(holder.getView(R.id.tv_ordersn), "x" + datas.get(position).getOrder_sn());
        // Type 1 labels the buttons 取消订单 (cancel order) and 马上支付 (pay now). Types 2 and 3 hide
        // tv_1 and label tv_2 马上评价 (review now). Any other value, e.g. 0 or 4, hides both buttons.
        if (type == 1) {
            setItemText(holder.getView(R.id.tv_1), "取消订单");
            setItemText(holder.getView(R.id.tv_2), "马上支付");
        } else if (type == 2) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            setItemText(holder.getView(R.id.tv_2), "马上评价");
        } else if (type == 3) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            setItemText(holder.getView(R.id.tv_2), "马上评价");
        } else {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            holder.getView(R.id.tv_2).setVisibility(View.GONE);
        }
         holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        // Button listeners are attached whatever the type; a GONE button receives no touches, so
        // in the hide-both case only row taps and long presses reach the caller.
        holder.getView(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOntv1ClickListener.onClick(v, position);
            }
        });
        holder.getView(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOntv2ClickListener.onClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnLongItemClickListener.onClick(v, position);
                // Returning true consumes the long press, so the row's normal click listener is
                // not also fired for it.
                return true;
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order;
    }

}
