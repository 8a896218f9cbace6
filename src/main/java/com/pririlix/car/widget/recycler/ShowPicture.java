/*
 * Builds and shows an alert dialog from the picture layout: the remark fills its text view, and
 * each path adds a full-width image view 240 dp tall that Glide loads.
 */
package com.pririlix.car.widget.recycler;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.YUtils;

/**
 * A dialog with a record's remark and its pictures, one under another.
 */
public class ShowPicture {

    private Activity activity;
    private String[] paths;
    private User user;
    private String remark;

    public ShowPicture(Activity activity, String[] paths, User user, String remark) {
        this.activity = activity;
        this.paths = paths;
        this.user = user;
        this.remark = remark;
    }

    public void show() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_picture, null);
        ((TextView) view.findViewById(R.id.tv_describe)).setText(remark);
        LinearLayout pictures = (LinearLayout) view.findViewById(R.id.pictures);
        // An empty paths array leaves just the remark.
        for (String path : paths) {
            ImageView image = new ImageView(activity);
            pictures.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    YUtils.dipTopx(activity, 240)));
            // The user's token and id are appended to the path as query parameters before
            // YUtils.getUrl; dontAnimate turns off Glide's fade-in.
            Glide.with(activity).load(YUtils.getUrl(path + "?token=" + user.getToken() + "&userId=" + user.getUserId())).dontAnimate().into(image);
        }
        // The button has a null listener, so a tap only dismisses the dialog.
        new AlertDialog.Builder(activity).setView(view).setPositiveButton("关闭", null).show();
    }
}
