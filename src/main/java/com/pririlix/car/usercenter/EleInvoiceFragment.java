/*
 * Electronic invoice form shown inside CreateInvoiceTwo. init copies the price from the host
 * activity and pre-fills the title type, company name and tax number from the first entry of the
 * host's electronic invoice list. Tapping the two rows switches type between 0 and 1. getMessage
 * validates the fields in a fixed order and returns the request parameters, or null after showing
 * a toast.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bean.InvoiceHistotyBean;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EleInvoiceFragment extends Fragment implements View.OnClickListener {
    private LinearLayout item1, item2;
    private ImageView item1_iv, item2_iv;
    /**
     * 0 means the first row and 1 the second; it is sent as the type parameter and compared with
     * the saved bean in getMessage.
     */
    private int type = 0;
    private EditText frag_et1, frag_et2,frag_et4;
    private TextView frag_et3,frag_tv1;
    Map<String, String> map;
    InvoiceHistotyBean bean;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so any layout parameters on the layout root are ignored.
        View view = inflater.inflate(R.layout.layout_eleinvoice, null);
        init(view);
        return view;
    }

    private void init(View view) {
        item1 = (LinearLayout) view.findViewById(R.id.item1);
        item2 = (LinearLayout) view.findViewById(R.id.item2);
        item1_iv = (ImageView) view.findViewById(R.id.item1_iv);
        item2_iv = (ImageView) view.findViewById(R.id.item2_iv);
        frag_et1 = (EditText) view.findViewById(R.id.frag_et1);
        frag_et2 = (EditText) view.findViewById(R.id.frag_et2);
        frag_et3 = (TextView) view.findViewById(R.id.frag_et3);
        frag_et4 = (EditText) view.findViewById(R.id.frag_et4);
        frag_tv1 = (TextView) view.findViewById(R.id.frag_tv1);
        // Assumes the host is CreateInvoiceTwo; any other host throws ClassCastException here.
        frag_tv1.setText(((CreateInvoiceTwo)getActivity()).getPrice());
        List<InvoiceHistotyBean> eleList=((CreateInvoiceTwo)getActivity()).getEleList();
        // Only the first saved entry is used for pre-filling, and bean stays null when the list is
        // null or empty.
        if(eleList!=null&&eleList.size()>0){
            bean =eleList.get(0);
            type=bean.getType();
            // Only type 1 changes the icons; for type 0 the icons are left as the layout defines
            // them.
            if (type==1){
                item1_iv.setImageResource(R.drawable.ic_unchecked);
                item2_iv.setImageResource(R.drawable.ic_checked);
            }
            frag_et1.setText(bean.getCompanyName());
            frag_et2.setText(bean.getTaxNo());
        }
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item1:
                item1_iv.setImageResource(R.drawable.ic_checked);
                item2_iv.setImageResource(R.drawable.ic_unchecked);
                type = 0;
                break;
            case R.id.item2:
                item1_iv.setImageResource(R.drawable.ic_unchecked);
                item2_iv.setImageResource(R.drawable.ic_checked);
                type = 1;
                break;
        }
    }

    public Map<String, String> getMessage() {
        // Each call starts from an empty map, so a titleId put by an earlier call is not sent
        // after the title is edited.
        map = new HashMap<>();
        // titleId is sent only while type, company name and tax number all still equal the saved
        // entry. For example, editing one digit of the tax number drops titleId from the result.
        if(bean!=null&&type==bean.getType()&&bean.getCompanyName().equals(frag_et1.getText().toString())&&bean.getTaxNo().equals(frag_et2.getText().toString())){
            map.put("titleId",""+bean.getTitle());
        }
        // type and titleId are in the map even when validation then fails, but in that case the
        // map is not returned.
        map.put("type", "" + type);
        // Checks run in the order title, tax number, content and email. The first failure shows
        // its toast and the method returns null, so callers must handle null.
        if (TextUtils.isEmpty(frag_et1.getText().toString()))
            ToastUtils.showLong(getActivity(), "请输入发票抬头");
        else {
            map.put("head", frag_et1.getText().toString());
            if (TextUtils.isEmpty(frag_et2.getText().toString()))
                ToastUtils.showLong(getActivity(), "请输入识别号");
            else {
                map.put("code", frag_et2.getText().toString());
                if (TextUtils.isEmpty(frag_et3.getText().toString()))
                    ToastUtils.showLong(getActivity(), "请填写发票内容");
                else {
                    map.put("content", frag_et3.getText().toString());
                    // The email is the only field checked by format, through YUtils.checkEmail;
                    // the other fields only need to be non-empty.
                    if(!YUtils.checkEmail(frag_et4.getText().toString())){
                        ToastUtils.showLong(getActivity(), "请输入正确的邮箱");
                    } else {
                        map.put("email", frag_et4.getText().toString());
                        return map;
                    }
                }
            }
        }
        return null;
    }
}
