package com.belravel.common.android.ads;

import com.belravel.common.android.R;
import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * Asks the ad service for the ads that screens show.
 */
public class AdService {

    /**
     * The tile ad of the gallery screen named major and minor, fetched on subscription; nothing is
     * emitted when the service has none for it or cannot be reached.
     */
    public static Observable<AdsData.Ad> getGalleryTileAdObservable(String major, String minor) {
        return Observable.defer(() -> {
            Map<String, String> parameters = new HashMap<>();
            parameters.put("major", String.valueOf(major));
            parameters.put("minor", String.valueOf(minor));
            Connection connection = ConnectionFactory.getConnection(
                    BaseApplication.getInstance().getString(R.string.gallery_tile_ad_path),
                    ConnectionFactory.RequestMethod.GET, null, null, parameters, true, true, true);
            AdsData.Ad ad = connection.dataValid
                    ? new Gson().fromJson(new String(connection.data, StandardCharsets.UTF_8), AdsData.Ad.class) : null;
            return ad == null ? Observable.<AdsData.Ad>empty() : Observable.just(ad);
        });
    }
}
