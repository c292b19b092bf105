/*
 * Turns a feature URL into an Intent for Unity's PermissionGateActivity, but only after the user
 * has given Unity consent. Without consent it shows the consent pop-up and returns null, so
 * nothing is launched. Scene and server settings are read from the URL's query parameters and
 * written to a shared preferences file before the intent is returned.
 */
package com.belravel.nba.mobile.resolvers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.PermissionGateActivity;
import com.belravel.common.android.consents.YCConsentManager;
import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

public class UnityResolver extends AbstractYcUrlResolver {

    @Override
    public Intent resolve(YCUrl url, Context context) {
        if (!YCConsentManager.getInstance(context).getUnityConsentStatus()) {
            YCConsentManager.getInstance(context).showPopUp(context);
            return null;
        }
        int scene_id = 0;
        String facepaintUrl = "";
        String MecServerBucket = "";
        String NonMecServerBucket = "";
        String mecHostname = "";
        String ut_hostname = "";
        int ut_sendport=0;
        int ut_receiveport=0;
        // Parsing stops at the first failure and keeps what it already read. A missing or
        // non-numeric scene_id leaves every value at its default of 0 or empty, while a bad
        // ut_sendport keeps the strings but leaves both ports at 0.
        try {
            scene_id = Integer.parseInt(url.getQueryParameter("scene_id"));
            facepaintUrl = url.getQueryParameter("facepaint_url");
            MecServerBucket = url.getQueryParameter("MecServerBucket");
            NonMecServerBucket = url.getQueryParameter("NonMecServerBucket");
            mecHostname = url.getQueryParameter("mecHostname");
            ut_hostname = url.getQueryParameter("ut_hostname");
            ut_sendport = Integer.parseInt(url.getQueryParameter("ut_sendport"));
            ut_receiveport = Integer.parseInt(url.getQueryParameter("ut_receiveport"));
        } catch (Exception e) {
            // User didn't get a scene id in the url with the Unity feature
        }
        SharedPreferences pref = context.getSharedPreferences (context.getPackageName()+".v2.playerprefs", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit= pref.edit();

        edit.putInt("scene_id", scene_id);
        edit.putString("facepaint_url", facepaintUrl);
        edit.putString("MecServerBucket", MecServerBucket);
        edit.putString("NonMecServerBucket", NonMecServerBucket);
        edit.putString("mecHostname", mecHostname);
        edit.putString("ut_hostname", ut_hostname);
        edit.putInt("ut_sendport", ut_sendport);
        edit.putInt("ut_receiveport", ut_receiveport);
        // commit writes synchronously, so the values are stored before the returned intent can
        // start the activity.
        edit.commit();

        return new Intent(context, PermissionGateActivity.class);
    }

    @Override
    public String[] getFeatures() {
        return new String[] {"YC_UNITY"};
    }

}
