package com.pririlix.car.widget.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of one row layout, filled by convert. Paged lists hand each loaded page to onLoadSuccess;
 * when the last row shows and the page said there is more, the OnLoadMoreListener asks for page
 * getPage().
 */
public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface ItemClickListener {
        void onItemClicked(View view, int position);
    }

    protected Context mContext;
    private int layoutRes;
    private List<T> mData = new ArrayList<>();
    /** The next page to load: pages are counted from 1. */
    private int page = 1;
    private boolean hasMore;
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    private ItemClickListener itemClickListener;

    public RecyclerAdapter(Context context, int layoutRes) {
        mContext = context;
        this.layoutRes = layoutRes;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setNewData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public int getPage() {
        return page;
    }

    /** Every row's item, in the order shown. */
    public List<T> getData() {
        return mData;
    }

    /**
     * A refresh replaces the rows with this first page; otherwise the page is added below them.
     */
    public void onLoadSuccess(List<T> data, boolean refresh, boolean hasMore) {
        if (refresh) {
            mData.clear();
            page = 1;
        }
        mData.addAll(data);
        page++;
        this.hasMore = hasMore;
        loading = false;
        notifyDataSetChanged();
    }

    public void onLoadError() {
        loading = false;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final BaseViewHolder holder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutRes, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClicked(v, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        convert(holder, mData.get(position));
        if (position == mData.size() - 1 && hasMore && !loading && onLoadMoreListener != null) {
            loading = true;
            onLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
