/*
 * Shows a tap-through sequence of overlay images for one Overlay that is handed over as a
 * serialized fragment argument. newInstance stores the Overlay in the arguments bundle, onCreate
 * reads it back, and onCreateView collects the image URLs for the device's form factor and loads
 * the first one with Glide. Each tap on the image advances imageIndex and loads the next URL with
 * Picasso. A tap past the last image asks the host's listener to close the fragment, and that
 * listener was told about the opening in onAttach.
 */
package com.belravel.common.android.onboarding.intructionaloverlay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;
import com.belravel.common.android.R;
import com.belravel.common.android.interfaces.OverlayFragmentListener;
import com.belravel.common.android.onboarding.intructionaloverlay.data.Overlay;
import com.belravel.common.android.util.config.BaseConfig;

import java.util.ArrayList;
import java.util.List;

public class InstructionalOverlayFragment extends Fragment {
    /**
     * Bundle key written by newInstance and read in onCreate, so both must use this same string.
     */
    private static final String ARGUMENT_OVERLAY_ITEM = "Instructional overlay item argument";

    private OverlayFragmentListener listener;
    private Overlay overlay;
    private ImageView overlayImage;

    /**
     * Image URLs in display order, replaced in onCreateView by getUrls and read by the click
     * listener on every tap.
     */
    List<String> urls = new ArrayList<>();
    private int imageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the Overlay that newInstance stored, so the fragment has to be created through
        // newInstance for the arguments to exist.
        overlay = (Overlay) getArguments().getSerializable(ARGUMENT_OVERLAY_ITEM);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        // Only a host that implements OverlayFragmentListener gets the openFragment notice and can
        // later receive closeFragment; for any other host, listener stays null.
        if (context instanceof OverlayFragmentListener){
            listener = (OverlayFragmentListener) context;
            listener.openFragment();
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_instructional_overlay, container, false);

        urls = this.getUrls();
        // With no matching URLs, no image is loaded and no click listener is attached, so nothing
        // in this fragment ever calls closeFragment.
        if (urls != null && urls.size() > 0) {

            overlayImage = rootView.findViewById(R.id.instruction_overlay_image_view);
            Glide
                    .with(this.getContext())
                    .load(urls.get(0))
                    .into(overlayImage);

            overlayImage.setOnClickListener(this.clickListener);
        }

        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // imageIndex is the index of the image on screen; it starts at 0, matching urls.get(0)
            // loaded above.
            imageIndex++;
            // With three URLs, the first two taps move the index to 1 and 2 and load the second
            // and third images. The third tap makes it 3, which equals the size, so closeFragment
            // runs.
            if (imageIndex < urls.size()) {
                Picasso.get()
                        .load(urls.get(imageIndex))
                        .noPlaceholder()
                        .into(overlayImage);
            } else {
                listener.closeFragment();
            }
        }
    };

    private List<String> getUrls() {
        List<String> urls = new ArrayList<>();
        // Walks every OverlayItem and then its Items in config order, so the slides keep the order
        // of the XML.
        for (Overlay.OverlayItem overlayItem : overlay.getOverlayItems()) {
            for (Overlay.Item item : overlayItem.getItems()) {
                // On tablets only items whose FormFactors value is "t" (any case) are kept, and
                // otherwise only "m". The value is dereferenced directly, so each Item needs that
                // attribute.
                if (BaseConfig.isTABLET) {
                    if (item.getFormfactor().equalsIgnoreCase("t"))
                        urls.add(item.getUrl());
                } else {
                    if (item.getFormfactor().equalsIgnoreCase("m"))
                        urls.add(item.getUrl());
                }
            }
        }
        return urls;
    }

    /**
     * Puts the Overlay into the arguments bundle so that it is restored along with the fragment
     * and read back in onCreate.
     */
    public static InstructionalOverlayFragment newInstance(Overlay overlay)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENT_OVERLAY_ITEM, overlay);
        InstructionalOverlayFragment fragment = new InstructionalOverlayFragment();
        fragment.setArguments(args);
        return fragment;
    }


}
