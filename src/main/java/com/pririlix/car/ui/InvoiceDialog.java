/*
 * Shows invoice details in a two-button dialog: chained setters store up to seven text values and
 * two button labels, and onCreateDialog writes each set value into its view and shows or hides
 * layout rows to match. A tap on either button forwards to the listener from getInstance and then
 * dismisses.
 */
package com.pririlix.car.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.R;

public class InvoiceDialog extends DialogFragment implements View.OnClickListener {


    private String sure;
    private String cancel;
    /**
     * dialog_tv1 to dialog_tv7 are filled by setInvoiceType, setInvoiceHead, setCode, setEmail,
     * setPerson, setPhone and setAddress, in that order.
     */
    private String dialog_tv1;
    private String dialog_tv2;
    private String dialog_tv3;
    private String dialog_tv4;
    private String dialog_tv5;
    private String dialog_tv6;
    private String dialog_tv7;
    private View.OnClickListener mClicker;
    public static InvoiceDialog getInstance(View.OnClickListener listener) {
        InvoiceDialog dialog = new InvoiceDialog();
        dialog.mClicker = listener;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.dialog_invoice, null);
        ab.setView(view);
        // The first four values are written only when non-null; an empty string still replaces the
        // layout's text.
        if (dialog_tv1!=null){
            TextView tv1= (TextView) view.findViewById(R.id.dialog_tv1);
            tv1.setText(dialog_tv1);
        }
        if (dialog_tv2!=null){
            TextView tv2 = (TextView) view.findViewById(R.id.dialog_tv2);
            tv2.setText(dialog_tv2);
        }
        if (dialog_tv3!=null){
            TextView tv3 = (TextView) view.findViewById(R.id.dialog_tv3);
            tv3.setText(dialog_tv3);
        }
        if (dialog_tv4!=null){
            TextView tv4 = (TextView) view.findViewById(R.id.dialog_tv4);
            tv4.setText(dialog_tv4);
        }
        // A non-empty fifth value hides row item1 and shows item2 instead; null or empty leaves
        // item1 showing.
        if (!TextUtils.isEmpty(dialog_tv5)){
            TextView tv5 = (TextView) view.findViewById(R.id.dialog_tv5);
            view.findViewById(R.id.item1).setVisibility(View.GONE);
            view.findViewById(R.id.item2).setVisibility(View.VISIBLE);
            tv5.setText(dialog_tv5);
        }
        // A non-empty sixth value reveals row item3.
        if (!TextUtils.isEmpty(dialog_tv6)){
            TextView tv6 = (TextView) view.findViewById(R.id.dialog_tv6);
            view.findViewById(R.id.item3).setVisibility(View.VISIBLE);
            tv6.setText(dialog_tv6);
        }
        // The seventh value is also skipped when it contains the text "null" anywhere, so "null"
        // or "12 null Rd" leaves item4 hidden.
        if (!TextUtils.isEmpty(dialog_tv7)&&!dialog_tv7.contains("null")){
            TextView tv7 = (TextView) view.findViewById(R.id.dialog_tv7);
            view.findViewById(R.id.item4).setVisibility(View.VISIBLE);
            tv7.setText(dialog_tv7);
        }
        // A button without a label gets no click listener, so it can't trigger onClick.
        if (cancel != null) {
            TextView nega = (TextView) view.findViewById(R.id.negative);
            nega.setText(cancel);
            nega.setOnClickListener(this);
        }
        if (sure != null) {
            TextView pos = (TextView) view.findViewById(R.id.positive);
            pos.setText(sure);
            pos.setOnClickListener(this);
        }
        Dialog dialog = ab.create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public void onClick(View v) {

        // The listener runs only for the two button ids.
        if (mClicker != null) {
            if (v.getId() == R.id.positive || v.getId() == R.id.negative) {
                mClicker.onClick(v);
            }
        }
        // Dismisses on every tap, whether or not a listener was given.
        dismiss();

    }

    public InvoiceDialog setInvoiceType(String dialog_tv1) {
        this.dialog_tv1 = dialog_tv1;
        return this;
    }
    public InvoiceDialog setInvoiceHead(String dialog_tv2) {
        this.dialog_tv2 = dialog_tv2;
        return this;
    }
    public InvoiceDialog setCode(String dialog_tv3) {
        this.dialog_tv3 = dialog_tv3;
        return this;
    }
    public InvoiceDialog setEmail(String dialog_tv4) {
        this.dialog_tv4 = dialog_tv4;
        return this;
    }
    public InvoiceDialog setNegative(String cancle) {
        this.cancel = cancle;
        return this;
    }
    public InvoiceDialog setPerson(String dialog_tv5) {
        this.dialog_tv5 = dialog_tv5;
        return this;
    }
    public InvoiceDialog setPhone(String dialog_tv6) {
        this.dialog_tv6 = dialog_tv6;
        return this;
    }
    public InvoiceDialog setAddress(String dialog_tv7) {
        this.dialog_tv7 = dialog_tv7;
        return this;
    }
    public InvoiceDialog setPositive(String sure) {
        this.sure = sure;
        return this;
    }
}
