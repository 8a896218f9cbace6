/*
 * A list adapter over stations that supports filtering. The filter scans the full list on a worker
 * thread and builds a new match list, and publishResults swaps that list into the shown list on
 * the main thread. Every position, id and view refers to the shown list, so these change after
 * each filtering.
 */
package com.pririlix.car.sharingcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bean.CarStation;

import java.util.ArrayList;
import java.util.List;

/**
 * 网点搜索提示: the stations whose name holds the typed text. Positions count in the filtered list.
 */
public class FilterAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private int layoutRes;
    private List<CarStation> all;
    private List<CarStation> shown;

    public FilterAdapter(Context context, int layoutRes, List<CarStation> list) {
        this.inflater = LayoutInflater.from(context);
        this.layoutRes = layoutRes;
        // Both fields start as the same list. The filter never changes the full list; it only
        // points the shown list at a new one.
        this.all = list;
        this.shown = list;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so the same station can get a different id
        // after the next filtering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its inflated layout, but its text is set again every time.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.station_name)).setText(shown.get(position).getSiteName());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<CarStation> found = new ArrayList<>();
                for (CarStation station : all) {
                    // A null constraint matches every station. Otherwise the match is a
                    // case-sensitive substring test, so "站" matches "人民广场站". Stations without a
                    // name are left out.
                    if (constraint == null || (station.getSiteName() != null
                            && station.getSiteName().contains(constraint))) {
                        found.add(station);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the main thread, so getView never reads a list that is still being
                // built.
                shown = (List<CarStation>) results.values;
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text a completing text field puts into itself when a station is
                // picked.
                return ((CarStation) resultValue).getSiteName();
            }
        };
    }
}
