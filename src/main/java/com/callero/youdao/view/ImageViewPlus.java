/*
 * Clips everything the ImageView draws to a circle whose diameter is the view's shorter side,
 * centred in the view, and rebuilds that circle on every draw so it follows the current size.
 */
package com.callero.youdao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A round avatar: an ImageView whose drawing is clipped to the largest circle centred in it.
 */
public class ImageViewPlus extends ImageView {

    /**
     * One Path reused by every onDraw; it is reset first so the previous circle is not kept.
     */
    private final Path mClipPath = new Path();

    public ImageViewPlus(Context context) {
        super(context);
    }

    public ImageViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPlus(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        mClipPath.reset();
        // For a 200×120 view the circle is centred at (100, 60) with radius 60, so the left and
        // right ends are cut off.
        mClipPath.addCircle(width / 2, height / 2, Math.min(width, height) / 2, Path.Direction.CW);
        // Restoring to this count after super.onDraw removes the clip, so the canvas goes back to
        // the caller unclipped.
        int saveCount = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
