/*
 * Binds each path in a string array to a fixed-size square ImageView loaded through Glide, with
 * the user's token and id in the query, and passes taps, with the row's current adapter position,
 * to the listener set through setOnItemClickListener.
 */
package com.pririlix.car.usercenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.YUtils;

/**
 * A row of thumbnails of a record's pictures; a tap is handed to OnItemClickListener.
 */
public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private String[] paths;
    private Context context;
    private User user;
    private OnItemClickListener listener;

    public OrderAdapter(String[] paths, Context context, User user) {
        this.paths = paths;
        this.context = context;
        this.user = user;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // Each thumbnail is 80 dp square with 8 dp to its right, converted to pixels for this
        // screen's density.
        int size = YUtils.dipTopx(context, 80);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.rightMargin = YUtils.dipTopx(context, 8);
        image.setLayoutParams(params);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the ImageView.
        return new RecyclerView.ViewHolder(image) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The query is appended before getUrl runs, so a relative path like a/b.jpg becomes the
        // server address plus /a/b.jpg?token=…&userId=…, while an http or https path keeps its own
        // host.
        Glide.with(context).load(YUtils.getUrl(paths[position] + "?token=" + user.getToken() + "&userId=" + user.getUserId())).dontAnimate()
                .into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, not captured at bind, so it matches the row's
                // current place in the list.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.length;
    }
}
