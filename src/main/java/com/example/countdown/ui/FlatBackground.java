/*
 * A Drawable used as a bitmap factory. getBitmap stores a color and calls draw, which ignores the
 * canvas it is given and paints a rounded rectangle of that color into a fresh bitmap, sized from
 * Utils as small or normal according to setSmall.
 */
package com.example.countdown.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.example.countdown.util.Utils;

public class FlatBackground extends Drawable {
    private Bitmap bitmap;
    private Canvas canvas;
    private int color = 0xFFFFFFFF;
    private int height = Utils.normalPictureHeight, width = Utils.normalPictureWidth;
    private boolean isSmall = false;

    @Override
    public void draw(Canvas canvas) {
        // The size is read again on every draw, so setSmall takes effect on the next getBitmap.
        if (isSmall) {
            height = Utils.smallPictureHeight;
            width = Utils.smallPictureWidth;
        } else {
            height = Utils.normalPictureHeight;
            width = Utils.normalPictureWidth;
        }
        // A new bitmap is made on each call, so bitmaps returned earlier are not painted over.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
        Paint rectPaint = new Paint();
        rectPaint.setColor(color);
        rectPaint.setAntiAlias(true);

        RectF rectF = new RectF(0, 0, width, height);// 设置个新的长方形
        // Corners use a 10 px radius on both axes.
        this.canvas.drawRoundRect(rectF, 10, 10, rectPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * 获取背景图片组件
     *
     * @return bitmap
     */
    public Bitmap getBitmap(int color) {
        this.color = color;
        draw(canvas);
        return bitmap;
    }

    public void setSmall(boolean isSmall) {
        this.isSmall = isSmall;
    }
}
