/*
 * An ImageView that, when built from XML, reads two border colours, two border thicknesses and
 * three drawables from the roundedimageview attributes into fields.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telrotro.www.R;

public class CircleImageView extends ImageView {

    private int mBorderInsideColor = 0;
    private int mBorderOutsideColor = 0;

    /**
     * Colour used for either border when its attribute is absent.
     */
    private int defaultColor = 0XFFFFFFFF;

    private Drawable mNoUriDrawable;
    private Drawable mLoadFailDrawable;
    private Drawable mLoadingDrawable;

    /**
     * Built from code, it reads no attributes, so colours and thicknesses stay 0 and the drawables
     * stay null.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRoundAttribute(attrs);
        init();
    }

    private void init() {
    }

    private void setRoundAttribute(AttributeSet attrs) {
        TypedArray arrays = getContext().obtainStyledAttributes(attrs,
                R.styleable.roundedimageview);
        // Indices are positions within the roundedimageview styleable array: 0 and 1 are colours,
        // 2 and 3 thicknesses, and 4 to 6 drawables.
        mBorderInsideColor = arrays.getColor(0, defaultColor);
        mBorderOutsideColor = arrays.getColor(1, defaultColor);
        mNoUriDrawable = arrays.getDrawable(5);
        mLoadFailDrawable = arrays.getDrawable(6);
        mLoadingDrawable = arrays.getDrawable(4);

        int defaultBorderSize = 0;

        mBorderInsideThickness = arrays.getDimensionPixelSize(2, defaultBorderSize);
        mBorderOutsideThickness = arrays.getDimensionPixelSize(3,defaultBorderSize);

        // Returns the TypedArray for reuse, so it must not be read after this.
        arrays.recycle();
    }

    private int mBorderInsideThickness = 0;
    private int mBorderOutsideThickness = 0;

}
