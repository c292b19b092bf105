/*
 * Shows a photo gallery as a four-column thumbnail grid and can splice a sponsored tile ad into
 * it. The gallery is loaded from a URL built from intent extras and the gallery type. The ad and
 * the gallery arrive separately: onResume subscribes to the ad stream and loadWithNode parses the
 * gallery node, and whichever arrives second calls addTileAdToData, which inserts the ad at most
 * once. populate passes the merged list to the adapter and shows the description. Tapping a
 * thumbnail either follows the ad's clickthrough or opens the slideshow with ad tiles removed and
 * the start index shifted to match.
 */
package com.belravel.nba.mobile.media.photos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belravel.common.android.ads.AdService;
import com.belravel.common.android.ads.AdsData;
import com.belravel.common.android.analytics.AdobeManager;
import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.loading.LoadingActivity;
import com.belravel.common.android.util.NamedValue;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.integration.util.URLResolver;
import com.belravel.loyalty.events.LoyaltyReportEvent;
import com.belravel.loyalty.model.achievement.RequirementAction;
import com.belravel.nba.mobile.analytics.AdobeAnalyticsUtil;
import com.belravel.nba.mobile.media.photos.adapter.PhotoThumbsAdapter;
import com.belravel.nba.mobile.media.photos.data.Photo;
import com.belravel.nba.mobile.media.photos.data.PhotoData;
import com.belravel.nba.mobile.media.photos.slideshow.PhotoSlideshowActivity;
import com.belravel.nba.mobile.media.photos.slideshow.SlideshowPhoto;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.nba.mobile.web.WebActivity;
import com.belravel.nfl.bears.R;

import java.util.ArrayList;
import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RedesignPhotoThumbsActivity extends LoadingActivity implements AdobeManager.LoadingAdobeTracker {

    private RecyclerView photoRecyclerView;
    private PhotoThumbsAdapter adapter;

    /**
     * Read from intent extras in onCreate; path stays null when its extra is absent, and
     * getLoadingUrl then returns null.
     */
    private String path, galleryId, playerId, date, name;

    private LinearLayout summaryContainer;
    private TextView summaryText;

    /**
     * Decides the loading path resource, the loading id, the analytics major resource and the
     * analytics minor string.
     */
    private PhotoThumbsActivity.GalleryType type;
    private PhotoData data;
    /**
     * Null until the ad observable first emits; the click listener reads its clickthrough_url when
     * an ad tile is tapped.
     */
    private AdsData.Ad galleryTileAd;
    /**
     * Set only after tiles were actually inserted, so later resumes or a late gallery load do not
     * insert them again; stays false when the gallery was too small.
     */
    private boolean addedTileAds;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent parentIntent = getIntent();

        galleryId = parentIntent.getStringExtra("Photo thumbs activity extra gallery id");
        date = parentIntent.getStringExtra("Photo thumbs activity extra date");
        playerId = parentIntent.getStringExtra("Photo thumbs activity extra player id");
        name = parentIntent.getStringExtra("Photo thumbs activity extra name");
        if(!TextUtils.isEmpty(name))
        {
            setTitle(name);
        }

        type = PhotoThumbsActivity.GalleryType.fromString( parentIntent.getStringExtra("Photo thumbs activity extra gallery type") );

        if(parentIntent.hasExtra("Photo thumbs activity extra path"))
        {
            path = parentIntent.getStringExtra("Photo thumbs activity extra path");
        }
        else
        {
            path = null;
        }
        // Built after type and the ids are set, because getAnalyticsMinorString reads them, and
        // populateViews attaches this adapter to the grid.
        adapter = new PhotoThumbsAdapter(onClickListener, getAnalyticsMajorString(), getAnalyticsMinorString());

        super.onCreate(savedInstanceState);

        RxBus.getNamedInstance("LOYALTY_BUS").post(new LoyaltyReportEvent(RequirementAction.ACTION_VIEW_GALLERY));

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The layout position indexes data directly, because the adapter was given data with
            // the ad tiles already inserted.
            int position = photoRecyclerView.getChildLayoutPosition(v);

            // Ad tiles carry the ad id, so the click is reported against it. http clickthroughs
            // open in WebActivity; any other URL is resolved to an intent by YCUrlResolver without
            // launching, and started here.
            if(data.get(position) != null && data.get(position).isAd)
            {
                AnalyticsManager.registerGalleryTileAdClickEvent(getAnalyticsMajorString(), getAnalyticsMinorString(), data.get(position).id, null);
                if(!TextUtils.isEmpty(galleryTileAd.clickthrough_url))
                {
                    Intent intent;
                    if(galleryTileAd.clickthrough_url.startsWith("http"))
                    {
                        intent = new Intent(RedesignPhotoThumbsActivity.this, WebActivity.class);
                        intent.putExtra(WebActivity.EXTRA_URL, galleryTileAd.clickthrough_url);
                    }
                    else
                    {
                        intent = YCUrlResolver.get().intentForUrl(galleryTileAd.clickthrough_url, RedesignPhotoThumbsActivity.this,
                                        URLResolver.LaunchType.DO_NOT_LAUNCH);
                    }
                    startActivity(intent);
                }
                // Returning here stops an ad tap from also opening the slideshow.
                return;
            }

            ArrayList<SlideshowPhoto> photos = new ArrayList<>();

            // firstAdPosition is the index of the first ad tile, and numAd counts only the ad
            // tiles before the tapped position.
            int firstAdPosition = -1;
            int numAd = 0;
            for(int i = 0; i < data.size(); i++)
            {
                if(!data.get(i).isAd)
                {
                    photos.add(new SlideshowPhoto(data.get(i)));
                }
                else
                {
                    if(firstAdPosition == -1)
                    {
                        firstAdPosition = i;
                    }
                    if(i < position) numAd++;
                }
            }

            // Slideshow excludes ad tiles, so shift the index past them
            int selectedPosition = position;
            // With a 2x2 ad at start_row 1, the tiles sit at 4, 5, 8 and 9. Tapping 6 gives numAd
            // 2 and firstAdPosition 4, so 6 > 5 and the slideshow starts at 4. Tapping 10 gives
            // numAd 4, so 10 > 7 and it starts at 6. Taps before the first ad keep their index.
            if(numAd > 0 && position > (firstAdPosition + numAd  - 1))
            {
                selectedPosition -= numAd;
            }

            Intent intent = new Intent(RedesignPhotoThumbsActivity.this, PhotoSlideshowActivity.class);
            intent.putExtra("Photo slideshow activity extra photos", photos);
            intent.putExtra("photo slideshow activity extra title", data.title);
            intent.putExtra("phto slidehow activity extra start index", selectedPosition);
            intent.putExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID, getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
            // The date is always sent, as an empty string when absent, while the player and
            // gallery ids are added only when present.
            intent.putExtra("photo slideshow activity extra date", date != null ? date : "");
            if(playerId != null) intent.putExtra("photo slideshow activity extra player id", playerId);
            if(galleryId != null) intent.putExtra("photo slideshow activity extra gallery id", galleryId);
            intent.putExtra("photo slideshow activity extra slideshow type", type.toString());
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Subscribes on every resume. The ad is fetched on a new thread and handled on the main
        // thread because populate touches views. If the gallery has not loaded yet, only the ad is
        // stored and loadWithNode inserts it.
        subscriptions.add(AdService.getGalleryTileAdObservable(getAnalyticsMajorString(),getAnalyticsMinorString())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdsData.Ad>() {
                    @Override
                    public void call(AdsData.Ad ad) {
                        galleryTileAd = ad;
                        if(data != null)
                        {
                            addTileAdToData();
                            populate();
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        // Clears the analytics gallery tile ad state before the base pause handling runs.
        AnalyticsManager.resetGalleryTileAds();
        super.onPause();
    }

    @Override
    protected void populateViews() {
        setContentView(R.layout.photo_thumbs_redesign_activity);

        photoRecyclerView = findViewById(R.id.thumbs_recycler_view);
        summaryContainer = findViewById(R.id.summary_description_container);
        summaryText = findViewById(R.id.summary_description);

        if(photoRecyclerView != null)
        {
            // Four columns. addTileAdToData places tiles at row*4 indexes, so the span count and
            // that arithmetic must change together.
            photoRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
            photoRecyclerView.setAdapter(adapter);
            photoRecyclerView.setHasFixedSize(true);
        }
    }

    @Override
    protected String getLoadingUrl() {
        // Example: for a MEDIA gallery the URL is the league base URL, then path, then galleryId.
        // For INSTAGRAM the id part is a ?teamId= query instead.
        if(!TextUtils.isEmpty(path)){
            return BaseConfig.getBaseUrl(getOverrideLeagueString()) + path + getLoadingId();
        }
        else return null;
    }

    @Override
    protected int getLoadingPath() {
        // PLAYER and INSTAGRAM have their own paths; MEDIA and every other type share the photos
        // path.
        switch (type)
        {
            case PLAYER: return R.string.LOADING_PATH_PLAYER_PHOTOS;
            case INSTAGRAM: return R.string.LOADING_PATH_INSTAGRAM;
            default: return R.string.LOADING_PATH_PHOTOS;
        }
    }

    @Override
    protected String getLoadingId() {

        switch (type)
        {
            case PLAYER: return playerId;
            case MEDIA: return galleryId;
            case INSTAGRAM: return galleryId != null ? "?teamId="+galleryId : null;
            default: return null;
        }
    }

    @Override
    protected void loadWithNode(Node node) {
        // Replaces any earlier gallery with the parsed node. If the ad arrived first, it is
        // spliced in here, since the ad callback inserts only when data already exists.
        data = new PhotoData(node);

        if(galleryTileAd != null)
        {
            addTileAdToData();
        }
    }

    @Override
    protected void populate() {
        adapter.updateData(data);
        adapter.notifyDataSetChanged();

        super.populate();

        // The summary row is hidden when there is no gallery or its description is empty.
        if(data != null && !data.description.isEmpty())
        {
            summaryContainer.setVisibility(View.VISIBLE);
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(data.description);
        } else summaryContainer.setVisibility(View.GONE);

        if (AdobeManager.ADOBE_ENABLED) {
            super.loadedAdobeExtraVarsReady();
        }
    }

    @Override
    protected int getAnalyticsMajorResource() {
        return (type == PhotoThumbsActivity.GalleryType.PLAYER) ? R.string.analytics_res_major_player_photo_thumbs : R.string.analytics_res_major_photo_thumbs;
    }

    @Override
    public String getAnalyticsMinorString() {
        return (type == PhotoThumbsActivity.GalleryType.PLAYER) ? playerId : galleryId;
    }

    private void addTileAdToData()
    {
        // Both the ad callback and loadWithNode can call this, and the callback runs on each
        // resume, so the flag prevents a second insertion.
        if(addedTileAds)
        {
            return;
        }

        // A 2x2 ad goes in as two pairs in the first two columns of rows start_row and
        // start_row+1. With start_row 1, the first pair lands at 4 and 5, and the second at 8 and
        // 9 once the first pair is in, so the gallery needs start_row*4+2 photos. The two subLists
        // need at least four images.
        if("2x2".equals(galleryTileAd.configuration) && data.size() >= 8 && data.size() >= galleryTileAd.start_row * 4 + 2)
        {
            int row = galleryTileAd.start_row;
            ArrayList<Photo> photos = new ArrayList<>(4);
            int count = 0;
            for(String imgUrl : galleryTileAd.images)
            {
                // Each tile carries the ad's clickthrough and id plus its index within the ad,
                // counting from 0 in images order.
                photos.add(new Photo(imgUrl, galleryTileAd.clickthrough_url, galleryTileAd.id, count++));
            }

            data.addAll(galleryTileAd.start_row * 4, photos.subList(0,2));// add the first 2 images
            data.addAll((galleryTileAd.start_row+1)*4, photos.subList(2, 4));// add the 2nd 2 images
        }
        else if("4x1".equals(galleryTileAd.configuration) && data.size() >= 4 && data.size() >= galleryTileAd.start_row * 4)
        {
            // A 4x1 ad fills one whole grid row. For example, start_row 2 inserts at index 8, so
            // the gallery needs at least eight photos.
            int position = galleryTileAd.start_row * 4;
            ArrayList<Photo> photos = new ArrayList<>(4);
            int count = 0;
            for(String imgUrl : galleryTileAd.images)
            {
                photos.add(new Photo(imgUrl, galleryTileAd.clickthrough_url, galleryTileAd.id, count++));
            }
            // All of the ad's images go in as one block at the row start.
            data.addAll(position, photos);
        }
        else return;

        addedTileAds = true;
    }

    @Override
    public HashMap<String, String> getLoadedAdobeExtraVars() {
        HashMap<String,String> adobeExtraVars = new HashMap<String,String>();
        // Before the gallery loads, the map is returned empty.
        if(data != null) {
            adobeExtraVars.put("photoGallery", data.title);
            adobeExtraVars.put("galleryId", getIntent().getStringExtra(AdobeAnalyticsUtil.EXTRA_ANALYTICS_ID));
        }
        return adobeExtraVars;
    }

    @Override
    public boolean shouldAutoupdate() {
        return false;
    }

    @Override
    protected String getAdobePageDetail() {
        // Reads the title from the loaded gallery, so it relies on loadWithNode having set data.
        return data.title;
    }

    @Override
    public Object getAnalyticsExtraDataObject() {
        // The name is the player or gallery id from getAnalyticsMinorString. Before loading, the
        // title falls back to PHOTO GALLERY.
        return new NamedValue(getAnalyticsMinorString(), data != null ? data.title : "PHOTO GALLERY");
    }
}
