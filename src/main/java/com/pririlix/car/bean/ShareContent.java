package com.pririlix.car.bean;

import java.io.Serializable;

/**
 * What ShareDialog hands on: a link with its title and text. Serializable so it can travel in the
 * dialog's arguments.
 */
public class ShareContent implements Serializable {
    private String url;
    private String title;
    private String text;

    public ShareContent(String url, String title, String text) {
        this.url = url;
        this.title = title;
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
