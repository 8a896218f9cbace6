/*
 * A modal popup list backed by an ArrayAdapter over the class's own folder list. addData changes
 * that list in place and notifies the adapter. selectedIndex is only stored here: callers set it
 * and read it back.
 */
package com.pririlix.car.pickphoto.widget;

import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.pickphoto.model.LocalMediaFolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of albums to choose from, and which one is shown.
 */
public class AlbumPopupWindow extends ListPopupWindow {

    /**
     * The adapter wraps this same list object, so it must be changed in place and never
     * reassigned.
     */
    private List<LocalMediaFolder> folders = new ArrayList<>();
    private ArrayAdapter<LocalMediaFolder> adapter;
    private int selectedIndex;

    public AlbumPopupWindow(Context context) {
        super(context);
        adapter = new ArrayAdapter<LocalMediaFolder>(context, R.layout.simple_dialog_item_text, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // ArrayAdapter would otherwise show toString(). Its super.getView needs the item
                // layout's root to be a TextView.
                view.setText(getItem(position).getName());
                return view;
            }
        };
        setAdapter(adapter);
        // A modal popup receives all touch and key input while it is shown.
        setModal(true);
    }

    /**
     * Shows these albums in place of the ones loaded before.
     */
    public void addData(List<LocalMediaFolder> data) {
        folders.clear();
        folders.addAll(data);
        adapter.notifyDataSetChanged();
    }

    public LocalMediaFolder getItem(int position) {
        return folders.get(position);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        // The index is not checked against the number of folders.
        this.selectedIndex = selectedIndex;
    }
}
