package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.CollForumBean;

import java.util.List;

/**
 * Binds collected forum posts with an optional logo, a title and a name. A tap goes to the base
 * item listener and a long press to this class's OnLongItemClickListener, set through
 * setOnLongItemClickListener. Both listeners are called directly, so the host sets both.
 */
public class CollForumAdapter extends BaseRecycleAdapter<CollForumBean> {
    protected OnLongItemClickListener mOnLongItemClickListener;

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    public interface OnLongItemClickListener{
        void onClick(View view, int position);
    }

    public CollForumAdapter(Context mContext, List<CollForumBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {

        // A null logo hides the image. The else branch has to make it visible again, because a
        // recycled row may have been hidden by an earlier item.
        if(datas.get(position).getLogo() == null){
            holder.getView(R.id.iv_logo).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.iv_logo).setVisibility(View.VISIBLE);
            Glide.with(mContext).load(datas.get(position).getLogo()).into((ImageView) holder.getView(R.id.iv_logo));

        }
        setItemText(holder.getView(R.id.tv_title), datas.get(position).getTitle());
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getZname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnLongItemClickListener.onClick(v, position);
                // Returning true consumes the long press, so the ordinary click is not delivered
                // as well.
                return true;
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_coll_forum;
    }
}
