/*
 * Lists the trips an invoice can cover, each with a check box. The checked state lives in a map
 * keyed by position, not in the bean. A row tap only reports the adapter position to the listener.
 * The box changes when setSelectItem flips that map entry and the row is bound again from the map.
 */
package com.pririlix.car.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pririlix.car.R;
import com.pririlix.car.bean.UnInvoiceBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The trips an invoice can cover, each row with a check box. getMap holds, for every position,
 * whether its row is checked; a tap is handed to RecycleViewItemClickListener, which toggles it
 * with setSelectItem.
 */
public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {

    public interface RecycleViewItemClickListener {
        void onItemClickListener(View view, int position);
    }

    private List<UnInvoiceBean> list;
    private Context context;
    /**
     * Filled once in the constructor with false for each position 0 to size-1; it is not updated
     * if the list later changes size.
     */
    private Map<Integer, Boolean> map = new HashMap<>();
    private RecycleViewItemClickListener listener;
    /**
     * Formats each trip's start time as year, month and day with Chinese unit characters, then a
     * 24-hour clock.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    public ListAdapter(List<UnInvoiceBean> list, Context context) {
        this.list = list;
        this.context = context;
        for (int i = 0; i < list.size(); i++) {
            map.put(i, false);
        }
    }

    public Map<Integer, Boolean> getMap() {
        return map;
    }

    public void setSelectItem(int position) {
        // Flips the stored flag; notifyItemChanged rebinds only that row, and onBindViewHolder
        // reads the new value there.
        map.put(position, !map.get(position));
        notifyItemChanged(position);
    }

    public void setRecycleItemClickListener(RecycleViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_uninvoice, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UnInvoiceBean bean = list.get(position);
        // The box is set from the map on every bind, so a recycled view shows the flag of the
        // position it now holds, not the one it held before.
        holder.check.setChecked(map.get(position));
        holder.time.setText(dateFormat.format(new Date(bean.getStartTime())));
        holder.carNo.setText(bean.getCarNo());
        holder.amount.setText("¥ " + bean.getAmount());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after rows move; a
                // listener has to be set before any row is tapped.
                listener.onItemClickListener(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox check;
        TextView time, carNo, amount;

        ViewHolder(View itemView) {
            super(itemView);
            check = (CheckBox) itemView.findViewById(R.id.check);
            time = (TextView) itemView.findViewById(R.id.tv_ordertime);
            carNo = (TextView) itemView.findViewById(R.id.tv_carno);
            amount = (TextView) itemView.findViewById(R.id.tv_amount);
        }
    }
}
