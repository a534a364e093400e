/*
 * A color picker view. The top track shows a gradient over eleven fixed colors with a knob at x1,
 * and unless single-line mode is set, a lower track fades the picked color from opaque to
 * transparent with a knob at x2. Each frame is drawn into a private bitmap that is cleared first
 * and then copied onto the view's canvas. pickColor returns the color under a knob and also stores
 * its channels in fields, which getColor, getAlphaX and the listener read.
 */
package com.example.countdown.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ColorList extends View {
    private float touchY;
    private int backgroundColor = 0xBFD6D6D6;
    private int textColor = Color.WHITE;
    private float touchX = 30;
    private int rectRight = 480;
    /**
     * Knob centres in pixels; 30 is the left edge of both tracks.
     */
    private float x1 = 30;
    private float x2 = 30;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint p1, p2, p3, p4, clearP, textP, backP;
    private boolean isSingleLine = false;
    private FlatBackground fb = new FlatBackground();
    private OnColorChangeLister colorChangeLister;
    private Shader shader, shader2, shader3;
    private Rect r1, r2;
    private int roundY1;
    private int roundY2;
    private int[] colorsT;
    private int[] allColors;
    private int screenWidth;
    private int screenHeight;
    private int densityDpi;
    /**
     * Written by pickColor as a side effect, so they hold the result of its latest call.
     */
    private int red, green, blue, alpha, startColor, endColor;

    public ColorList(Context context, float x1, float x2) {
        super(context);

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;

        int Y1;
        this.x1 = x1;
        this.x2 = x2;
        // Vertical sizes scale from an 854 px reference height. Example: screenHeight 1708 gives
        // Y1 40, r1 from y 40 to 48, r2 from 140 to 148, roundY1 42 and roundY2 144.
        Y1 = screenHeight * 20 / 854;
        rectRight = screenWidth - 30;
        r1 = new Rect(30, Y1, rectRight, Y1 + autoAdjustSize(screenHeight, 4));
        r2 = new Rect(30, Y1 + autoAdjustSize(screenHeight, 50), rectRight, Y1
                + autoAdjustSize(screenHeight, 54));

        roundY1 = Y1 + 2;
        roundY2 = Y1 + autoAdjustSize(screenHeight, 52);
        p1 = new Paint();
        textP = new Paint();
        backP = new Paint();
        p2 = new Paint();
        p3 = new Paint();
        p4 = new Paint();
        clearP = new Paint();

        backP.setColor(backgroundColor);
        backP.setTextSize(densityDpi * 25 / 240);
        textP.setTextSize(densityDpi * 25 / 240);
        textP.setColor(textColor);
        clearP.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        p1.setAntiAlias(true);
        p2.setAntiAlias(true);
        p3.setAntiAlias(true);
        p4.setAntiAlias(true);

        allColors = new int[]{Color.BLACK, 0xFF9900FF, Color.BLUE,
                Color.GREEN, Color.CYAN, Color.RED, 0xFFFF00FF, 0xFFFF6600,
                Color.YELLOW, Color.WHITE, Color.BLACK};

        shader = new LinearGradient(30, 0, rectRight, 0, allColors, null,
                Shader.TileMode.MIRROR);
        p1.setShader(shader);
        // The bitmap reaches 20 px below the lower track to leave room for the knob halo.
        bitmap = Bitmap.createBitmap(screenWidth, r2.bottom + 20,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawPaint(p1);
        // Run here only to fill the color fields for the starting x1, so getColor has a value
        // before the first draw.
        pickColor(allColors, (x1 - 30) / (rectRight - 30));

    }

    /**
     * Drops the lower track and cuts the bitmap to end 20 px below r1; it takes effect on the next
     * draw.
     */
    public void setSingleLine(boolean yes) {
        isSingleLine = yes;

        bitmap = Bitmap.createBitmap(screenWidth, r1.bottom + 20,
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawPaint(p1);

    }

    @Override
    protected void onDraw(Canvas c) {
        // The top knob's color is picked first, and its red, green and blue then build colorsT,
        // the opaque-to-transparent pair used by the lower track and both halos.
        p4.setColor(pickColor(allColors, (x1 - 30) / (rectRight - 30)));
        colorsT = new int[]{Color.argb(255, red, green, blue),
                Color.argb(0, red, green, blue)};
        // Halo radius is densityDpi * 20 / 240 and knob radius is densityDpi * 8 / 240, which
        // gives 40 and 16 px at 480 dpi.
        shader3 = new RadialGradient(x1, roundY1, densityDpi * 20 / 240, colorsT, null,
                Shader.TileMode.MIRROR);
        // The same bitmap is reused every frame, so it is wiped with a CLEAR transfer mode before
        // redrawing.
        canvas.drawPaint(clearP);
        canvas.drawRect(r1, p1);

        shader2 = new LinearGradient(30, 0, rectRight, 0, colorsT, null,
                Shader.TileMode.MIRROR);
        p2.setShader(shader2);
        p3.setShader(shader3);

        canvas.drawCircle(x1, roundY1, densityDpi * 8 / 240, p4);
        canvas.drawCircle(x1, roundY1, densityDpi * 20 / 240, p3);

        if (!isSingleLine) {
            canvas.drawRect(r2, p2);

            shader3 = new RadialGradient(x2, roundY2, densityDpi * 20 / 240,
                    colorsT, null, Shader.TileMode.MIRROR);
            p3.setShader(shader3);
            canvas.drawCircle(x2, roundY2, densityDpi * 20 / 240, p3);

            // Picking from colorsT keeps the RGB values and sets alpha from x2, from 255 at the
            // left to 0 at the right; at the midpoint ave(255, 0, 0.5) gives 128.
            p4.setColor(pickColor(colorsT, (x2 - 30) / (rectRight - 30)));
            canvas.drawCircle(x2, roundY2, densityDpi * 8 / 240, p4);
        }
        c.drawBitmap(bitmap, 0, 0, null);

        super.onDraw(c);
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        // Only ACTION_MOVE changes state, but true is returned for every action, so the view keeps
        // receiving the moves of a gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // r1 is tested first, so a touch inside both bands moves the top knob.
                if (isInRect(r1, touchX, touchY)) {
                    x1 = touchX;
                    if (x1 < 30) {
                        x1 = 30;
                    }
                    if (x1 > rectRight) {
                        x1 = rectRight;
                    }
                } else {
                    if (isInRect(r2, touchX, touchY)) {
                        x2 = touchX;
                        if (x2 < 30) {
                            x1 = 30;
                        }
                        if (x2 > rectRight) {
                            x1 = rectRight;
                        }
                    }
                }
                // The listener must be set before the first drag. The color and alpha it receives
                // come from the last onDraw; the new knob position is applied in the redraw that
                // invalidate() requests.
                colorChangeLister.onColorChangeLister(x1, x2, getColor(), alpha);
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Linear blend rounded to the nearest int: ave(0, 255, 0.5) is 128.
     */
    private int ave(int s, int d, float p) {
        return s + Math.round(p * (d - s));
    }

    private boolean isInRect(Rect r, float x, float y) {
        // Horizontal edges are exclusive, while the vertical band is widened by 25 px above and
        // below the thin track.
        if (r.left < x && x < r.right && r.top - 25 < y
                && y < r.bottom + 25) {
            return true;
        }
        return false;
    }

    // 获取select位置的颜色
    private int pickColor(int[] colors, float unit) {
        // At or past either end, the end color is returned directly and the color fields are left
        // unchanged.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Maps unit onto the gaps between colors. Example: with eleven colors and unit 0.25, p is
        // 2.5, so i is 2 (BLUE), and the blend with GREEN at 0.5 gives RGB (0, 128, 128).
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        // now p is just the fractional part [0...1) and i is the index
        startColor = colors[i];
        endColor = colors[i + 1];
        alpha = ave(Color.alpha(startColor), Color.alpha(endColor), p);
        red = ave(Color.red(startColor), Color.red(endColor), p);
        green = ave(Color.green(startColor), Color.green(endColor), p);
        blue = ave(Color.blue(startColor), Color.blue(endColor), p);
        return Color.argb(alpha, red, green, blue);
    }

    public int getColor() {
        return Color.rgb(red, green, blue);
    }

    public int getRectRight() {
        return rectRight;
    }

    public int getAlphaX() {
        return alpha;
    }

    public int getAlphaColor() {
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Scales a size given for an 854 px reference: autoAdjustSize(1708, 50) is 100.
     */
    private int autoAdjustSize(int screenSize, int size) {
        return screenSize * size / 854;
    }

    public void setOnColorChangeListener(OnColorChangeLister onColorChangeListener) {
        this.colorChangeLister = onColorChangeListener;
    }

    public interface OnColorChangeLister {
        public void onColorChangeLister(float x1, float x2, int color, int alpha);
    }
}
