/*
 * Generic RecyclerView adapter: subclasses supply a layout id and fill each row in bindData.
 * onCreateViewHolder inflates that layout into a BaseViewHolder. The holder caches child lookups
 * by id, so binding a recycled row again skips findViewById. The item count follows the shared
 * list and is zero when the list is null. Click wiring is left to subclasses, which read
 * mOnItemClickListener.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the list adapters: each row is the subclass's layout, filled by bindData.
 * datas is the caller's own list, so the caller changes it and calls notifyDataSetChanged().
 */
public abstract class BaseRecycleAdapter<T> extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    protected Context mContext;
    protected List<T> datas;
    protected OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    public BaseRecycleAdapter(Context mContext, List<T> datas) {
        this.mContext = mContext;
        this.datas = datas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // parent is passed so the row root's layout params apply. attachToRoot is false because
        // RecyclerView adds the view itself.
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        bindData(holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter can be built before its data exists.
        return datas == null ? 0 : datas.size();
    }

    protected abstract void bindData(BaseViewHolder holder, int position);

    public abstract int getLayoutId();

    /**
     * view must be a TextView, or the cast throws ClassCastException.
     */
    protected void setItemText(View view, String text) {
        ((TextView) view).setText(text);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * One cache per holder, keyed by view id, which lasts as long as the holder is reused.
         */
        private final SparseArray<View> views = new SparseArray<>();

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public View getView(@IdRes int id) {
            View view = views.get(id);
            // An id not present in the row is searched again on each call, because the cache
            // stores its null result, and a null reads the same as a missing entry.
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }
    }
}
