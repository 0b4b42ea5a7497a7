/*
 * A LinearLayout holding the inflated listview_header, whose visible height is set from outside
 * through setHeaderHeight.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telrotro.www.R;

public class HeaderView extends LinearLayout {

    private View mHeader = null;

    public HeaderView(Context context) {
        this(context, null);
    }

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeaderView(context);
    }

    private void initHeaderView(Context context) {
        // The header starts at height 0, and bottom gravity keeps its content at the bottom edge
        // as the height grows.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        mHeader = LayoutInflater.from(context).inflate(R.layout.listview_header, null);
        addView(mHeader, lp);
        setGravity(Gravity.BOTTOM);
    }

    public void setHeaderHeight(int height) {
        // Negative heights are clamped to 0.
        if (height <= 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
    }

    public int getContentHeight() {
        // Returns the measured height of the inner content, which is 0 until it has been laid out.
        return mHeader.findViewById(R.id.listview_header_content).getHeight();
    }
}
