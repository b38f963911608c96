/*
 * Shows the ImageView's content cropped to a circle in the view's centre, over a white disc 1.5
 * pixels wider that forms a thin ring around it. Every constructor calls init to set up the
 * anti-aliasing filter and a white paint. onDraw builds the circular clip path lazily and reuses
 * it, and onSizeChanged clears it so the next draw rebuilds it at the new size.
 */
package com.melromex.task.ychy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    Paint paint;
    Path path;


    public RoundedImageView(Context context) {
        super(context);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        /*
         * 消除锯齿
         */
        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(
                0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // paint
        paint = new Paint();

        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setFilterBitmap(true);

        paint.setColor(Color.WHITE);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path = null;//尺寸变化后重建裁剪路径
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels come off each measured side: a 103 by 103 view gives 100 by 100, a centre
        // at (50, 50) and a clip radius of 50.
        float height = getMeasuredHeight() - 3;
        float width = getMeasuredWidth() - 3;
        if (path == null) {
            path = new Path();
            path.addCircle(width / 2, height / 2,
                    Math.min(width / 2, height / 2), Path.Direction.CCW);
            path.close();
        }
        // Drawn before the clip is set, so this disc of radius 51.5 shows 1.5 pixels outside the
        // clipped image.
        canvas.drawCircle(width / 2, height / 2, Math.min(width / 2, height / 2) + 1.5f, paint);

        // Restoring to this count at the end drops the circular clip for any later drawing on the
        // canvas.
        final int saveCount = canvas.getSaveCount();
        canvas.save();

        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        // API 28 及以上只做普通裁剪，更早的版本使用 Region.Op.INTERSECT，只保留圆内
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.INTERSECT);
        }

        canvas.setDrawFilter(mPaintFlagsDrawFilter);

        canvas.drawColor(Color.WHITE);

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);

    }
}
