/*
 * Builds a swipeable pager with one text page per string in the guide_pages array. The enter
 * button is kept in a field so the page listener can show it on the last page and hide it
 * elsewhere. The button's click is the only way forward: it saves the flag, starts login and
 * closes this screen, in that order.
 */
package com.pririlix.car.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.login.LoginActivity;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.YUtils;

/**
 * The intro pages shown on a first run or a new version. The last page's button records that
 * the guide was seen ("app_guided", which SplashActivity reads) and opens the login screen.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private View enter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final String[] pages = getResources().getStringArray(R.array.guide_pages);
        // onPageSelected does not fire for the page shown first, so until the user swipes, the
        // button keeps the visibility it was inflated with.
        enter = $(R.id.bn_enter);
        enter.setOnClickListener(this);
        ViewPager pager = $(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // ViewPager matches pages by the object that instantiateItem returns, and here
                // that object is the view itself, so comparing identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The view is inflated with attachToRoot false because the adapter has to add it
                // to the container itself and then return it.
                TextView page = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_guide, container, false);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // This undoes the addView in instantiateItem when ViewPager drops a page that is
                // out of range.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 shows the button and positions 0 and 1 hide it.
                // GONE also frees the space the button took.
                enter.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The flag is saved before login starts. apply() writes it in the background, so this
        // click does not wait on the disk.
        getSharedPreferences(CM.Prefer, MODE_PRIVATE).edit().putBoolean("app_guided", true).apply();
        YUtils.startActivity(this, LoginActivity.class);
        // Finishing here takes the guide off the back stack, so pressing Back in login does not
        // return to it.
        finish();
    }
}
