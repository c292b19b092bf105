/*
 * Binds a PhotoData list to a RecyclerView of thumbnails, one ImageView per row, with ad tiles
 * included. updateData swaps the list in, and onBindViewHolder reads it by position and loads each
 * thumbUrl with Picasso. Taps go to the single listener given at construction. Ad impressions are
 * reported under the analytics names also given there.
 */
package com.belravel.nba.mobile.media.photos.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nfl.bears.R;
import com.squareup.picasso.Picasso;

/**
 * The gallery's thumbnails, photos and tile ads alike; a tap on one goes to the click listener,
 * and each tile ad shown is reported under the gallery's analytics names.
 */
public class PhotoThumbsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final View.OnClickListener onClickListener;
    private final String analyticsMajor;
    private final String analyticsMinor;
    private PhotoData data;

    public PhotoThumbsAdapter(View.OnClickListener onClickListener, String analyticsMajor, String analyticsMinor) {
        this.onClickListener = onClickListener;
        this.analyticsMajor = analyticsMajor;
        this.analyticsMinor = analyticsMinor;
    }

    public void updateData(PhotoData data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // There are zero rows until updateData has been given a list.
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View thumb = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_thumb_item, parent, false);
        // Every tile shares the one listener, which receives only the tapped view, not its
        // position or its Photo.
        thumb.setOnClickListener(onClickListener);
        return new RecyclerView.ViewHolder(thumb) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Photo photo = data.get(position);
        Picasso.get().load(photo.thumbUrl).into((ImageView) holder.itemView);
        // An impression is reported on each bind, so an ad tile scrolled away and back is counted
        // again.
        if (photo.isAd) {
            AnalyticsManager.registerGalleryTileAdImpression(analyticsMajor, analyticsMinor, photo.id);
        }
    }
}
