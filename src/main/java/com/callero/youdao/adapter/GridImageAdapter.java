/*
 * Shows the screen's list of LocalMedia, plus a trailing add cell while the count is below
 * selectMax. The add cell sits at the position equal to the list size, is drawn with AddDrawable
 * and reports to onAddPicClickListener. Picture cells load their image with Glide, and their
 * delete button removes the entry from the shared list and redraws. A cell tap reports the
 * position at click time to OnItemClickListener. setList and setSelectMax do not notify, so the
 * screen refreshes after calling them.
 */
package com.callero.youdao.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.callero.youdao.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the pictures picked for a post, a complaint or a review: each cell shows one picture
 * with a delete button; a trailing "+" cell, shown while fewer than selectMax are picked, asks
 * the screen to open the picker.
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context mContext;
    /** The screen's own list: a deleted picture is removed from it too. */
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * When the list reaches this cap, the add cell disappears.
     */
    private int selectMax = 9;
    private final onAddPicClickListener mOnAddPicClickListener;
    private OnItemClickListener mItemClickListener;

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }

    public GridImageAdapter(Context context, onAddPicClickListener onAddPicClickListener) {
        mContext = context;
        mOnAddPicClickListener = onAddPicClickListener;
    }

    /** Shows {@code list}, kept by reference; call notifyDataSetChanged after changing it. */
    public void setList(List<LocalMedia> list) {
        // A null argument becomes a new empty list, so getItemCount never dereferences null. In
        // that case, deletions reach no list held by the caller.
        this.list = list != null ? list : new ArrayList<LocalMedia>();
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // For example, selectMax 9 with 3 pictures gives 4 cells: positions 0 to 2 are pictures
        // and 3 is the add cell. With 9 pictures there are 9 cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the extra cell can have position equal to the size, because picture positions run
        // from 0 to size minus 1.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Cancels any image load still pending on a recycled holder, so a late picture cannot
            // replace the plus drawable.
            Glide.clear(holder.ivImage);
            holder.ivImage.setImageDrawable(new AddDrawable());
            holder.ivDel.setVisibility(View.GONE);
            // Clears a delete listener left over from when this holder showed a picture.
            holder.ivDel.setOnClickListener(null);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnAddPicClickListener != null) {
                        mOnAddPicClickListener.onAddPicClick();
                    }
                }
            });
            return;
        }
        LocalMedia media = list.get(position);
        // The compressed file is used when its path is not empty, otherwise the original path.
        String path = TextUtils.isEmpty(media.getCompressPath()) ? media.getPath() : media.getCompressPath();
        Glide.with(mContext).load(path).centerCrop().into(holder.ivImage);
        holder.ivDel.setVisibility(View.VISIBLE);
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from the bind, because
                // deletions shift later cells before they are rebound. The checks ignore clicks on
                // a holder being removed or beyond the shrunken list.
                int index = holder.getAdapterPosition();
                if (index != RecyclerView.NO_POSITION && index < list.size()) {
                    list.remove(index);
                    // The "+" cell may come back too, so everything is redrawn.
                    notifyDataSetChanged();
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getAdapterPosition();
                if (mItemClickListener != null && index != RecyclerView.NO_POSITION && index < list.size()) {
                    mItemClickListener.onItemClick(index, v);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView ivImage;
        final View ivDel;

        ViewHolder(View itemView) {
            super(itemView);
            ivImage = itemView.findViewById(R.id.iv_image);
            ivDel = itemView.findViewById(R.id.iv_del);
        }
    }

    /** The "+" cell's picture: a grey plus on a light grey square, filling the cell. */
    private static class AddDrawable extends Drawable {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int alpha = 0xFF;

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            paint.setColor(0xFFF2F2F2);
            paint.setAlpha(alpha);
            canvas.drawRect(bounds, paint);
            // The plus spans a third of the shorter side. For example, a 300×240 cell gives 240/3
            // = 80 px arms, with stroke max(80/12 ≈ 6.67, 2) = 6.67.
            float size = Math.min(bounds.width(), bounds.height()) / 3f;
            float cx = bounds.exactCenterX();
            float cy = bounds.exactCenterY();
            paint.setColor(0xFFAAAAAA);
            paint.setAlpha(alpha);
            // The stroke never goes below 2 px, so the plus stays visible in small cells.
            paint.setStrokeWidth(Math.max(size / 12f, 2f));
            canvas.drawLine(cx - size / 2, cy, cx + size / 2, cy, paint);
            canvas.drawLine(cx, cy - size / 2, cx, cy + size / 2, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            // Stored and reapplied after each setColor in draw, because setColor replaces the
            // paint's alpha with the colour's own.
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reports OPAQUE only at full alpha, so any fade makes the drawable count as
            // translucent.
            return alpha == 0xFF ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
        }
    }
}
