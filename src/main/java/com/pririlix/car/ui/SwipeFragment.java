package com.pririlix.car.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.pririlix.car.R;

/**
 * A list page whose layout holds a SwipeRefreshLayout with the id swipeRefresh: pulling it down
 * calls onRefresh, endRefresh stops the spinner.
 */
public abstract class SwipeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh = $(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);
    }

    protected <T extends View> T $(int id) {
        return (T) getView().findViewById(id);
    }

    /**
     * Shows the spinner and loads the first page.
     */
    protected void firstRefresh() {
        swipeRefresh.setRefreshing(true);
        onRefresh();
    }

    protected void endRefresh() {
        swipeRefresh.setRefreshing(false);
    }
}
