/*
 * Shows videos in item_vedio_one rows: a cover image, the buyer count followed by a "people
 * bought" suffix, the name and the price after a yuan sign. A row tap goes to the item listener
 * with its position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.VideoBean;

import java.util.List;

public class VideoAdapter extends BaseRecycleAdapter<VideoBean> {
	public VideoAdapter(Context mContext, List<VideoBean> datas) {
		super(mContext, datas);
	}

	@Override
	protected void bindData(BaseViewHolder holder, final int position) {
		// getImage returns a path relative to a fixed image host, so the host is prepended before
		// Glide loads it into iv_logo.
		Glide.with(mContext).load("http://img.server.example/" + datas.get(position).getImage()).into((ImageView) holder.getView(R.id.iv_logo));
		setItemText(holder.getView(R.id.tv_pay_num), datas.get(position).getApply() + "人购买");
		setItemText(holder.getView(R.id.tv_title), datas.get(position).getName());
		setItemText(holder.getView(R.id.tv_state), "¥" + datas.get(position).getPrice());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mOnItemClickListener.onClick(view, position);
			}
		});
	}

	@Override
	public int getLayoutId() {
		return R.layout.item_vedio_one;
	}
}
