/*
 * Binds address rows with name, phone, the region followed by the street address, and a checkbox
 * showing whether the entry is marked. The checkbox, delete button, edit button and row tap each
 * pass the row position to a listener set by the host: three through this class's setters and one
 * from BaseRecycleAdapter. Each listener is called without a check, so the host sets all of them
 * before rows can be used.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.callero.youdao.R;
import com.callero.youdao.bean.AddrBean;

import java.util.List;

public class AddrAdapter extends BaseRecycleAdapter<AddrBean> {

    private OnEditClickListener mOnEditClickListener;
    private OnCheckClickListener mOnCheckClickListener;
    private OnDeleteClickListener mOnDeleteClickListener;
    public interface OnEditClickListener {
        void onClick(View v, int position);
    }

    public interface OnCheckClickListener {
        void onClick(CompoundButton buttonView, boolean isChecked, int position);
    }

    public interface OnDeleteClickListener {
        void onClick(View v, int position);
    }

    public void setOnEditClickListener(OnEditClickListener onEditClickListener) {
        mOnEditClickListener = onEditClickListener;
    }

    public void setOnCheckClickListener(OnCheckClickListener onCheckClickListener) {
        mOnCheckClickListener = onCheckClickListener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        mOnDeleteClickListener = onDeleteClickListener;
    }

    public AddrAdapter(Context mContext, List<AddrBean> datas) {
        super(mContext, datas);
    }

    @Override
    protected void bindData(final BaseViewHolder holder, final int position) {
        setItemText(holder.getView(R.id.tv_name), datas.get(position).getName());
        setItemText(holder.getView(R.id.tv_mobile), datas.get(position).getPhone());
        // The two parts are joined with no separator. For example, "Area A" and "Road 1" show as
        // "Area ARoad 1".
        setItemText(holder.getView(R.id.tv_desc), datas.get(position).getShiqu() + datas.get(position).getAddress());
        ((CheckBox) holder.getView(R.id.check_addr)).setOnCheckedChangeListener(null);
        // A check value of 1 means checked, and any other value unchecked.
        if (datas.get(position).getCheck() == 1) {
            ((CheckBox) holder.getView(R.id.check_addr)).setChecked(true);
        } else {
            ((CheckBox) holder.getView(R.id.check_addr)).setChecked(false);
        }
        ((CheckBox) holder.getView(R.id.check_addr)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reports the position captured at bind time together with the new checked state.
                // The adapter itself does not update the bean.
                mOnCheckClickListener.onClick(buttonView, isChecked, position);
            }
        });
        holder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnDeleteClickListener.onClick(v, position);
            }
        });
        holder.getView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnEditClickListener.onClick(v, position);
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(v, position);
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.item_addr;
    }
}
