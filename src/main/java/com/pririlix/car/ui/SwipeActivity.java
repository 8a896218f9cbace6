package com.pririlix.car.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import com.pririlix.car.R;

/**
 * A list screen on simple_activity: pulling its SwipeRefreshLayout down calls onRefresh, which
 * the screen implements to reload the first page.
 */
public abstract class SwipeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Shows the spinner and loads the first page, as a pull would.
     */
    protected void firstRefresh() {
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    protected void endRefresh() {
        swipeRefresh.setRefreshing(false);
    }
}
