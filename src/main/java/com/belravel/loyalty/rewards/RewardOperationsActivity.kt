/*
 * Runs one operation (claim, transfer, retract or accept) on a RedeemedReward passed in the
 * intent. It builds its screen from the operation's label and shows a recipient field only for
 * transfer. On confirm, it calls LoyaltyRequestUtil.operateRedeemedReward on the main-thread
 * scope. Success returns the updated reward as RESULT_OK and finishes; failure shows the error in
 * a popup. Callers start it through the four build*Intent functions, which also carry the
 * analytics names.
 */
package com.belravel.loyalty.rewards

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView

import com.belravel.common.android.ui.menu.YinzMenuActivity
import com.belravel.common.android.ui.show
import com.belravel.common.android.util.Popup
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.nfl.bears.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Claims, transfers (to a recipient's email), retracts or accepts a redeemed reward with the
 * loyalty service once confirmed; the result carries the reward as it is then under
 * "Updated_Redeemed_Reward_Object".
 */
class RewardOperationsActivity : YinzMenuActivity(), CoroutineScope by MainScope() {

    /**
     * Coroutines launched here run on the main thread and are cancelled in onDestroy. A reply
     * arriving after the screen closes is therefore dropped.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loyalty_reward_operation)
        val redeemedReward = intent.getSerializableExtra(REDEEMED_REWARD) as? RedeemedReward ?: return finish()
        // LABELS.getValue throws for any operation that is not one of LABELS' keys, including the
        // empty string used when the extra is missing. Only the build*Intent functions set this
        // extra.
        val operation = intent.getStringExtra(OPERATION).orEmpty()
        val recipient = findViewById<EditText>(R.id.loyalty_operation_recipient)
        val label = getString(LABELS.getValue(operation))
        title = label
        findViewById<TextView>(R.id.loyalty_operation_message).text = redeemedReward.reward?.extraData?.title
        // For other operations the field stays hidden, but its text is still sent as the
        // recipient.
        if (operation == TRANSFER) show(recipient)
        findViewById<TextView>(R.id.loyalty_operation_confirm).apply {
            text = label
            setOnClickListener {
                postShowSpinner()
                launch {
                    // The operation string becomes a path segment of the request URL.
                    val result = LoyaltyRequestUtil.operateRedeemedReward(redeemedReward.id.orEmpty(), operation, recipient.text.toString())
                    // The spinner is hidden before branching, so it clears on both success and
                    // failure.
                    postHideSpinner()
                    if (result is RedeemedReward) {
                        setResult(Activity.RESULT_OK, Intent().putExtra("Updated_Redeemed_Reward_Object", result))
                        finish()
                    } else {
                        // Any result that is not a RedeemedReward is taken to be a LoyaltyAPIError
                        // from LoyaltyRequestUtil.
                        val error = result as LoyaltyAPIError
                        Popup.popup(this@RewardOperationsActivity, error.mTitle, error.mMessage)
                    }
                }
            }
        }
    }

    /**
     * Both analytics names come from the extras set by buildIntent.
     */
    override fun getAnalyticsMajorString(): String? = intent.getStringExtra(ANALYTICS_MAJOR)

    override fun getAnalyticsMinorString(): String? = intent.getStringExtra(ANALYTICS_MINOR)

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    companion object {
        private const val REDEEMED_REWARD = "redeemed reward"
        private const val OPERATION = "operation"
        private const val ANALYTICS_MAJOR = "analytics major"
        private const val ANALYTICS_MINOR = "analytics minor"
        private const val TRANSFER = "transfer"
        /**
         * The keys are also the path segments sent to the service, so each key must match an
         * operation the service accepts.
         */
        private val LABELS = mapOf("claim" to R.string.claim_label, TRANSFER to R.string.transfer_button_label,
            "retract" to R.string.retract_button_label, "accept" to R.string.accept_button_label)

        private fun buildIntent(ctx: Context, operation: String, rr: RedeemedReward, major: String, minor: String) =
            Intent(ctx, RewardOperationsActivity::class.java).putExtra(REDEEMED_REWARD, rr).putExtra(OPERATION, operation)
                .putExtra(ANALYTICS_MAJOR, major).putExtra(ANALYTICS_MINOR, minor)

        @JvmStatic
        fun buildClaimIntent(ctx: Context, rr: RedeemedReward, major: String, minor: String) = buildIntent(ctx, "claim", rr, major, minor)

        @JvmStatic
        fun buildTransferIntent(ctx: Context, rr: RedeemedReward, major: String, minor: String) = buildIntent(ctx, TRANSFER, rr, major, minor)

        @JvmStatic
        fun buildRetractIntent(ctx: Context, rr: RedeemedReward, major: String, minor: String) = buildIntent(ctx, "retract", rr, major, minor)

        @JvmStatic
        fun buildAcceptIntent(ctx: Context, rr: RedeemedReward, major: String, minor: String) = buildIntent(ctx, "accept", rr, major, minor)
    }
}
