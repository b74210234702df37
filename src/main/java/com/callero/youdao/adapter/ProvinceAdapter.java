/*
 * Lists provinces by short name in item_text rows and sends a row tap, with its position, to the
 * item listener held by the base adapter.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;

import com.callero.youdao.R;
import com.callero.youdao.bean.ProvinceBean;

import java.util.List;

public class ProvinceAdapter extends BaseRecycleAdapter<ProvinceBean> {
	public ProvinceAdapter(Context mContext, List<ProvinceBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		setItemText(holder.getView(R.id.tv_name), datas.get(position).getShortName());
		// position is captured when the row is bound, so a tap reports the index the row had at
		// its last bind.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnItemClickListener.onClick(view, position);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_text;
	}
}
