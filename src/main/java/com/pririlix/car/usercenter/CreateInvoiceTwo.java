/*
 * Second step of invoicing by order: reads the order ids, uuid and formatted price from the
 * intent, then loads the user's saved invoice titles and shipping details in the background. The
 * type items refuse to act until that load sets isLoaded. Choosing paper highlights its item,
 * shows PagerInvoiceFragment and sets type. Apply reads the form map from the fragment in
 * R.id.frame, picking the cast by type, and shows InvoiceDialog with those values. A click on
 * R.id.positive then sends the stored map, with the ids and uuid, to the create-invoice request,
 * whose callback opens the success screen.
 */
package com.pririlix.car.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.pririlix.car.App;
import com.pririlix.car.R;
import com.pririlix.car.bean.InvoiceHistotyBean;
import com.pririlix.car.bean.User;
import com.pririlix.car.io.DataHandler;
import com.pririlix.car.io.VolleyRequest;
import com.pririlix.car.ui.BaseActivity;
import com.pririlix.car.ui.InvoiceDialog;
import com.pririlix.car.utils.CM;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.util.List;
import java.util.Map;

public class CreateInvoiceTwo extends BaseActivity implements View.OnClickListener {

    private RelativeLayout item1;
    private RelativeLayout item2;
    private ImageView item1_iv;
    private ImageView item2_iv;
    private TextView item1_tv;
    private TextView item2_tv;
    private TextView content;
    private Button apply;

    private Fragment eleivoice;
    private Fragment pager;
    /**
     * 2 means no type chosen yet; Apply stops with a toast asking for a type until a type item
     * sets 0 or 1.
     */
    private int type = 2; // 0:电子 1:纸质
    private String allmoney;
    private List<InvoiceHistotyBean> eleList;
    private List<InvoiceHistotyBean> pagerList;

    String idString;
    String uuid;
    /**
     * Filled by Apply from the current fragment and reused by requestInternet, so a confirmation
     * must follow an Apply that returned a non-null map.
     */
    Map<String,String> map;

    private User mUser;
    /**
     * Becomes true only when the invoice-info request succeeds.
     */
    private boolean isLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_invoicetwo);

        idString = getIntent().getStringExtra("ids");
        uuid = getIntent().getStringExtra("uuid");
        // Already formatted by the first screen, for example "15.5", and passed on as text.
        allmoney = getIntent().getStringExtra("price");

        init();
        // Called after init so mUser is set before its token is read.
        getTitleAndAddress();
    }

    private void init() {
        $(R.id.title_back).setOnClickListener(this);
        fillText(R.id.title,"按订单开票");
        item1 = $(R.id.item1);
        item1.setOnClickListener(this);
        item2 = $(R.id.item2);
        item2.setOnClickListener(this);
        item1_iv = $(R.id.item1_iv);
        item2_iv = $(R.id.item2_iv);
        item1_tv = $(R.id.item1_tv);
        item2_tv = $(R.id.item2_tv);
        content = $(R.id.content);
        apply = (Button) findViewById(R.id.apply);
        apply.setOnClickListener(this);
        mUser = App.getInstance(this).getCurrentUser();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.positive:
                requestInternet();
                break;
            case R.id.item1:
                // Once data has loaded, this item only shows a toast saying electronic invoices
                // are not supported; it changes neither type nor the fragment.
                if(!isLoaded)
                    ToastUtils.showLong(this,"数据加载中,,,请稍后");
                else {
                    ToastUtils.showLong(this,"暂不支持电子发票");
                }
                break;
            case R.id.item2:
                if(!isLoaded)
                    ToastUtils.showLong(this,"数据加载中,,,请稍后");
                else {
                    // Highlights the paper item, shows the paper form, then records type so Apply
                    // knows which fragment class to cast.
                    type(1);
                    initFragment2();
                    type = 1;
                }
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.apply:
                if (type == 0){
                    // The fragment in R.id.frame must be the class that matches type; a null map
                    // from it means no dialog is shown.
                    EleInvoiceFragment frament = (EleInvoiceFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
                    map  = frament.getMessage();
                    if(map == null)
                        return;
                }else if(type == 1){
                    PagerInvoiceFragment pagerFragment = (PagerInvoiceFragment) getSupportFragmentManager().findFragmentById(R.id.frame);
                    map  = pagerFragment.getMessage();
                    if(map == null)
                        return;
                }else {
                    ToastUtils.showLong(this,"请选择发票类型");
                    return;
                }
                // The dialog joins area and address into one line and labels type 0 as electronic
                // and any other type as paper.
                InvoiceDialog.getInstance(this)
                .setCode(map.get("code"))
                .setEmail(map.get("email"))
                .setNegative("取消")
                .setPositive("确定提交")
                .setInvoiceHead(map.get("head"))
                .setInvoiceType(type == 0?"电子发票":"纸质发票")
                .setPerson(map.get("person"))
                .setPhone(map.get("phone"))
                .setAddress(map.get("area")+map.get("address"))
                .show(getSupportFragmentManager(),"");
                break;
        }
    }

    private void type(int type){
        // The hint text is hidden and all highlights are cleared before the chosen item, its text
        // and its icon are activated, so only one choice looks selected.
        content.setVisibility(View.GONE);
        defaultStatus();
        if(type == 0){
            item1.setActivated(true);
            item1_tv.setActivated(true);
            item1_iv.setActivated(true);
        } else{
            item2.setActivated(true);
            item2_tv.setActivated(true);
            item2_iv.setActivated(true);
        }
    }

    private void defaultStatus(){
        item1.setActivated(false);
        item2.setActivated(false);
        item1_iv.setActivated(false);
        item2_iv.setActivated(false);
        item1_tv.setActivated(false);
        item2_tv.setActivated(false);
    }

    private void initFragment1() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (eleivoice == null)
            eleivoice = new EleInvoiceFragment();
        fragmentTransaction.replace(R.id.frame, eleivoice);
        fragmentTransaction.commit();
    }
    private void initFragment2() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (pager == null)
            pager = new PagerInvoiceFragment();
        fragmentTransaction.replace(R.id.frame, pager);
        fragmentTransaction.commit();
    }

    private void requestInternet(){
        Map<String, String> requestParams = DataHandler
                .getNewParams("/home/createInvoice");
        requestParams.put("uuid",uuid);
        // Optional fields go in only when non-empty. The form keys are renamed for the server:
        // head becomes companyName, person becomes receiver, phone becomes contactNo and area
        // becomes district.
        if(!TextUtils.isEmpty(map.get("titleId")))
            requestParams.put("titleId",map.get("titleId"));
        if(!TextUtils.isEmpty(map.get("shipId")))
            requestParams.put("shipId",map.get("shipId"));
        if(!TextUtils.isEmpty(map.get("address")))
            requestParams.put("address",map.get("address"));
        if(!TextUtils.isEmpty(map.get("head")))
            requestParams.put("companyName",map.get("head"));
        if(!TextUtils.isEmpty(map.get("phone")))
            requestParams.put("contactNo",map.get("phone"));
        if(!TextUtils.isEmpty(map.get("content")))
            requestParams.put("content",map.get("content"));
        if(!TextUtils.isEmpty(map.get("email")))
            requestParams.put("email",map.get("email"));
        requestParams.put("invoiceType",type+""); //0:电子发票 1:纸质发票
        if(!TextUtils.isEmpty(map.get("person")))
            requestParams.put("receiver",map.get("person"));
        if(!TextUtils.isEmpty(map.get("phone")))
            requestParams.put("contactNo",map.get("phone"));
        // taxNo, titleType, invoiceType, uuid and orderIds are put in whether or not the form
        // filled them.
        requestParams.put("taxNo",map.get("code"));
        requestParams.put("titleType",map.get("type"));
        requestParams.put(CM.USER_ID, mUser.getUserId());
        requestParams.put(CM.TOKEN, mUser.getToken());
        if(!TextUtils.isEmpty(map.get("area")))
            requestParams.put("district",map.get("area"));
        // orderIds is the comma-separated list built by the first screen.
        requestParams.put("orderIds",idString);

        DataHandler.sendTrueRequest(requestParams, this, callResult, true);
    }

    private VolleyRequest.CallResult callResult = new VolleyRequest.CallResult() {

        @Override
        public void handleMessage(JsonObject json) {
            if (DataHandler.success(json)) {
                JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                Bundle b = new Bundle();
                // On success, the new id from "invoicesId" is passed to the success screen as
                // "invoiceId" and this screen closes; otherwise a toast asks the user to submit
                // again and the form stays.
                b.putInt("invoiceId",asJsonObject.get("invoicesId").getAsInt());
                YUtils.startActivity(CreateInvoiceTwo.this,InvoiceSuccessActivity.class,b);
                finish();
            }else {
                ToastUtils.showShort(CreateInvoiceTwo.this, "提交失败 请重新提交");
            }
        }
    };

    /**
     * Exposes the price received from the first screen.
     */
    public String getPrice(){
        return allmoney;
    }

    public List<InvoiceHistotyBean> getEleList() {
        return eleList;
    }

    public List<InvoiceHistotyBean> getPagerList() {
        return pagerList;
    }

    /**
     * One response fills both lists: "titles" goes to eleList and "shipInfos" goes to pagerList.
     * On failure isLoaded stays false, so the type items keep showing the loading toast.
     */
    private void getTitleAndAddress(){
        Map<String, String> map = DataHandler
                .getNewParams("/user/getInvoiceInfo");
        map.put(CM.TOKEN, mUser.getToken());
        map.put(CM.USER_ID, mUser.getUserId());
        DataHandler.sendSilenceRequest(map, this, new VolleyRequest.CallResult() {

                    @Override
                    public void handleMessage(JsonObject json) {
                        if (DataHandler.success(json)) {
                            JsonObject asJsonObject = json.get(CM.Data).getAsJsonObject();
                            eleList = YUtils.fromJson(asJsonObject.get("titles"), new TypeToken<List<InvoiceHistotyBean>>(){}.getType());
                            pagerList = YUtils.fromJson(asJsonObject.get("shipInfos"), new TypeToken<List<InvoiceHistotyBean>>(){}.getType());
                            isLoaded = true;
                        }else {
                            ToastUtils.showShort(CreateInvoiceTwo.this, "数据获取失败");
                        }
                    }
                }
        );

    }

}
