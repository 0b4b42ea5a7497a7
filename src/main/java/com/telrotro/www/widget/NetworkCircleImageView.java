/*
 * Network image view drawn through a circular clip centred in the view, with a radius of half the
 * smaller side.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView clipped to a circle (head portraits).
 */
public class NetworkCircleImageView extends NetworkImageView {

    private final Path mCircle = new Path();

    public NetworkCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so a size change takes effect without any extra hook.
        mCircle.reset();
        mCircle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        // The clip must be set before super.onDraw so the image is painted only inside the circle.
        canvas.clipPath(mCircle);
        super.onDraw(canvas);
    }
}
