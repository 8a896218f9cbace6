/*
 * Configurable confirm dialog: chained setters store the title, message, image, button labels and
 * flags in fields, and onCreateDialog reads them to show only the parts that were set. Setters
 * must run before the dialog is created, since onCreateDialog is the only place the fields are
 * applied. Button taps go through onClick, which forwards to the listener given to getInstance and
 * decides whether to dismiss.
 */
package com.pririlix.car.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pririlix.car.R;

public class ConfirmDialog extends DialogFragment implements View.OnClickListener {

    private String title, msg, sureStr, cancelStr;
    private int imgRes;
    private View.OnClickListener mClicker;
    /**
     * When false, the negative button and divider are hidden and a positive tap no longer
     * dismisses.
     */
    private boolean isshow = true;
    private DialogInterface.OnDismissListener onDismissListener;
    private boolean enableNegativeAction;
    private DialogInterface.OnKeyListener keylistener;

    /**
     * The listener is kept only in a field, not in the fragment arguments.
     */
    public static ConfirmDialog getInstance(View.OnClickListener listener) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.mClicker = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_confirm, null);
        ab.setView(view);
        if (title != null)
            ab.setTitle(title);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        // imgRes 0 means no image, so the whole image_wrap area is hidden.
        if (imgRes != 0)
            imageView.setImageResource(imgRes);
        else
            view.findViewById(R.id.image_wrap).setVisibility(View.GONE);

        TextView msgView = (TextView) view.findViewById(R.id.message);
        if (msg == null)
            msgView.setVisibility(View.GONE);
        else
            msgView.setText(msg);


        // A button appears and gets a click handler only when its label is set; the divider
        // appears only when both labels are.
        if (cancelStr != null) {
            TextView nega = (TextView) view.findViewById(R.id.negative);
            nega.setText(cancelStr);
            nega.setVisibility(View.VISIBLE);
            nega.setOnClickListener(this);
        }
        if (sureStr != null) {
            TextView pos = (TextView) view.findViewById(R.id.positive);
            pos.setText(sureStr);
            pos.setVisibility(View.VISIBLE);
            pos.setOnClickListener(this);
        }

        if (cancelStr != null && sureStr != null)
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);

        Dialog dialog = ab.create();
        dialog.setCanceledOnTouchOutside(false);

        if (keylistener != null)
            dialog.setOnKeyListener(keylistener);

        // Applied after the labels, so this hides the negative button even when a negative label
        // was given.
        if (!isshow) {
            view.findViewById(R.id.negative).setVisibility(View.GONE);
            view.findViewById(R.id.divider).setVisibility(View.GONE);
        }
        return dialog;
    }

    public ConfirmDialog setKeyListener(DialogInterface.OnKeyListener keylistener) {
        this.keylistener = keylistener;
        return this;
    }

    public ConfirmDialog setImage(int imgRes) {
        this.imgRes = imgRes;
        return this;
    }

    public ConfirmDialog setTitle(String str) {
        this.title = str;
        return this;
    }

    public ConfirmDialog setMessage(String str) {
        this.msg = str;
        return this;
    }

    public ConfirmDialog setNegativeString(String str) {
        this.cancelStr = str;
        return this;
    }

    public ConfirmDialog setPositiveString(String str) {
        this.sureStr = str;
        return this;
    }

    public ConfirmDialog setNegativeVisibility(boolean isshow) {
        this.isshow = isshow;
        return this;
    }

    /**
     * in case  enable callback on negative click
     */
    public ConfirmDialog enableNegativeAction(boolean bool) {
        this.enableNegativeAction = bool;
        return this;
    }

    public ConfirmDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener a tap does nothing, not even dismiss. Traces: positive with isshow true
        // calls back then dismisses; positive with isshow false calls back and stays open;
        // negative with enableNegativeAction false calls back and dismisses; with
        // enableNegativeAction true both buttons take the first branch.
        if (mClicker != null) {
            if (v.getId() == R.id.positive || enableNegativeAction) {
                mClicker.onClick(v);
                if (isshow)
                    dismiss();
            } else if (v.getId() == R.id.negative) {
                mClicker.onClick(v);
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the framework's own dismiss handling.
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }
}
