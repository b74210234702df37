/*
 * Shows OrderBean entries in item_order rows like OrderAdapter, but takes the image from getImg,
 * has no long-press callback, and defines five types. bindData fills image, name, price with ¥,
 * quantity and order number with x, then sets tv_1 and tv_2 for the type. Row taps go to
 * mOnItemClickListener and button taps to the two listeners, each with the bind-time position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.OrderBean;

import java.util.List;

public class OrderAdapter1 extends BaseRecycleAdapter<OrderBean> {
    protected Ontv1ClickListener mOntv1ClickListener;
    protected Ontv2ClickListener mOntv2ClickListener;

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
     * Fixed at construction and applied to every row; the 0 default is always overwritten by the
     * constructor argument.
     */
    private int type = 0;

    public OrderAdapter1(Context mContext, List<OrderBean> datas, int type) {
        super(mContext, datas);
        this.type = type;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_price), "¥" + datas.get(position).getPrice());
        setItemText(holder.getView(R.id.tv_num), "x" + datas.get(position).getNum());
        setItemText(holder.getView(R.id.tv_ordersn), "x" + datas.get(position).getOrder_sn());
        // Type 1 shows 取消订单 (cancel order) and 马上支付 (pay now). Types 2, 3 and 4 hide tv_1 and
        // label tv_2 提醒发货 (remind to ship), 确认收货 (confirm receipt) and 马上评价 (review now). Type 5
        // hides both. Any other value changes no label or visibility.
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
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        // Listeners are set for both buttons on every bind; a GONE button gets no touches, so with
        // type 5 only row taps reach the caller.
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
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_order;
    }

}
