package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.ShopBean;

import java.util.List;

/**
 * Binds collected shop or video items with a name, a price shown after a yuan sign, and an image.
 * type picks the layout and the image getter for the whole adapter. A tap goes to the base
 * listener and a long press to this class's own listener.
 */
public class CollShopAdapter extends BaseRecycleAdapter<ShopBean> {
    protected OnLongItemClickListener mOnLongItemClickListener;

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    public interface OnLongItemClickListener{
        void onClick(View view, int position);
    }
    /**
     * Fixed at construction. Both bindData and getLayoutId read it, so every row uses the same
     * layout and image field.
     */
    private int type;
    public CollShopAdapter(Context mContext, List<ShopBean> datas,int type) {
        super(mContext, datas);
        this.type = type;
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());

        // The two branches set the same price text and differ only in the image getter: getImg for
        // type 1, getImage otherwise.
        if(type == 1){//商城
            setItemText(holder.getView(R.id.tv_price), "¥"+datas.get(position).getPrice());
            Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
        }else {
            setItemText(holder.getView(R.id.tv_price), "¥"+datas.get(position).getPrice());
            Glide.with(mContext).load(datas.get(position).getImage()).into((ImageView) holder.getView(R.id.iv_logo));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnLongItemClickListener.onClick(v, position);
                return true;
            }
        });
    }


    @Override
    public int getLayoutId() {
        // A single layout serves every row: item_shop for type 1, and item_vedio for any other
        // value.
        return type == 1 ? R.layout.item_shop : R.layout.item_vedio;
    }
}
