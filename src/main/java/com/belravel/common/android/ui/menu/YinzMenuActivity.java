package com.belravel.common.android.ui.menu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.belravel.common.android.interfaces.OverlayFragmentListener;
import com.belravel.common.android.model.DynamicTitleBarData;
import com.belravel.nfl.bears.R;

/**
 * Base of the app's screens: a title bar above a content frame that receives the screen's own
 * layout, and a spinner over both.
 */
public class YinzMenuActivity extends AppCompatActivity implements View.OnClickListener, OverlayFragmentListener {

    /** Where an instructional overlay goes when the screen shows no fragment. */
    public static int RESOURCE_ID_SSO_FRAGMENT_CONTAINER = R.id.yinz_content_frame;

    protected YinzTitlebar titlebar;
    protected TextView titlebarTitle;
    private ViewGroup frame;
    private View spinner;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The league whose feeds the screen loads; null for the app's own. */
    protected String overrideLeague;
    /** The instructional overlay shown over the screen. */
    public Fragment overlayFragment;
    /** Inflates the screen's own views. */
    protected LayoutInflater inflate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.yinz_menu_activity);
        inflate = LayoutInflater.from(this);
        titlebar = findViewById(R.id.yinz_titlebar);
        titlebarTitle = findViewById(R.id.yinz_titlebar_title);
        frame = findViewById(R.id.yinz_content_frame);
        spinner = findViewById(R.id.yinz_spinner);
        populateTitlebar();
    }

    /** The theme has no action bar: the items of the screen's options menu are title-bar buttons. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        Menu menu = new MenuBuilder(this);
        onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView button = (TextView) getLayoutInflater().inflate(R.layout.titlebar_menu_item, titlebar, false);
            button.setText(item.getTitle());
            button.setOnClickListener(v -> onOptionsItemSelected(item));
            titlebar.addView(button);
        }
    }

    /** The screen's layout goes into the content frame, below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        frame.removeAllViews();
        LayoutInflater.from(this).inflate(layoutResID, frame, true);
    }

    @Override
    public void setContentView(View view) {
        frame.removeAllViews();
        frame.addView(view);
    }

    public ViewGroup getFrame() {
        return frame;
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titlebarTitle != null) {
            titlebarTitle.setText(title);
        }
    }

    public void applyTitlebarStyling(int backgroundColor, int tintColor, DynamicTitleBarData data) {
        titlebar.setBackgroundColor(backgroundColor);
        titlebarTitle.setTextColor(tintColor);
    }

    public void showTitlebar() {
        titlebar.setVisibility(View.VISIBLE);
    }

    public void hideTitlebar() {
        titlebar.setVisibility(View.GONE);
    }

    public void showSpinner() {
        spinner.setVisibility(View.VISIBLE);
    }

    public void hideSpinner() {
        spinner.setVisibility(View.GONE);
    }

    /** Shows the spinner from any thread. */
    public void postShowSpinner() {
        mainHandler.post(this::showSpinner);
    }

    public void postHideSpinner() {
        mainHandler.post(this::hideSpinner);
    }

    /** The league whose feeds the screen loads; null for the app's own. */
    public String getOverrideLeagueString() {
        return overrideLeague;
    }

    @Override
    public void openFragment() {
    }

    /** The instructional overlay is done: it leaves the screen. */
    @Override
    public void closeFragment() {
        if (overlayFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(overlayFragment).commit();
            overlayFragment = null;
        }
    }

    /** A screen that shows a page loads it again here; this one shows none. */
    @Override
    public void reloadFragment() {
    }

    /** Fills the title bar: the screen's title; screens add their buttons. */
    protected void populateTitlebar() {
        titlebarTitle.setText(getTitle());
    }

    /**
     * Taps on title-bar buttons that have no listener of their own: they go on to the visible
     * fragments that listen for clicks.
     */
    @Override
    public void onClick(View v) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment instanceof View.OnClickListener) {
                ((View.OnClickListener) fragment).onClick(v);
            }
        }
    }

    /** The screen's analytics names, for events of what it opens or shares. */
    public String getAnalyticsMajorForResolver() {
        return getAnalyticsMajorString();
    }

    public String getAnalyticsMinorForResolver() {
        return getAnalyticsMinorString();
    }

    /** The string resource that names the screen for analytics; 0 for none. */
    protected int getAnalyticsMajorResource() {
        return 0;
    }

    public String getAnalyticsMajorString() {
        return getAnalyticsMajorResource() == 0 ? null : getString(getAnalyticsMajorResource());
    }

    public String getAnalyticsMinorString() {
        return null;
    }
}
