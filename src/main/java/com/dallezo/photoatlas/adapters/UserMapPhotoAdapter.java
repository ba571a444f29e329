/*
 * Adds two gestures to the photo grid. The tap listener handed to the base adapter turns each tap
 * into positionListener.onPositionChanged. onBindViewHolder adds a long-press handler to each
 * cell. The long-click listener can be set at any time after construction, because it is read on
 * each press.
 */
package com.dallezo.photoatlas.adapters;

import android.content.Context;
import android.view.View;

import com.dallezo.photoatlas.interfaces.PositionListener;
import com.dallezo.photoatlas.models.FlickrPhoto;

import java.util.ArrayList;

/**
 * The photo grid of a collection: a tap reports the position to the PositionListener, and a long
 * press to the long-click listener.
 */
public class UserMapPhotoAdapter extends PhotoGridAdapter {

    public interface OnPhotoLongClickListener {
        void onPhotoLongClick(int position);
    }

    private OnPhotoLongClickListener longClickListener;

    public UserMapPhotoAdapter(Context context, ArrayList<FlickrPhoto> photos, final PositionListener positionListener) {
        super(context, photos, new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                positionListener.onPositionChanged(position);
            }
        });
    }

    public void setOnPhotoLongClickListener(OnPhotoLongClickListener listener) {
        this.longClickListener = listener;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The base binding runs first, so the image load and the tap handler are in place before
        // the long press is added.
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed, so the
                // view's normal handling goes on. Returning true marks the press as handled.
                if (longClickListener == null) return false;
                longClickListener.onPhotoLongClick(holder.getAdapterPosition());
                return true;
            }
        });
    }
}
