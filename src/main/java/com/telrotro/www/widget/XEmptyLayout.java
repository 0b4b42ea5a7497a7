/*
 * Inserts an empty-state view into the content view's parent, right after it and hidden at first.
 * showContentView and showEmpty then switch which of the two is visible. The content view must
 * already have a parent when this object is constructed.
 */
package com.telrotro.www.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrotro.www.R;

/**
 * Puts an empty-state view (view_empty) beside a content view, in the same place, and shows
 * one of the two.
 */
public class XEmptyLayout {

    private final View mContentView;
    private final View mEmptyView;

    public XEmptyLayout(Context context, View contentView) {
        mContentView = contentView;
        mEmptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
        mEmptyView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        // Index plus one puts the empty view directly after the content view. Passing the same
        // LayoutParams object makes it take the same place in the parent layout.
        parent.addView(mEmptyView, parent.indexOfChild(contentView) + 1, contentView.getLayoutParams());
    }

    /**
     * Can be called at any time; the text is visible whenever showEmpty has made the empty view
     * visible.
     */
    public void setEmptyMessage(String message) {
        ((TextView) mEmptyView.findViewById(R.id.textViewMessage)).setText(message);
    }

    public void showContentView() {
        mEmptyView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    public void showEmpty() {
        mContentView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }
}
