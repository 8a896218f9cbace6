/*
 * newInstance stores the ShareContent in the arguments bundle, and onCreate reads it back. The
 * view shows the title and the link. Send builds a plain-text ACTION_SEND through a chooser and
 * closes the dialog; cancel only closes it.
 */
package com.pririlix.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bean.ShareContent;

/**
 * Invite dialog: shows what will be shared and hands it to the system share sheet (ACTION_SEND).
 */
public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    private static final String KEY_CONTENT = "share_content";

    private ShareContent content;

    public static ShareDialog newInstance(ShareContent content) {
        Bundle args = new Bundle();
        // The content goes in the arguments rather than a constructor, so a fragment that the
        // system recreates with its no-argument constructor still finds it.
        args.putSerializable(KEY_CONTENT, content);
        ShareDialog f = new ShareDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is created, which is why it is called in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.MyDialogStyle);
        // Only newInstance sets the arguments, so a ShareDialog built any other way fails here.
        content = (ShareContent) getArguments().getSerializable(KEY_CONTENT);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) $(R.id.share_title)).setText(content.getTitle());
        ((TextView) $(R.id.share_text)).setText(content.getUrl());
        $(R.id.share_send).setOnClickListener(this);
        $(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_send:
                // For text T and url U the shared text is "T U". TextUtils.isEmpty treats a null
                // url and an empty one alike and gives T alone.
                Intent send = new Intent(Intent.ACTION_SEND);
                send.setType("text/plain");
                send.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
                // the link follows the text, when there is one
                send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content.getUrl())
                        ? content.getText() : content.getText() + " " + content.getUrl());
                // The chooser shows the app picker every time instead of going straight to a
                // default app, and the dialog closes once the picker has started.
                startActivity(Intent.createChooser(send, getString(R.string.share_to)));
                dismiss();
                break;
            case R.id.share_cancel:
                // Cancel closes the dialog without sending anything.
                dismiss();
                break;
        }
    }
}
