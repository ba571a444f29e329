/*
 * Binds a list of FlickrPhoto to RecyclerView cells. onCreateViewHolder inflates item_photo_grid
 * and keeps its ImageView in a ViewHolder. onBindViewHolder loads the photo's URL at the size
 * named by the flickr_size_320 string through Picasso and sets a click handler that forwards to
 * the listener given at construction. The adapter keeps the caller's ArrayList itself, so the
 * caller's later changes to it show once the adapter is notified.
 */
package com.dallezo.photoatlas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallezo.photoatlas.R;
import com.dallezo.photoatlas.models.FlickrPhoto;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid of square photo thumbnails. A tap on a cell reports its position to the listener.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;

        ViewHolder(View cell) {
            super(cell);
            thumbnail = (ImageView) cell.findViewById(R.id.imgThumbnail);
        }
    }

    private Context context;
    private ArrayList<FlickrPhoto> photos;
    private OnItemClickListener listener;

    public PhotoGridAdapter(Context context, ArrayList<FlickrPhoto> photos, OnItemClickListener listener) {
        this.context = context;
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(context).inflate(R.layout.item_photo_grid, parent, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String url = photos.get(position).getSizedUrl(context.getString(R.string.flickr_size_320));
        // Picasso shows the placeholder until the image arrives, and it cancels the previous load
        // into the same ImageView when a recycled cell is bound again.
        Picasso.with(context).load(url).placeholder(R.drawable.ic_photo_placeholder).into(holder.thumbnail);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured in
                // onBindViewHolder, so it stays correct after items move. It can be
                // RecyclerView.NO_POSITION while the cell is being removed.
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the photos arrive.
        return photos == null ? 0 : photos.size();
    }
}
