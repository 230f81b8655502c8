/*
 * Fills a RecyclerView with one row per ThumbnailItem. Each row is inflated from filter_item, and
 * binding puts the item's bitmap in its image and the filter name in its label. The list is kept
 * by reference, so later changes to it appear only after the owner notifies the adapter.
 */
package com.quametor;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.livewallpaperkkpicture.cat4.R;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

/** The filter strip's items: each thumbnail with its filter's name. */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterItem> {

    private final List<ThumbnailItem> items;

    public FilterAdapter(List<ThumbnailItem> items) {
        this.items = items;
    }

    @Override
    public FilterItem onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(FilterItem holder, int position) {
        ThumbnailItem item = items.get(position);
        // The thumbnail bitmap is shown as it is; the adapter makes no images of its own.
        holder.image.setImageBitmap(item.image);
        holder.name.setText(item.filterName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds a row's two views, found once when the row is inflated and reused for every later
     * bind.
     */
    public static class FilterItem extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        FilterItem(View view) {
            super(view);
            image = view.findViewById(R.id.filter_image);
            name = view.findViewById(R.id.filter_name);
        }
    }
}
