/*
 * Plays a circular reveal of a full-window coloured cover that grows from the trigger view's
 * centre, then calls the listener. go() adds the cover to the activity's decor view and computes
 * the centre and the radius that reaches the farthest corner. It then posts the animation so that
 * it starts after layout. When the reveal ends the listener runs first and the cover is removed
 * later. Below Lollipop the listener runs at once and no cover is added.
 */
package com.example.countdown.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;

/**
 * 圆形揭露动画: a view of one colour grows from the trigger view over the whole activity, e.g.
 * CircularAnim.fullActivity(activity, button).color(color).go(listener).
 */
public class CircularAnim {

    /**
     * Reveal length in milliseconds.
     */
    private static final long DURATION = 500;

    /**
     * How long the cover stays after the listener ran, so that a started activity appears over it.
     */
    private static final long REMOVE_DELAY = 1000;

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    public static FullActivityBuilder fullActivity(Activity activity, View triggerView) {
        return new FullActivityBuilder(activity, triggerView);
    }

    public static class FullActivityBuilder {
        private Activity activity;
        private View triggerView;
        /**
         * Cover colour; if color() is never called it stays 0, which is fully transparent.
         */
        private int color;

        public FullActivityBuilder(Activity activity, View triggerView) {
            this.activity = activity;
            this.triggerView = triggerView;
        }

        public FullActivityBuilder color(int color) {
            this.color = color;
            return this;
        }

        public void go(final OnAnimationEndListener listener) {
            // 没有揭露动画的系统直接回调
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                listener.onAnimationEnd();
                return;
            }
            final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            final View cover = new View(activity);
            cover.setBackgroundColor(color);
            decorView.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            int[] location = new int[2];
            triggerView.getLocationInWindow(location);
            // The centre is in window coordinates, which match the decor view's because the decor
            // view fills the window.
            final int cx = location[0] + triggerView.getWidth() / 2;
            final int cy = location[1] + triggerView.getHeight() / 2;
            int w = decorView.getWidth();
            int h = decorView.getHeight();
            // The distance to the farthest corner, so the circle covers the whole window; e.g.
            // w=1080, h=1920, cx=900, cy=1700 gives hypot(900, 1700) ≈ 1923.5.
            final float radius = (float) Math.hypot(Math.max(cx, w - cx), Math.max(cy, h - cy));

            // started once the cover is laid out
            cover.post(new Runnable() {
                @Override
                public void run() {
                    Animator anim = ViewAnimationUtils.createCircularReveal(cover, cx, cy, 0, radius);
                    anim.setDuration(DURATION);
                    anim.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            listener.onAnimationEnd();
                            // The cover is kept after the listener runs and is removed from the
                            // decor view after REMOVE_DELAY.
                            cover.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    decorView.removeView(cover);
                                }
                            }, REMOVE_DELAY);
                        }
                    });
                    anim.start();
                }
            });
        }
    }
}
