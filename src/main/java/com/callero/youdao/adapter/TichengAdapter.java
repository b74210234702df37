/*
 * Fills the shared item_recoard layout with TichengBean rows. The type goes in the title field,
 * then the price, the creation time, and getY_price in the balance field. A row tap goes to the
 * item listener with its position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.TichengBean;

import java.util.List;

public class TichengAdapter extends BaseRecycleAdapter<TichengBean> {
	public TichengAdapter(Context mContext, List<TichengBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		// The type text fills tv_title because this bean is shown without a separate title.
		setItemText(holder.getView(R.id.tv_title), datas.get(position).getType());
		setItemText(holder.getView(R.id.tv_price), datas.get(position).getPrice());
		setItemText(holder.getView(R.id.tv_time), datas.get(position).getCreate_time());
		setItemText(holder.getView(R.id.tv_yu_price), datas.get(position).getY_price());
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
