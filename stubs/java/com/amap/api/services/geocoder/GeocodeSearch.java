// Small working replacement for AMap's geocoding web service: a city name is looked up in a small
// table of city centres and answered on the main looper (rCode 1000; an unknown name finds no
// address). A reverse geocoding query is answered only to a listener that is set.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    /** name, latitude, longitude, adcode of each city centre. */
    private static final String[][] CITIES = {
            {"北京市", "39.904989", "116.405285", "110000"},
            {"上海市", "31.230416", "121.473701", "310000"},
            {"广州市", "23.129163", "113.264435", "440100"},
            {"深圳市", "22.543099", "114.057868", "440300"},
            {"杭州市", "30.274084", "120.155070", "330100"},
            {"南京市", "32.060255", "118.796877", "320100"},
            {"武汉市", "30.592849", "114.305539", "420100"},
            {"成都市", "30.572815", "104.066801", "510100"},
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final List<GeocodeAddress> found = new ArrayList<>();
        for (String[] city : CITIES) {
            if (city[0].equals(query.locationName) || city[0].equals(query.locationName + "市")) {
                found.add(new GeocodeAddress(new LatLonPoint(Double.parseDouble(city[1]),
                        Double.parseDouble(city[2])), city[3]));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onGeocodeSearched(new GeocodeResult(found), 1000);
            }
        });
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(), 1000);
            }
        });
    }
}
