/*
 * Fills the shared item_recoard layout with wallet entries: title, price, type and creation time.
 * A row tap is forwarded to the base item listener with its position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.WalletDetailBean;

import java.util.List;

public class WalletDetailAdapter extends BaseRecycleAdapter<WalletDetailBean> {
	public WalletDetailAdapter(Context mContext, List<WalletDetailBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		setItemText(holder.getView(R.id.tv_title), datas.get(position).getTitle());
		setItemText(holder.getView(R.id.tv_price), datas.get(position).getPrice() + "");
		// Despite the shared layout, the fields are placed differently from RecoardAdapter: the
		// type goes into tv_time and the creation time into tv_yu_price.
		setItemText(holder.getView(R.id.tv_time), datas.get(position).getType());
		setItemText(holder.getView(R.id.tv_yu_price), datas.get(position).getCreate_time());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnItemClickListener.onClick(view, position);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_recoard;
	}
}
