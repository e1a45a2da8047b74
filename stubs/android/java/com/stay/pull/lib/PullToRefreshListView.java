/*
 * Stand-in for the pull-to-refresh library's list (see PullToRefreshBase). Its ListView carries
 * the id android.R.id.list, so that a ListFragment finds it, and gets no header rows.
 */
package com.stay.pull.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        ListView list = new ListView(context);
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    protected boolean isAtTop() {
        ListView list = getRefreshableView();
        return list.getVisibility() != VISIBLE || list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    @Override
    protected void scrollToTop() {
        getRefreshableView().setSelection(0);
    }
}
