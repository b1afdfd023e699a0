/*
 * Rows of the track list are built from these objects. Gson fills the private fields from JSON,
 * mapping artwork_url and stream_url to the camel-case fields, because the class has no setters.
 * FastAdapter then asks the item for its view type and layout, wraps the inflated view in a
 * ViewHolder, and calls bindView to put the title and the user's name into the row.
 */
package com.free.freemusiclegal.models;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.freemusiclegal.R;
import com.google.gson.annotations.SerializedName;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

/**
 * A track as the API returns it, and its row in the list.
 */
public class Item extends AbstractItem<Item, Item.ViewHolder> {
    private String title;
    private User user;
    @SerializedName("artwork_url")
    private String artworkUrl;
    @SerializedName("stream_url")
    private String streamUrl;

    public String getTitle() {
        return title;
    }

    public User getUser() {
        return user;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    @Override
    public int getType() {
        // FastAdapter tells item view types apart by this id, so every Item row shares the
        // track_row type.
        return R.id.track_row;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_track;
    }

    @NonNull
    @Override
    public ViewHolder getViewHolder(@NonNull View view) {
        return new ViewHolder(view);
    }

    @Override
    public void bindView(@NonNull ViewHolder holder, @NonNull List<Object> payloads) {
        // The base class binds first, so its own setup runs before the texts are set.
        super.bindView(holder, payloads);
        holder.title.setText(title);
        holder.user.setText(user.getUsername());
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView user;

        ViewHolder(View view) {
            super(view);
            // Both views are found once per holder, so a rebind does no view lookups.
            title = view.findViewById(R.id.title);
            user = view.findViewById(R.id.subtitle);
        }
    }
}
