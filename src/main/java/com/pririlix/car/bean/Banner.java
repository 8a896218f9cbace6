package com.pririlix.car.bean;

/**
 * The data of /home/showBanners: a list of banners under "banners", each an image URL.
 */
public class Banner {

    public static class BannersBean {
        private String image;

        public String getImage() {
            return image;
        }
    }
}
