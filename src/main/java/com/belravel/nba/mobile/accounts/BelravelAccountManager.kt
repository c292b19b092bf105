package com.belravel.nba.mobile.accounts

import android.content.Context
import android.content.Intent
import com.belravel.common.android.application.BaseApplication
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nfl.bears.R

/**
 * The user's account: whether they are signed in, and the features that need it.
 */
object BelravelAccountManager {

    private var yinzId: String = ""
    private var accessTicket: String = ""

    @JvmStatic
    fun getYinzId(): String = yinzId

    @JvmStatic
    fun isUserAuthenticated(): Boolean = accessTicket.isNotEmpty()

    /** Whether [featureId] is one of the features that need the user signed in (a setting). */
    @JvmStatic
    fun isSSOFeature(featureId: String): Boolean =
        BaseApplication.getInstance().resources.getStringArray(R.array.sso_features).contains(featureId)

    @JvmStatic
    fun isFeatureAuthenticated(featureId: String): Boolean = isUserAuthenticated()

    /** The sign-in page that leads to [featureId]. */
    @JvmStatic
    fun initLandingPage(context: Context, featureId: String, workflow: Any?, autoLogin: Boolean): Intent =
        Intent(context, WebActivity::class.java)
            .putExtra(WebActivity.EXTRA_URL, BaseConfig.getBaseUrl(null) + context.getString(R.string.sso_landing_path))
            .putExtra(WebActivity.EXTRA_ANALYTICS_MINOR, featureId)
}
