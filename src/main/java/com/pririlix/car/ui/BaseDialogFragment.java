/*
 * Dialog fragment base that tints the system bars of its dialog window once the host activity
 * exists, and offers typed view lookup inside the fragment's view.
 */
package com.pririlix.car.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;

import com.pririlix.car.widget.TintedSystemBar;

public class BaseDialogFragment extends AppCompatDialogFragment {
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TintedSystemBar.setup(getDialog());
    }

    protected <T extends View> T $(int id) {
        return getView().findViewById(id);
    }
}
