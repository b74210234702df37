/*
 * Shows each record's title, amount, creation time and remaining balance in item_recoard rows. A
 * row tap goes to the base adapter's item listener with its position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.RecoardBean;

import java.util.List;

public class RecoardAdapter extends BaseRecycleAdapter<RecoardBean> {
	public RecoardAdapter(Context mContext, List<RecoardBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		setItemText(holder.getView(R.id.tv_title), datas.get(position).getTitle());
		// The getVirtual and getYu_virtual values go straight into the price and balance fields,
		// with no formatting or currency sign added here.
		setItemText(holder.getView(R.id.tv_price), datas.get(position).getVirtual());
		setItemText(holder.getView(R.id.tv_time), datas.get(position).getCreate_time());
		setItemText(holder.getView(R.id.tv_yu_price), datas.get(position).getYu_virtual());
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
