/*
 * Base fragment that uses its layout's toolbar as the host activity's action bar, swaps pages
 * inside its parent fragment, and cancels Volley requests for its context when its view is
 * destroyed. The host must be an AppCompatActivity for the toolbar cast to succeed.
 */
package com.pririlix.car.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pririlix.car.R;
import com.pririlix.car.io.VolleyRequest;

public class AppbarFragment extends Fragment {
    private boolean hasInit = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View tb = getView().findViewById(R.id.toolbar);
        if (tb != null && tb instanceof Toolbar)
            ((AppCompatActivity) getActivity()).setSupportActionBar((Toolbar) tb);
    }

    public void setHasInit() {
        hasInit = true;
    }

    public boolean isInit() {
        return hasInit;
    }


    /**
     * Needs a parent fragment whose view holds R.id.inner_page; the new page goes on the back
     * stack, so back returns to the previous one.
     */
    protected void replaceFragment(Fragment tar) {
        Fragment parent = getParentFragment();
        parent.getChildFragmentManager().beginTransaction().replace(R.id.inner_page, tar).addToBackStack(null).commit();
    }

    protected <T extends View> T $(int id) {
        return getView().findViewById(id);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyRequest.cancelRequest(getContext());
    }
}
