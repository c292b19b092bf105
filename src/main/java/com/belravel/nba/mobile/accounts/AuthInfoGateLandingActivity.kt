/*
 * Runs the first step of a sign-in workflow. It loads the SSO configuration off the main thread
 * and then shows either the login form fragment or a web page. It listens on RxBus for
 * YCLoginCompleteEvent, and when that arrives it reports AuthFlowCompleteEvent, and optionally
 * ThirdPartyWebLoginEvent, then finishes. The scope and the subscription are both released in
 * onDestroy.
 */
package com.belravel.nba.mobile.accounts

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import com.belravel.common.android.bus.events.AuthFlowCompleteEvent
import com.belravel.common.android.bus.events.ThirdPartyWebLoginEvent
import com.belravel.common.android.bus.events.YCLoginCompleteEvent
import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.data.SSOConfigData
import com.belravel.nba.mobile.web.WebActivity
import com.belravel.nfl.bears.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import rx.Subscription

/**
 * The sign-in screen: the first step of its workflow (signing in unless the intent names another),
 * a form in AuthInfoGateLoginFragment or a page. Once the user is signed in, here or on a page
 * it opened, it tells the workflow's starter and closes.
 */
class AuthInfoGateLandingActivity : YinzMenuActivity() {

    companion object {
        const val EXTRA_FEATURE_ID = "Landing activity extra feature id"
        const val EXTRA_WORKFLOW = "Landing activity extra workflow"
        const val EXTRA_TITLE = "Landing activity extra title"
        const val EXTRA_THIRD_PARTY = "Landing activity extra third party"
        private const val LOGIN_FORM_TAG = "login form"
    }

    /**
     * Coroutines on this scope resume on the main thread, so the spinner and fragment work after
     * withContext runs there.
     */
    private val scope = MainScope()
    private var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.sso_sign_in_title)
        // The subscription closes the screen wherever sign-in finishes, whether in the form or on
        // a web page opened from here.
        subscription = RxBus.getInstance().register(YCLoginCompleteEvent::class.java) { onSignedIn() }
        // On recreation the fragment manager restores the form, so the first step is loaded only
        // on first creation.
        if (savedInstanceState == null) {
            showFirstStep()
        }
    }

    private fun showFirstStep() {
        showSpinner()
        scope.launch {
            val config = withContext(Dispatchers.IO) { BelravelAccountManager.loadSSOConfig() }
            hideSpinner()
            // When no workflow's type name equals EXTRA_WORKFLOW, or the configuration failed to
            // load, the BELRAVEL_LOGIN workflow is used.
            val workflow = config?.workflows?.firstOrNull { it.type?.name == intent.getStringExtra(EXTRA_WORKFLOW) }
                ?: BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.BELRAVEL_LOGIN)
            val step = workflow?.steps?.firstOrNull()
            // With no first step, an alert is shown and the screen stays open. A step with a URL
            // opens a web page and closes this screen. Any other step shows the form.
            when {
                step == null -> alert(R.string.sso_unavailable)
                step.url != null -> {
                    openPage(step.url, title.toString())
                    finish()
                }
                else -> supportFragmentManager.beginTransaction()
                    .replace(R.id.yinz_content_frame, AuthInfoGateLoginFragment.newInstance(step), LOGIN_FORM_TAG)
                    .commit()
            }
        }
    }

    /** Signs in with the form's email and password, once the form's validate() accepts them. */
    fun requestLogin(username: String, password: String) {
        // The cast throws unless the form fragment is attached, so this may only be called while
        // the form is shown.
        val form = supportFragmentManager.findFragmentByTag(LOGIN_FORM_TAG) as AuthInfoGateLoginFragment
        if (!form.validate()) {
            alert(R.string.sso_invalid_credentials)
            return
        }
        showSpinner()
        scope.launch {
            val signedIn = withContext(Dispatchers.IO) { BelravelAccountManager.loginSync(username, password) }
            hideSpinner()
            // Success is not handled here. The screen closes only through onSignedIn, when
            // YCLoginCompleteEvent arrives.
            if (!signedIn) {
                form.clearForm(false, true)
                alert(R.string.sso_login_failed)
            }
        }
    }

    fun startForgotPassword() =
        openFirstPage(BelravelAccountManager.getWorkflow(SSOConfigData.WorkflowType.BELRAVEL_FORGOT_PASSWORD))

    fun startBelravelRegistration(workflow: SSOConfigData.Workflow?) = openFirstPage(workflow)

    fun onClickThroughListener(url: String, label: String) = openPage(url, label)

    private fun openFirstPage(workflow: SSOConfigData.Workflow?) {
        // A workflow with no steps, or whose first step has no URL, opens nothing.
        workflow?.steps?.firstOrNull()?.url?.let { openPage(it, title.toString()) }
    }

    private fun openPage(url: String, title: String) {
        startActivity(Intent(this, WebActivity::class.java).putExtra(WebActivity.EXTRA_URL, url).putExtra(WebActivity.EXTRA_TITLE, title))
    }

    private fun onSignedIn() {
        // The workflow name is sent as an empty string when the intent gave none.
        RxBus.getInstance().post(AuthFlowCompleteEvent(intent.getStringExtra(EXTRA_WORKFLOW) ?: "", true))
        if (intent.getBooleanExtra(EXTRA_THIRD_PARTY, false)) {
            // The third-party event carries the access ticket cached at the moment of sign-in.
            RxBus.getInstance().post(ThirdPartyWebLoginEvent(BelravelAccountManager.getCachedAccessTicket()))
        }
        finish()
    }

    private fun alert(message: Int) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
    }

    override fun getAnalyticsMinorString(): String? = intent.getStringExtra(EXTRA_FEATURE_ID)

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops onSignedIn from running on a destroyed activity.
        subscription?.unsubscribe()
        scope.cancel()
    }
}
