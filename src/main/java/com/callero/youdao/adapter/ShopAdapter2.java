/*
 * Shows ShopBean goods in item_shop_3 rows: a Glide-loaded image, the name, the price and the
 * getApply count. A row tap is forwarded with its position to the base adapter's item listener.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.ShopBean;

import java.util.List;

public class ShopAdapter2 extends BaseRecycleAdapter<ShopBean> {
	public ShopAdapter2(Context mContext, List<ShopBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		Glide.with(mContext).load(datas.get(position).getImage()).into((ImageView) holder.getView(R.id.iv_logo));
		setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
		// Unlike ShopAdapter, no currency sign is added; the price is shown exactly as the bean
		// returns it.
		setItemText(holder.getView(R.id.tv_price), datas.get(position).getPrice());
		setItemText(holder.getView(R.id.tv_num), datas.get(position).getApply() + "");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnItemClickListener.onClick(view, position);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_shop_3;
	}
}
