package com.melvivio.crm.Genericrecycle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of any row type, for the document screens: a subclass tells
 * how to make the holder (setViewHolder, usually the shared ViewHolder), how to bind one item
 * (onBindData) and what a tap on a row does (onGetRecyclerItemClickListener).
 */
public abstract class GenericAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Told of a tap on a row, with the row's adapter position. */
    public interface OnRecyclerItemClicked {
        void onItemClicked(View view, int position);
    }

    private final Context context;
    private List<T> list;

    public GenericAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent, OnRecyclerItemClicked onRecyclerItemClicked);

    public abstract void onBindData(RecyclerView.ViewHolder holder, T data);

    public abstract OnRecyclerItemClicked onGetRecyclerItemClickListener();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return setViewHolder(parent, onGetRecyclerItemClickListener());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, list.get(position));
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public Context getContext() {
        return context;
    }

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    /** Shows the given items in place of the present ones. */
    public void updateList(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
