/*
 * Shows the hot goods from ShopAllBean in item_shop2 rows: a Glide-loaded image, the name, the
 * price after a yuan sign and the sold count. A row tap goes to the item listener with its
 * position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.ShopAllBean;

import java.util.List;

public class ShopAdapter extends BaseRecycleAdapter<ShopAllBean.HotBean> {
	public ShopAdapter(Context mContext, List<ShopAllBean.HotBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		Glide.with(mContext).load(datas.get(position).getImg()).into((ImageView) holder.getView(R.id.iv_logo));
		setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
		setItemText(holder.getView(R.id.tv_price), "¥" + datas.get(position).getPrice());
		// Concatenating an empty string turns the sold count into a String before it reaches
		// setItemText.
		setItemText(holder.getView(R.id.tv_num), datas.get(position).getSold() + "");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnItemClickListener.onClick(view, position);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_shop2;
	}
}
