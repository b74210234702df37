/*
 * Binds ForumBean records into item_forum rows: bindData reads the entry at position, shows or
 * hides the logo, fills title, reading count, school name and creation time, and passes row taps
 * to mOnItemClickListener with that position.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.ForumBean;

import java.util.List;

public class ForumAdapter extends BaseRecycleAdapter<ForumBean> {

    public ForumAdapter(Context mContext, List<ForumBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        // A null logo hides the image. The else branch sets it VISIBLE again, so a reused row that
        // last held a logo-less entry shows its image. Glide loads the URL into the view
        // asynchronously.
        if (datas.get(position).getLogo()==null){
            holder.getView(R.id.iv_logo).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.iv_logo).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(datas.get(position).getLogo()).into((ImageView) holder.getView(R.id.iv_logo));
        }
        setItemText(holder.getView(R.id.tv_title),datas.get(position).getTitle());
        // The count is joined to the 阅读 (reads) label, e.g. 120 becomes "120阅读".
        setItemText(holder.getView(R.id.tv_num),datas.get(position).getReading_quantity()+"阅读");
        setItemText(holder.getView(R.id.tv_name),datas.get(position).getSchool_name());
        setItemText(holder.getView(R.id.tv_time),datas.get(position).getCreate_time());
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_forum;
    }

}
