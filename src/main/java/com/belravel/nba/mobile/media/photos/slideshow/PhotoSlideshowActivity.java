/*
 * Shows a gallery's photos as full-width pages of a horizontal RecyclerView, each an image loaded
 * by Picasso above its caption. The title, the SlideshowPhoto list and the start index all come
 * from the launching Intent's extras. The list is read once in onCreate, and the adapter reads it
 * by position.
 */
package com.belravel.nba.mobile.media.photos.slideshow;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nfl.bears.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * A gallery's photos one at a time, with their captions, from the one the gallery was tapped on;
 * a swipe goes to the next or the one before.
 */
public class PhotoSlideshowActivity extends YinzMenuActivity {

    /**
     * The photos are held as SlideshowPhoto so that the list is Serializable and can travel as an
     * Intent extra.
     */
    private ArrayList<SlideshowPhoto> photos;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_slideshow_activity);
        setTitle(getIntent().getStringExtra("photo slideshow activity extra title"));
        photos = (ArrayList<SlideshowPhoto>) getIntent().getSerializableExtra("Photo slideshow activity extra photos");

        RecyclerView pager = findViewById(R.id.slideshow_pager);
        pager.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The snap helper settles every scroll or fling on a single page, which makes the list
        // behave like a pager.
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.photo_slideshow_item, parent, false)) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                View page = holder.itemView;
                // Pages are recycled, so both the image and the caption are set again on every
                // bind.
                Picasso.get().load(photos.get(position).url).into((ImageView) page.findViewById(R.id.slideshow_image));
                ((TextView) page.findViewById(R.id.slideshow_caption)).setText(photos.get(position).caption);
            }

            @Override
            public int getItemCount() {
                return photos.size();
            }
        });
        // Without the start index extra, the slideshow opens on the first photo; an index of 3
        // opens on the fourth.
        pager.scrollToPosition(getIntent().getIntExtra("phto slidehow activity extra start index", 0));
    }
}
