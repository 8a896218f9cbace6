/*
 * Common base for activities: it locks portrait, sets up transparent and tinted system bars, maps
 * the toolbar home button to back, and cancels this activity's Volley requests when it finishes.
 * Cancellation can be reached from both onPause and onDestroy, and the isDestroyed flag limits it
 * to one call. Subclasses also get view lookup, text and visibility helpers and a login check.
 */
package com.pririlix.car.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.utils.TransparentUtil;
import com.pririlix.car.utils.YUtils;
import com.pririlix.car.widget.TintedSystemBar;

public abstract class BaseActivity extends AppCompatActivity {

    private boolean hasInit = false;
    private boolean isDestroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        TransparentUtil.setTransparent(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowTitleEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void setHasInit() {
        hasInit = true;
    }

    public boolean isInit() {
        return hasInit;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after each setContentView; a subclass returns false from setTranslucentSystembar to
        // skip tinting.
        if (setTranslucentSystembar())
            TintedSystemBar.setup(this);
    }

    protected void setupAppbar() {
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        if (tb != null)
            setSupportActionBar(tb);
    }

    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Every item is reported handled, including ids other than home.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing, so a pause caused by opening another screen keeps requests running.
        if (isFinishing()) {
            cancelRequestsOnce();
        }
    }

    private void cancelRequestsOnce() {
        // used to prevent callback triger twice
        if (!isDestroyed) {
            VolleyRequest.cancelRequest(this);
            isDestroyed = true;
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequestsOnce();
        super.onDestroy();
    }

    /**
     * The id must name a TextView in the current layout, or this throws.
     */
    protected void fillText(int id, String text) {
        TextView t = (TextView) findViewById(id);
        t.setText(text);
    }

    protected void showView(View view, boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected void showView(int viewId, boolean show) {
        $(viewId).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * True when the app's current user is not logged in.
     */
    protected boolean notLogin() {
        return !App.getInstance(this).getCurrentUser().isLogIn();
    }

    protected void toLogin() {
        YUtils.startActivity(this, LoginActivity.class);
    }

    protected boolean setTranslucentSystembar() {
        return true;
    }

}
