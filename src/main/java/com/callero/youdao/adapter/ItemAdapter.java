/*
 * Renders the items of one GradleBean group as grid cells styled by each item's state. A tap
 * reports the cell's index through OnGradleItemClickListener. What a tap does is decided by the
 * adapter that builds this one: GradleAdapter rewrites states and redraws, while GradleAdapter1
 * and GradleAdapter2 forward the tap with the group index added.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.callero.youdao.R;
import com.callero.youdao.bean.GradleBean;

import java.util.List;

public class ItemAdapter extends BaseRecycleAdapter<GradleBean.ItemBean> {
    protected OnGradleItemClickListener mOnGradleItemClickListener;

    public interface OnGradleItemClickListener {
        void onClick(View view, int p);

    }

    public void setOnGradleItemClickListener(OnGradleItemClickListener onGradleItemClickListener) {
        this.mOnGradleItemClickListener = onGradleItemClickListener;
    }

    public ItemAdapter(Context mContext, List<GradleBean.ItemBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        // The grade text goes into rb_item, which is also cast to TextView below for its color.
        setItemText(holder.getView(R.id.rb_item),datas.get(position).getGradle());
        // State 0 draws the gray shape with up_color text, and state 1 the login-shape background
        // with white text. Any other value leaves whatever styling the view already had.
        if (datas.get(position).getState() == 0) {
            holder.getView(R.id.rb_item).setBackgroundResource(R.drawable.btn_gray_shape);
            ((TextView) holder.getView(R.id.rb_item)).setTextColor(mContext.getResources().getColor(R.color.up_color));
        } else if (datas.get(position).getState() == 1) {
            holder.getView(R.id.rb_item).setBackgroundResource(R.drawable.btn_login_shape);
            ((TextView) holder.getView(R.id.rb_item)).setTextColor(mContext.getResources().getColor(R.color.white));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the index within this group's list, not the outer row; the parent
                // adapter adds the group index itself.
                mOnGradleItemClickListener.onClick(view, position);
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_gradle_item;
    }

}
