package com.belravel.common.android.ui.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belravel.nfl.bears.R;
import com.squareup.picasso.Picasso;

/**
 * The title bar of YinzMenuActivity: the title, and a button that a screen sets on its right.
 */
public class YinzTitlebar extends LinearLayout {

    private View rightButton;

    public YinzTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the right button, replacing the one before: layoutRes inflated, its view viewId showing
     * iconRes. Taps go to the listener, or with none to the screen when it listens for clicks.
     * resourceVersion is the version of the app's art that iconRes is part of; a bundled icon is
     * shown as it is.
     *
     * @return the inflated layout
     */
    public View setRightIconButton(int iconRes, int layoutRes, int viewId, View.OnClickListener listener, int resourceVersion) {
        if (rightButton != null) {
            removeView(rightButton);
        }
        rightButton = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        View icon = rightButton.findViewById(viewId);
        if (icon instanceof ImageView) {
            ((ImageView) icon).setImageResource(iconRes);
        }
        if (listener == null && getContext() instanceof View.OnClickListener) {
            listener = (View.OnClickListener) getContext();
        }
        icon.setOnClickListener(listener);
        addView(rightButton);
        return rightButton;
    }

    /**
     * Sets the right button to an icon loaded from imageUrl, replacing the one before; taps go to
     * the listener.
     */
    public View setRightIconButtonFromServer(String imageUrl, View.OnClickListener listener) {
        View button = setRightIconButton(0, R.layout.button_icon_titlebar, R.id.view_button_titlebar_icon, listener, 0);
        View icon = button.findViewById(R.id.view_button_titlebar_icon);
        if (icon instanceof ImageView && imageUrl != null && !imageUrl.trim().isEmpty()) {
            Picasso.get().load(imageUrl.trim()).into((ImageView) icon);
        }
        return button;
    }
}
