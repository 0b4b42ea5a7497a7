/*
 * Draws three dots on a circle inside the view and redraws on every animation frame. Each frame
 * takes the animation clock modulo TURN_MILLIS as a fraction of one turn and eases it with
 * EaseInOutCubicInterpolator. The dots are then placed 120 degrees apart from that eased start
 * angle.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.telrotro.www.R;

/**
 * Three dots (color1..color3) turning on a circle, eased in and out, while the view is drawn.
 */
public class CircleProgress extends View {

    /**
     * One full turn every 1500 ms.
     */
    private static final long TURN_MILLIS = 1500;

    private final int[] mColors = new int[3];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final EaseInOutCubicInterpolator mInterpolator = new EaseInOutCubicInterpolator();

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgress);
        // These colors apply when the layout does not set the attribute.
        mColors[0] = a.getColor(R.styleable.CircleProgress_color1, 0xFFE53935);
        mColors[1] = a.getColor(R.styleable.CircleProgress_color2, 0xFF43A047);
        mColors[2] = a.getColor(R.styleable.CircleProgress_color3, 0xFF1E88E5);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // For a 100 px view the dot radius is 10 px and the circle radius is 40 px, so each dot's
        // outer edge reaches the 50 px half-size and stays inside the view.
        float dot = size / 10f;
        float radius = size / 2f - dot;
        // Fraction from 0 to 1 of the current turn; for example, 750 ms into a cycle gives 0.5.
        float turn = (AnimationUtils.currentAnimationTimeMillis() % TURN_MILLIS) / (float) TURN_MILLIS;
        double start = 2 * Math.PI * mInterpolator.getInterpolation(turn);
        for (int i = 0; i < mColors.length; i++) {
            double angle = start + i * 2 * Math.PI / mColors.length;
            mPaint.setColor(mColors[i]);
            canvas.drawCircle(getWidth() / 2f + (float) (radius * Math.cos(angle)),
                    getHeight() / 2f + (float) (radius * Math.sin(angle)), dot, mPaint);
        }
        // Requests the next frame, so the dots keep moving for as long as the view keeps being
        // drawn.
        postInvalidateOnAnimation();
    }
}
