/*
 * Collects the paper invoice form: the invoice type toggle, the company name and tax number, the
 * invoice content, the recipient, phone, region and street address, and an optional email. init
 * binds the views and prefills them from the first entries of the host CreateInvoiceTwo activity's
 * lists. It also starts one background thread that builds the three-level region lists; that
 * thread reports back through mHandler, which sets isLoaded so the region picker may open.
 * getMessage is called from outside to read the form and returns a request map, or null after a
 * toast when a field fails.
 */
package com.pririlix.car.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pririlix.car.R;
import com.pririlix.car.bean.InvoiceHistotyBean;
import com.pririlix.car.bean.JsonBean;
import com.pririlix.car.city.OptionsPickerView;
import com.pririlix.car.utils.GetJsonDataUtil;
import com.pririlix.car.utils.ToastUtils;
import com.pririlix.car.utils.YUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class PagerInvoiceFragment extends Fragment implements View.OnClickListener {

    private LinearLayout item1, item2, address1;
    private ImageView item1_iv, item2_iv;
    private Button apply;


    /**
     * Invoice type sent as "type": 0 when item1 is chosen and 1 when item2 is; it starts at 0 and
     * is overwritten by the prefilled entry's type.
     */
    private int type = 0;

    //地址选择
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Built index by index alongside options1Items on the loader thread: options2Items.get(i)
     * holds the city names of province i, and options3Items.get(i).get(c) holds the areas of city
     * c, so one (province, city, area) triple of positions selects from all three.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private TextView city;//城市选择

    public TextView frag_tv1;
    public EditText frag_et1, frag_et2, frag_et4, frag_et5, frag_et6, frag_et7;
    public TextView frag_et3;


    /**
     * bean is the first entry of the host's electronic list and bean1 the first of its paper list;
     * both stay null when those lists are empty, and getMessage compares the form with them to
     * decide whether to send their ids.
     */
    InvoiceHistotyBean bean;
    InvoiceHistotyBean bean1;

    Map<String, String> map;
    private Thread thread;
    /**
     * Written only on the main thread by mHandler after all three option lists are filled; onClick
     * reads it before opening the picker.
     */
    private boolean isLoaded = false;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_pagerinvoice, null);

        init(view);
        return view;
    }

    private void init(View view) {
        item1 = (LinearLayout) view.findViewById(R.id.item1);
        item2 = (LinearLayout) view.findViewById(R.id.item2);
        item1_iv = (ImageView) view.findViewById(R.id.item1_iv);
        item2_iv = (ImageView) view.findViewById(R.id.item2_iv);
        address1 = (LinearLayout) view.findViewById(R.id.address1);
        city = (TextView) view.findViewById(R.id.city);
        frag_tv1 = (TextView) view.findViewById(R.id.frag_tv1);
        frag_et1 = (EditText) view.findViewById(R.id.frag_et1);
        frag_et2 = (EditText) view.findViewById(R.id.frag_et2);
        frag_et3 = (TextView) view.findViewById(R.id.frag_et3);
        frag_et4 = (EditText) view.findViewById(R.id.frag_et4);
        frag_et5 = (EditText) view.findViewById(R.id.frag_et5);
        frag_et6 = (EditText) view.findViewById(R.id.frag_et6);
        frag_et7 = (EditText) view.findViewById(R.id.frag_et7);
        item1.setOnClickListener(this);
        item2.setOnClickListener(this);
        address1.setOnClickListener(this);

        // The host is cast to CreateInvoiceTwo here and again for both list reads below, so
        // attaching this fragment to any other activity throws ClassCastException.
        frag_tv1.setText(((CreateInvoiceTwo) getActivity()).getPrice());

        //在子线程中解析区域数据
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                initJsonData();
            }
        };
        // The thread is kept in a field so that a second init on the same fragment instance, as
        // when its view is recreated, does not parse the region file again and append duplicate
        // entries to options2Items and options3Items.
        if (thread == null) {//如果已创建就不再重新创建子线程了
            thread = new Thread(runnable);
            thread.start();
        }

        // Only the first entry is used, and its type drives the toggle; only type 1 swaps the
        // check images, while type 0 leaves them as inflated.
        List<InvoiceHistotyBean> eleList = ((CreateInvoiceTwo) getActivity()).getEleList();
        if (eleList != null && eleList.size() > 0) {
            bean = eleList.get(0);
            type = bean.getType();
            if (type == 1) {
                item1_iv.setImageResource(R.drawable.ic_unchecked);
                item2_iv.setImageResource(R.drawable.ic_checked);
            }
            frag_et1.setText(bean.getCompanyName());
            frag_et2.setText(bean.getTaxNo());
        }

        // Prefills the recipient block from the first paper entry; the region text is the saved
        // district string, which getMessage later compares to detect edits.
        List<InvoiceHistotyBean> pagerList = ((CreateInvoiceTwo) getActivity()).getPagerList();
        if (pagerList != null && pagerList.size() > 0) {
            bean1 = pagerList.get(0);
            frag_et4.setText(bean1.getReceiver());
            frag_et5.setText(bean1.getContactNo());
            city.setText(bean1.getDistrict());
            frag_et6.setText(bean1.getAddress());
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping a type row moves the check mark and sets type; tapping the region row opens the
        // picker only after the loader thread has reported through mHandler, and otherwise shows a
        // wait toast.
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
            case R.id.address1:
                if (isLoaded) {
                    showCitys();
                } else {
                    ToastUtils.showLong(getActivity(), "数据暂未解析成功，请等待");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 城市选择
     */
    private void showCitys() {
        YUtils.hideSoftInput(getActivity(), city);
        //选项选择器
        OptionsPickerView pvOptions = new OptionsPickerView.Builder(getActivity(),
                new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {

                        //返回的分别是三个级别的选中位置
                        String tx = options1Items.get(options1).getPickerViewText()
                                + options2Items.get(options1).get(options2)
                                + options3Items.get(options1).get(options2).get(options3);
                        // The picker gives one position per level, and the text is the province
                        // name, city and area joined with no separator; e.g. positions (0,1,2)
                        // give options1Items[0]'s text + options2Items[0][1] +
                        // options3Items[0][1][2]. For a city without areas the last part is the
                        // empty string added by initJsonData.
                        city.setText(tx);
                    }
                }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(20)
                .setSubmitColor(getResources().getColor(R.color.color_accent))
                .setCancelColor(getResources().getColor(R.color.color_accent))
                .setOutSideCancelable(false)
                .build();

        // Passes the lists filled by initJsonData; the listener above indexes them with the same
        // positions the picker reports.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * 初始化地区
     */
    private void initJsonData() {
        //创建解析类
        GetJsonDataUtil getJsonDataUtil = new GetJsonDataUtil();
        //获取json文本数据
        String JsonData = getJsonDataUtil.getJson(getActivity(), "province.json");
        //用Gson把返回的数据集、链接成实体类
        ArrayList<JsonBean> jsonBean = parseData(JsonData);
        //遍历省份，同时遍历各自省份下对应的城区数据
        options1Items = jsonBean;
        // Runs on the loader thread. options1Items is replaced by the parsed list, while
        // options2Items and options3Items are appended to, one entry per province each, so their
        // indices stay aligned with options1Items.
        for (int i = 0; i < jsonBean.size(); i++) {
            //该省的城市列表（第二级）
            ArrayList<String> CityList = new ArrayList<>();
            //该省的所有地区列表（第三级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();
            //遍历该省份的所有城市
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {
                //遍历省份下面的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //添加该城市所有地区数据
                //如果没有该城市的地区，添加空字符串
                if (jsonBean.get(i).getCityList().get(c).getArea() == null || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    // A city with a null or empty area list still gets one entry, so options3Items
                    // keeps a slot at that city's index; e.g. a province with two cities where the
                    // second has no areas yields [[a, b], [""]].
                    City_AreaList.add("");
                } else {//正常情况
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getArea().size(); d++) {
                        String AreaName = jsonBean.get(i).getCityList().get(c).getArea().get(d);
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省份所有地区数据
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
        // Sent only after every list is complete, so isLoaded, set on the main thread, becomes
        // true only once the data the picker reads is fully built.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * Reads the file text as a JSON array and maps each element to a JsonBean with Gson. Any
     * exception stops the loop, posts MSG_LOAD_FAILED and returns the elements parsed before it,
     * possibly none; initJsonData then builds its lists from that partial result and still sends
     * MSG_LOAD_SUCCESS.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the fragment
     * and runs handleMessage there; only MSG_LOAD_SUCCESS changes state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
            }
        }
    };

    /**
     * 获取发票填写信息，校验不通过时返回null
     */
    public Map<String, String> getMessage() {
        // Each call starts from an empty map, so ids put by a refused call are not sent after edits.
        map = new HashMap<>();
        // titleId is sent only when a saved title exists and the type, company name and tax number
        // all still match it; any edit makes the request carry only the typed values.
        if (bean != null && type == bean.getType() && bean.getCompanyName().equals(frag_et1.getText().toString())
                && bean.getTaxNo().equals(frag_et2.getText().toString())) {
            map.put("titleId", "" + bean.getTitle());
        }
        // The shipping id follows the same rule: bean1's type must equal the current invoice type
        // and all four recipient fields must still match.
        if (bean1 != null && type == bean1.getType() && bean1.getReceiver().equals(frag_et4.getText().toString())
                && bean1.getContactNo().equals(frag_et5.getText().toString())
                && bean1.getDistrict().equals(city.getText().toString())
                && bean1.getAddress().equals(frag_et6.getText().toString())) {
            map.put("shipId", "" + bean1.getShip());
        }

        // Fields are checked in order, and the first failure shows a toast and returns null.
        map.put("type", "" + type);//发票类型

        if (TextUtils.isEmpty(frag_et1.getText().toString())) {
            ToastUtils.showLong(getActivity(), "请输入发票抬头");
            return null;
        } else {
            map.put("head", frag_et1.getText().toString());
        }
        // The tax number is not validated and may be empty.
        map.put("code", frag_et2.getText().toString());

        if (TextUtils.isEmpty(frag_et3.getText().toString())) {
            ToastUtils.showLong(getActivity(), "请填写发票内容");
            return null;
        } else {
            map.put("content", frag_et3.getText().toString());
        }

        if (TextUtils.isEmpty(frag_et4.getText().toString())) {
            ToastUtils.showLong(getActivity(), "请填写收件人");
            return null;
        } else {
            map.put("person", frag_et4.getText().toString());
        }

        // Unlike the other required fields, the phone must pass YUtils.checkPhone, not merely be
        // non-empty.
        if (!YUtils.checkPhone(frag_et5.getText().toString())) {
            ToastUtils.showLong(getActivity(), "请输入正确的手机号");
            return null;
        } else {
            map.put("phone", frag_et5.getText().toString());
        }

        if (TextUtils.isEmpty(frag_et6.getText().toString())) {
            ToastUtils.showLong(getActivity(), "请输入详细地址");
            return null;
        } else {
            map.put("address", frag_et6.getText().toString());
        }

        // The region is rejected only while it still shows the placeholder text; any other text,
        // including a prefilled district, is accepted.
        if (city.getText().toString().equals("请选择所在区域")) {
            ToastUtils.showLong(getActivity(), "请选择区域");
            return null;
        } else {
            map.put("area", city.getText().toString());
        }

        // Email is optional: an empty field sends an empty "email" value, while a non-empty one
        // must pass YUtils.checkEmail, and that failure uses a short toast instead of a long one.
        if (!TextUtils.isEmpty(frag_et7.getText().toString())) {
            if (!YUtils.checkEmail(frag_et7.getText().toString())) {
                ToastUtils.showShort(getActivity(), "请输入正确的邮箱");
                return null;
            } else {
                map.put("email", frag_et7.getText().toString());
            }
        } else {
            map.put("email", "");
        }
        // The returned map is also kept in the map field; after a null return that field holds
        // only the keys put before the failing check.
        return map;
    }
}
