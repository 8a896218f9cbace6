package com.pririlix.car.bean;

import java.util.List;

/**
 * A province of the region picker, read from the asset province.json with its cities and each
 * city's districts.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public List<CityBean> getCityList() {
        return city;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
