/*
 * Turns wallet deep links into launch Intents and lists the URIs the wallet answers to.
 * resolveIntent reduces the last path segment to an ActionType name and builds the matching
 * screen's Intent from query parameters. It then wraps that Intent through one of
 * WalletSDKManager's two providers. getBaseUris builds "yc" URIs whose last segments parse back
 * through resolveIntent. A new ActionType therefore gets URIs automatically, but resolveIntent
 * returns null for it unless it gets its own branch.
 */
package com.belravel.wallet.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.activityfragment.AddPaymentMethodActivityFragment
import com.belravel.wallet.ui.activityfragment.ExternalPaymentFlowActivityFragment
import com.belravel.wallet.ui.activityfragment.ExternalPaymentManagementActivityFragment
import com.belravel.wallet.ui.activityfragment.WalkUpFlowActivityFragment
import com.belravel.wallet.ui.activityfragment.WalletTransactionsActivityFragment
import com.belravel.wallet.ui.activityfragment.WebActivityFragment

import java.math.BigDecimal

class DeeplinkUtil {
    companion object {
        /**
         * Returns null in three cases: the scheme or last segment is not recognized, the name
         * matches no ActionType, or a WEBSITE link has neither url nor path.
         */
        fun resolveIntent(context: Context, uri: Uri): Intent? {

            // For schemes starting with "ynzwallet", the last segment is used unchanged. It must
            // already be an exact, case-sensitive ActionType name such as TRANSACTIONS.
            val actionTypeStr = if (uri.scheme?.startsWith("ynzwallet") == true && !uri.path.isNullOrEmpty()) {
                uri.path?.substring(uri.path!!.lastIndexOf('/') + 1)
            } else if (uri.scheme?.startsWith("yc") == true && !uri.path.isNullOrEmpty() && uri.path?.substring(uri.path!!.lastIndexOf('/') + 1)?.startsWith("WALLET_") == true) {
                // For schemes starting with "yc", the segment must begin with WALLET_, and that
                // prefix is removed once. For example, a path ending in /WALLET_EXTERNAL_PAYMENT
                // yields EXTERNAL_PAYMENT.
                uri.path?.substring(uri.path!!.lastIndexOf('/') + 1)?.replaceFirst("WALLET_", "")
            } else if (uri.scheme?.startsWith("yc") == true && !uri.path.isNullOrEmpty() && uri.path?.substring(uri.path!!.lastIndexOf('/') + 1) == "WALLET") {
                // A bare WALLET segment under a "yc" scheme is treated as the home action.
                ActionType.HOME.name
            } else null

            val actionType = try {
                // A null name returns early through the elvis operator. An unknown name makes
                // valueOf throw IllegalArgumentException, which is also turned into null.
                ActionType.valueOf(actionTypeStr ?: return null)
            } catch (e: IllegalArgumentException) {
                return null
            }

            if (actionType == ActionType.HOME) {

                val activityIntent = WalkUpFlowActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"), uri.getQueryParameter("title"))

                return WalletSDKManager.getInstance().fragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, WalkUpFlowActivityFragment::class.java)

            } else if (actionType == ActionType.ADD_PAYMENT_METHOD) {

                val activityIntent = AddPaymentMethodActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"), null)

                // Adding a payment method and both external payment actions use the modal
                // provider. Home, transactions and website use the regular one.
                return WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, AddPaymentMethodActivityFragment::class.java)

            } else if (actionType == ActionType.EXTERNAL_PAYMENT) {

                if (uri.getQueryParameter("amount") != null) {
                    // The amount text goes through BigDecimal's string constructor, so
                    // amount=12.50 sets totalAmount to exactly 12.50, with no floating-point
                    // rounding.
                    val activityIntent = ExternalPaymentFlowActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"), PaymentSummaryObject().also { it.totalAmount = BigDecimal(uri.getQueryParameter("amount")) }, null)

                    return WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, ExternalPaymentFlowActivityFragment::class.java)
                } else {
                    // Without an amount query parameter, the payment summary argument is null.
                    val activityIntent = ExternalPaymentFlowActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"), null, null)

                    return WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, ExternalPaymentFlowActivityFragment::class.java)
                }

            } else if (actionType == ActionType.EXTERNAL_MANAGEMENT) {

                val activityIntent = ExternalPaymentManagementActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"), null)

                return WalletSDKManager.getInstance().modalFragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, ExternalPaymentManagementActivityFragment::class.java)

            } else if (actionType == ActionType.TRANSACTIONS) {

                val activityIntent = WalletTransactionsActivityFragment.buildIntent(context, uri.getQueryParameter("serviceId"))

                return WalletSDKManager.getInstance().fragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, WalletTransactionsActivityFragment::class.java)

            } else if (actionType == ActionType.WEBSITE) {

                // url takes precedence over path. If both are missing or empty, nothing is built
                // and control reaches the final null.
                if (!uri.getQueryParameter("url").isNullOrEmpty()) {

                    val activityIntent = WebActivityFragment.buildIntentFromUrl(context, uri.getQueryParameter("url")!!, uri.getQueryParameter("serviceId"))

                    return WalletSDKManager.getInstance().fragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, WebActivityFragment::class.java)

                } else if (!uri.getQueryParameter("path").isNullOrEmpty()) {

                    val activityIntent = WebActivityFragment.buildIntentFromPath(context, uri.getQueryParameter("path")!!, uri.getQueryParameter("serviceId"))

                    return WalletSDKManager.getInstance().fragmentActivityProvider.getFragmentActivityIntent(context, activityIntent, WebActivityFragment::class.java)
                }
            }

            // Only a WEBSITE link without url or path gets here, because every other branch
            // returns.
            return null
        }

        /**
         * Builds 14 URIs. Each of the six ActionType values gets one under feature and one under
         * action, ending in WALLET_ plus its name. Two more bare WALLET links resolve to HOME.
         * resolveIntent reads only the last segment, so feature versus action makes no difference
         * there.
         */
        fun getBaseUris(): List<Uri> {
            val uris = mutableListOf<Uri>()

            // each action type is reachable through both "feature" and "action" paths
            ActionType.values().forEach { actionType ->
                val featureUri = Uri.Builder()
                        .scheme("yc")
                        .appendPath("feature")
                        .appendPath("WALLET_${actionType.name}")
                        .build()

                uris.add(featureUri)

                val actionUri = Uri.Builder()
                        .scheme("yc")
                        .appendPath("action")
                        .appendPath("WALLET_${actionType.name}")
                        .build()

                uris.add(actionUri)
            }

            // The run blocks only scope the local uri name, so both bare WALLET links can use the
            // same name.
            run {
                val uri = Uri.Builder()
                        .scheme("yc")
                        .appendPath("feature")
                        .appendPath("WALLET")
                        .build()

                uris.add(uri)
            }

            run {
                val uri = Uri.Builder()
                        .scheme("yc")
                        .appendPath("action")
                        .appendPath("WALLET")
                        .build()

                uris.add(uri)
            }

            return uris
        }


        /**
         * These constant names are the link vocabulary. resolveIntent matches them by exact name
         * and getBaseUris builds URIs from them, so renaming a constant changes which links are
         * accepted.
         */
        enum class ActionType {

            HOME,
            ADD_PAYMENT_METHOD,
            EXTERNAL_PAYMENT,
            EXTERNAL_MANAGEMENT,
            TRANSACTIONS,
            WEBSITE
        }
    }
}
