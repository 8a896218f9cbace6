/*
 * One-button message dialog that stores its message and title in the fragment arguments, reloads
 * them in onCreate and applies them to the views in onViewCreated. Instances must come from
 * newInstance, because setTitle and onCreate read the arguments bundle it creates. The sure button
 * dismisses the dialog and then calls the optional listener.
 */
package com.pririlix.car.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.R;

public class MessageDialog extends BaseDialogFragment {

    private View.OnClickListener onClickListener;

    private CharSequence msg;
    private CharSequence title;
    private TextView msgView;
    private TextView titleView;

    public static MessageDialog newInstance(CharSequence msg) {
        Bundle args = new Bundle();
        MessageDialog f = new MessageDialog();
        // msg (and a title set later) are kept in the arguments too, which a dialog restored
        // after rotation or process death gets back; the listener can't be kept there.
        args.putCharSequence("msg", msg);
        f.setArguments(args);
        f.msg = msg;
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments so a recreated fragment shows the same text as the one
        // built by newInstance.
        msg = getArguments().getCharSequence("msg");
        title = getArguments().getCharSequence("title");
        // STYLE_NO_TITLE drops the platform title bar; the layout's dialog_title view shows the
        // title instead.
        setStyle(STYLE_NO_TITLE , R.style.MyDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_message, container, false);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        msgView = $(R.id.dialog_msg);
        titleView = $(R.id.dialog_title);
        if (title != null)
            titleView.setText(title);
        if (msg != null)
            msgView.setText(msg);
        $(R.id.dialog_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling the listener, so the listener runs while the dialog is
                // already closing.
                getDialog().dismiss();
                if (onClickListener != null) onClickListener.onClick(v);
            }
        });
    }


    public MessageDialog setTitle(CharSequence title) {
        // keep the title until the view exists; onViewCreated applies it
        this.title = title;
        getArguments().putCharSequence("title", title);
        if (titleView != null)
            titleView.setText(title);
        return this;
    }

    public MessageDialog setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
