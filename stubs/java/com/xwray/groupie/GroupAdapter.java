// Stand-in for Groupie's GroupAdapter: Groupie is not served by the registries here.
// Written from the app's callers: a RecyclerView adapter over a list of Items. The view type is
// the item's layout id; a row is inflated from it and its view holder made by an item of that
// layout; binding calls the item's bind, and a click on the row goes to the click listener.
package com.xwray.groupie;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter<VH extends ViewHolder> extends RecyclerView.Adapter<VH> {

    private final List<Item<?>> items = new ArrayList<>();
    @Nullable
    private OnItemClickListener onItemClickListener;

    public void add(@NonNull Item<?> item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void add(int index, @NonNull Item<?> item) {
        items.add(index, item);
        notifyItemInserted(index);
    }

    public void removeGroup(int index) {
        items.remove(index);
        notifyItemRemoved(index);
    }

    public void clear() {
        int count = items.size();
        items.clear();
        notifyItemRangeRemoved(0, count);
    }

    @NonNull
    public Item<?> getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        for (Item<?> item : items) {
            if (item.getLayout() == viewType) {
                return (VH) item.createViewHolder(itemView);
            }
        }
        throw new IllegalStateException("No item with layout " + viewType);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Item item = items.get(position);
        item.bind(holder, position);
        holder.itemView.setOnClickListener(view -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item, view);
            }
        });
    }
}
