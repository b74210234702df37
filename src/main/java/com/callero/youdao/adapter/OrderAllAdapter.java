/*
 * Binds one order per row: its order number, action buttons picked by the list-wide type fixed at
 * construction, and a nested vertical list of the order's goods built with ItemOrderAdapter. Every
 * event a row raises reaches a caller-supplied callback with the order's position in datas. Row
 * taps go to the base item listener, tv_1 and tv_2 taps to their own listeners, taps on a goods
 * row to the tv3 listener, and long presses on the row or a goods row to the long-press listener.
 * Callbacks are read only when an event fires, so the setters must run before users can interact.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.AllBean;

import java.util.List;

public class OrderAllAdapter extends BaseRecycleAdapter<AllBean> {
    /**
     * Set once in the constructor, so every row bound by this adapter gets the same button set.
     */
    private int type;//1待付款 2待发货 3待收货 4待评价 5已完成

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    protected OnLongItemClickListener mOnLongItemClickListener;

    public void setOntv1ClickListener(Ontv1ClickListener ontv1ClickListener) {
        mOntv1ClickListener = ontv1ClickListener;
    }

    public void setOntv2ClickListener(Ontv2ClickListener ontv2ClickListener) {
        mOntv2ClickListener = ontv2ClickListener;
    }

    public void setOntv3ClickListener(Ontv3ClickListener ontv3ClickListener) {
        mOntv3ClickListener = ontv3ClickListener;
    }

    protected Ontv1ClickListener mOntv1ClickListener;
    protected Ontv2ClickListener mOntv2ClickListener;
    protected Ontv3ClickListener mOntv3ClickListener;

    /**
     * type picks which action buttons rows show; a value outside 1 to 5 leaves tv_1 and tv_2 as
     * the layout defines them.
     */
    public OrderAllAdapter(Context mContext, List<AllBean> datas, int type) {
        super(mContext, datas);
        this.type = type;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_ordersn), datas.get(position).getOrder_sn());
        // Type 1 labels both buttons (cancel order, pay now). Types 2 to 4 hide tv_1 and relabel
        // tv_2 (remind shipment, confirm receipt, review now). Type 5 hides both. Because type
        // never changes, a recycled row never has to make a hidden button visible again.
        if (type == 1) {
            setItemText(holder.getView(R.id.tv_1), "取消订单");
            setItemText(holder.getView(R.id.tv_2), "马上支付");
        } else if (type == 2) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            setItemText(holder.getView(R.id.tv_2), "提醒发货");
        } else if (type == 3) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            setItemText(holder.getView(R.id.tv_2), "确认收货");
        } else if (type == 4) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            setItemText(holder.getView(R.id.tv_2), "马上评价");
        } else if (type == 5) {
            holder.getView(R.id.tv_1).setVisibility(View.GONE);
            holder.getView(R.id.tv_2).setVisibility(View.GONE);
        }
        // Nested scrolling is turned off on the inner goods list so that scroll gestures move the
        // outer order list.
        LinearLayoutManager linear = new LinearLayoutManager(mContext);
        ((RecyclerView) holder.getView(R.id.rec_all)).setNestedScrollingEnabled(false);
        ((RecyclerView) holder.getView(R.id.rec_all)).setLayoutManager(linear);
        // A new inner adapter is built from this order's goods on every bind, replacing whatever
        // the recycled row held before.
        ItemOrderAdapter itemOrderAdapter = new ItemOrderAdapter(mContext, datas.get(position).getList());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(view, position);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(view, position);
            }
        });
        // The goods index po is dropped and the outer position is sent instead, so the handler
        // gets the whole order rather than one item.
        itemOrderAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(View v, int po) {
                mOntv3ClickListener.onClick(v, position);
            }
        });
        ((RecyclerView) holder.getView(R.id.rec_all)).setAdapter(itemOrderAdapter);
        holder.getView(R.id.tv_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOntv1ClickListener.onClick(view, position);
            }
        });
        holder.getView(R.id.tv_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOntv2ClickListener.onClick(view, position);
            }
        });
        // Returning true marks the long press as consumed, so no ordinary click is delivered after
        // it.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mOnLongItemClickListener.onClick(view, position);
                return true;
            }
        });
        // Like the tap forward above, this passes the order's position, not the goods index.
        itemOrderAdapter.setOnLongItemClickListener(new ItemOrderAdapter.OnLongItemClickListener() {
            @Override
            public void onClick(View v, int po) {
                mOnLongItemClickListener.onClick(v, position);
            }
        });

    }

    /**
     * item_all must contain tv_ordersn, tv_1, tv_2 and rec_all, since bindData looks up each of
     * these ids.
     */
    @Override
    public int getLayoutId() {
        return R.layout.item_all;
    }

    /**
     * All four callback interfaces share one signature: the view that raised the event and the
     * order's position.
     */
    public interface Ontv1ClickListener {
        void onClick(View v, int position);
    }

    public interface Ontv2ClickListener {
        void onClick(View v, int position);
    }

    public interface OnLongItemClickListener {
        void onClick(View v, int position);
    }

    public interface Ontv3ClickListener {
        void onClick(View v, int position);
    }
}
