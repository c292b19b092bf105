package com.belravel.nba.mobile.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belravel.common.android.application.BaseApplication;
import com.belravel.common.android.bus.events.YCLoginCompleteEvent;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.KeyValuePair;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobile.accounts.data.ProfileValue;
import com.belravel.nba.mobile.accounts.data.SSOConfigData;
import com.belravel.nba.mobile.accounts.data.SegmentationToken;
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent;
import com.belravel.nba.mobile.accounts.events.UserSSOEvent;
import com.belravel.nba.mobile.wallet.YCSSOLoginEvent;
import com.belravel.nfl.bears.R;
import com.belravel.wallet.core.util.WalletCoreUtilsKt;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The user's account: the access ticket and its expiry, the Yinz id, the stored profile and
 * segmentation token (kept in preferences), signing in and out against the backend, and the
 * sign-in set-up with its workflows.
 */
public class BelravelAccountManager {

    /** The request header that carries the access ticket to the backend. */
    public static final String TICKET_HEADER = "X-BelraVel-Ticket";

    private static final String PREF_FILE = "Account preferences file";
    private static final String KEY_TICKET = "Account ticket key";
    private static final String KEY_TICKET_EXPIRATION = "Account ticket expiration key";
    private static final String KEY_YINZ_ID = "Yinz id key";
    private static final String KEY_PROFILE = "Account profile key";
    private static final String KEY_SEGMENTATION_TOKEN = "Segmentation token key";
    private static final Type PROFILE_TYPE = new TypeToken<HashMap<String, ProfileValue>>() {}.getType();
    private static final MediaType JSON = MediaType.get("application/json");

    private static final OkHttpClient httpClient = new OkHttpClient();
    private static final Gson gson = new Gson();
    private static SSOConfigData ssoConfig = new SSOConfigData();

    /** The backend's answer to a sign-in. */
    private static class LoginReply {
        String ticket;
        long expiration_abs_millis;
        String yinzId;
        SegmentationToken segmentationToken;
    }

    private static SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getYinzId() {
        return preferences().getString(KEY_YINZ_ID, "");
    }

    /** Signed in: a ticket that has not expired. */
    public static boolean isUserAuthenticated() {
        return !getCachedAccessTicket().isEmpty();
    }

    /** The access ticket while it is valid, else "". */
    public static String getCachedAccessTicket() {
        String ticket = preferences().getString(KEY_TICKET, "");
        return WalletCoreUtilsKt.isTicketValid(ticket, getAccessTicketExpiration()) ? ticket : "";
    }

    /** When the access ticket expires: epoch milliseconds as text, "" when there is none. */
    public static String getAccessTicketExpiration() {
        return preferences().getString(KEY_TICKET_EXPIRATION, "");
    }

    /** Whether featureId is one of the features that need the user signed in (a setting). */
    public static boolean isSSOFeature(String featureId) {
        return Arrays.asList(BaseApplication.getInstance().getResources().getStringArray(R.array.sso_features)).contains(featureId);
    }

    public static boolean isFeatureAuthenticated(String featureId) {
        return isUserAuthenticated();
    }

    /** The sign-in screen for featureId: the workflow of workflowType (signing in when null). */
    public static Intent initLandingPage(Context context, String featureId, String workflowType, boolean autoLogin) {
        return new Intent(context, AuthInfoGateLandingActivity.class)
                .putExtra(AuthInfoGateLandingActivity.EXTRA_FEATURE_ID, featureId)
                .putExtra(AuthInfoGateLandingActivity.EXTRA_WORKFLOW, workflowType);
    }

    /** Asks the user to sign in again: the message, then the sign-in screen under title. */
    public static void promptUserLogin(String title, String message) {
        Context context = BaseApplication.getInstance();
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            context.startActivity(initLandingPage(context, "", null, false)
                    .putExtra(AuthInfoGateLandingActivity.EXTRA_TITLE, title)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        });
    }

    /** A sign-in page preloaded in the background is no longer needed; this app preloads none. */
    public static void clearPreloadWebview() {
    }

    public static Map<String, ProfileValue> getStoredUserProfile() {
        Map<String, ProfileValue> profile = gson.fromJson(preferences().getString(KEY_PROFILE, "{}"), PROFILE_TYPE);
        return profile != null ? profile : new HashMap<>();
    }

    /** The segmentation token that came with the sign-in, or null. */
    public static SegmentationToken getSegmentationToken() {
        return gson.fromJson(preferences().getString(KEY_SEGMENTATION_TOKEN, ""), SegmentationToken.class);
    }

    /**
     * Keeps the account that a web page signed in to: ticket valid until validSpan (epoch
     * milliseconds as text). Asks the backend for the profile; call it off the main thread.
     */
    public static void setYCAccountFromWebBridge(String ticket, String validSpan, String yinzId, boolean accountCreated) {
        DLog.v("SSO", "Account from the web" + (accountCreated ? ", newly created" : ""));
        store(ticket, validSpan, yinzId, null);
    }

    /** Signs in with email and password against the backend; call it off the main thread. */
    public static boolean loginSync(String email, String password) {
        JsonObject request = new JsonObject();
        request.addProperty("email", email);
        request.addProperty("password", password);
        String reply = callSync(BaseApplication.getInstance().getString(R.string.sso_login_path), RequestBody.create(request.toString(), JSON));
        LoginReply login = reply != null ? gson.fromJson(reply, LoginReply.class) : null;
        if (login == null || login.ticket == null) {
            return false;
        }
        store(login.ticket, String.valueOf(login.expiration_abs_millis), login.yinzId, login.segmentationToken);
        return isUserAuthenticated();
    }

    public static void logoutSync(Activity activity) {
        preferences().edit().clear().commit();
        announce(false);
    }

    /** Saves data to the profile's segment on the backend: the profile as stored then, or null. */
    public static Map<String, ProfileValue> saveProfileSync(List<KeyValuePair> data, String segment) {
        String path = BaseApplication.getInstance().getString(R.string.sso_profile_path) + "?segment=" + segment;
        String reply = callSync(path, RequestBody.create(gson.toJson(data), JSON));
        if (reply == null) {
            return null;
        }
        preferences().edit().putString(KEY_PROFILE, reply).commit();
        return getStoredUserProfile();
    }

    private static void store(String ticket, String expiration, String yinzId, SegmentationToken segmentationToken) {
        preferences().edit()
                .putString(KEY_TICKET, ticket != null ? ticket : "")
                .putString(KEY_TICKET_EXPIRATION, expiration != null ? expiration : "")
                .putString(KEY_YINZ_ID, yinzId != null ? yinzId : "")
                .putString(KEY_SEGMENTATION_TOKEN, segmentationToken != null ? gson.toJson(segmentationToken) : "")
                .commit();
        String profile = isUserAuthenticated() ? callSync(BaseApplication.getInstance().getString(R.string.sso_profile_path), null) : null;
        preferences().edit().putString(KEY_PROFILE, profile != null ? profile : "{}").commit();
        announce(isUserAuthenticated());
    }

    /** Tells the app that the user signed in or out. */
    private static void announce(boolean signedIn) {
        RxBus bus = RxBus.getInstance();
        bus.post(new UserSSOEvent(signedIn));
        bus.post(new YCSSOLoginEvent(signedIn));
        if (signedIn) {
            bus.post(new YCLoginCompleteEvent());
        }
        bus.post(new ForceRefreshCardsListEvent());
    }

    /** Loads the sign-in set-up from the backend and keeps it; null when it cannot be had. */
    public static SSOConfigData loadSSOConfig() {
        String reply = callSync(BaseApplication.getInstance().getString(R.string.sso_config_path), null);
        SSOConfigData config = reply != null ? gson.fromJson(reply, SSOConfigData.class) : null;
        if (config != null) {
            ssoConfig = config;
        }
        return config;
    }

    /** The workflow of type in the sign-in set-up, or null. */
    public static SSOConfigData.Workflow getWorkflow(SSOConfigData.WorkflowType type) {
        for (SSOConfigData.Workflow workflow : ssoConfig.workflows) {
            if (workflow.type == type) {
                return workflow;
            }
        }
        return null;
    }

    /**
     * The body of the backend's answer at path (relative to its address), with the access ticket
     * while signed in: a POST of body, or a GET when body is null. Null when the request fails.
     */
    public static String callSync(String path, RequestBody body) {
        Request.Builder request = new Request.Builder().url(BaseConfig.getBaseUrl(null) + path);
        String ticket = getCachedAccessTicket();
        if (!ticket.isEmpty()) {
            request.header(TICKET_HEADER, ticket);
        }
        if (body != null) {
            request.post(body);
        }
        try (Response response = httpClient.newCall(request.build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        } catch (IOException e) {
            DLog.e("Request failed: " + path, e);
            return null;
        }
    }
}
