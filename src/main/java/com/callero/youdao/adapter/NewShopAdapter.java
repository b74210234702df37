/*
 * Binds ShopAllBean.NewBean entries into item_shop1 cells, loading the image with Glide and
 * showing name and price. Cell taps go to mOnItemClickListener with the bind-time position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.ShopAllBean;

import java.util.List;

public class NewShopAdapter extends BaseRecycleAdapter<ShopAllBean.NewBean> {
    public NewShopAdapter(Context mContext, List<ShopAllBean.NewBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        // The price is shown as the bean holds it, with no ¥ prefix, unlike the order adapters.
        setItemText(holder.getView(R.id.tv_price), datas.get(position).getPrice());
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_shop1;
    }

}
