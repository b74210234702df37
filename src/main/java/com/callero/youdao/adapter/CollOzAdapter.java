package com.callero.youdao.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.callero.youdao.bean.OzBean;

import java.util.List;

/**
 * Binds collected entries with a verified badge, logo, school name, popularity, distance and star
 * rating, and a phone icon that opens the dialer. A tap goes to the base item listener and a long
 * press to this class's own listener. The host sets both before use.
 */
public class CollOzAdapter extends BaseRecycleAdapter<OzBean> {
    protected OnLongItemClickListener mOnLongItemClickListener;

    public void setOnLongItemClickListener(OnLongItemClickListener onLongItemClickListener) {
        mOnLongItemClickListener = onLongItemClickListener;
    }

    public interface OnLongItemClickListener{
        void onClick(View view, int position);
    }

    public CollOzAdapter(Context mContext, List<OzBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(BaseViewHolder holder, final int position) {
        // Only the exact string "1" shows the badge. Calling equals on the literal means a null
        // value simply hides it.
        if("1".equals(datas.get(position).getRenzheng())){
            holder.getView(R.id.iv_renzheng).setVisibility(View.VISIBLE);
        }else {
            holder.getView(R.id.iv_renzheng).setVisibility(View.GONE);
        }

        Glide.with(mContext).load(datas.get(position).getLogo()).into((ImageView) holder.getView(R.id.iv_logo));
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getSchool_name());
        setItemText(holder.getView(R.id.tv_hot_num), "人气："+ datas.get(position).getHot());
        // For example, li "3.5" shows the distance label followed by "3.5km". The value is printed
        // as given, with no rounding.
        setItemText(holder.getView(R.id.tv_dis), "距离："+datas.get(position).getLi() + "km");
        ((RatingBar)holder.getView(R.id.rat)).setRating(Float.parseFloat(datas.get(position).getPingf()));
        holder.getView(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diallPhone(datas.get(position).getPhone());
            }
        });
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
                return true;
            }
        });
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and places no call. The activity is
     * started from the adapter's context.
     */
    public void diallPhone(String phoneNum){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:"+phoneNum);
        intent.setData(data);
        mContext.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_oz;
    }
}
