/*
 * Covers paying through the wallet SDK: adding a card via the payment form, paying an amount with
 * a chosen card so the caller gets a token, and the error dialogs of payment screens opened with
 * no amount or no signed-in member. Screens are started the way the app starts them, and results
 * are checked against the test server's cards, transactions and request log. The add flow spans
 * two activities, so the form's result is handed back to the add screen by hand.
 */
package com.belravel.nba.mobile.wallet

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belravel.nba.mobile.TestApplication
import com.belravel.nba.mobile.accounts.BelravelAccountManager
import com.belravel.nba.mobile.home.HomeFeed
import com.belravel.paymentform.ui.PaymentFormActivity
import com.belravel.wallet.core.WalletCoreManager
import com.belravel.wallet.core.data.googlepay.PaymentSummaryObject
import com.belravel.wallet.core.data.paymentmethod.PaymentMethods
import com.belravel.wallet.core.data.transaction.Transactions
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.deeplink.DeeplinkUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.activity.AddPaymentMethodActivity
import com.belravel.wallet.ui.activity.ExternalPaymentFlowActivity
import com.belravel.wallet.ui.activity.GooglePayIntermediateActivity
import com.belravel.wallet.ui.util.OnActionCompleteListener
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class WalletPaymentsTest {

    /** Waits for the screen to start a screen of [type] for a result. */
    private fun Activity.startedForResult(type: Class<*>): ShadowActivity.IntentForResult {
        var started: ShadowActivity.IntentForResult? = null
        assertTrue(TestApplication.waitFor {
            started = generateSequence { shadowOf(this).nextStartedActivityForResult }.firstOrNull { it.intent.component?.className == type.name }
            started != null
        })
        return started!!
    }

    @Test
    fun addingACardThroughThePaymentFormPutsItInTheWallet() {
        signedInWallet()
        val add = openWalletLink("yc:/feature/WALLET_ADD_PAYMENT_METHOD")
        assertEquals(AddPaymentMethodActivity::class.java, add.javaClass)
        add.waitForText("Credit or debit card")
        add.row(R.id.wallet_add_payment_method_list_view, 0).performClick()
        val started = add.startedForResult(PaymentFormActivity::class.java)
        val form = HomeFeed.open(started.intent) as PaymentFormActivity
        fun type(id: Int, text: String) = form.findViewById<EditText>(id).setText(text)
        // 4111111111111112 fails the Luhn check, so submitting leaves the form open with an error
        // on the number field.
        type(R.id.payment_form_card_number, "4111111111111112")
        type(R.id.payment_form_cardholder_name, "Pat Fan")
        type(R.id.payment_form_expiration, "12/39")
        type(R.id.payment_form_cvv, "123")
        type(R.id.payment_form_postal_code, "60601")
        form.findViewById<View>(R.id.payment_form_submit).performClick()
        assertFalse(form.isFinishing)
        assertNotNull(form.findViewById<EditText>(R.id.payment_form_card_number).error)

        type(R.id.payment_form_card_number, "4111111111111111")
        form.findViewById<View>(R.id.payment_form_submit).performClick()
        assertTrue(form.isFinishing)
        // The form's result intent is passed to the add screen as its activity result.
        shadowOf(add).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(form).resultIntent)
        // The add screen then asks for confirmation; pressing positive finishes it, and the new
        // card is active and named Visa.
        assertTrue(TestApplication.waitFor { (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.isShowing == true })
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestApplication.waitFor { add.isFinishing })
        val card = walletCards().single { it.tenderType?.metaData?.redactedCardNumber == "**** 1111" }
        assertTrue(card.isActive)
        assertEquals("Visa", card.tenderType?.metaData?.name)
    }

    @Test
    fun payingAnAmountWithAChosenCardGivesTheTokenToTheCaller() {
        signedInWallet()
        val feed = HomeFeed.home()
        var token: String? = null
        // Starts the payment flow for a 12.50 total; the listener stores the token handed back
        // when the payment completes.
        WalletSDKManager.getInstance().launchExternalPaymentFlow(feed.activity, null, PaymentSummaryObject().apply { totalAmount = BigDecimal("12.50") },
            object : OnActionCompleteListener<String> {
                override fun onActionComplete(t: String) {
                    token = t
                }
            })
        val pay = HomeFeed.open(feed.nextStarted()!!)
        pay.waitForText("**** 5454")
        // The screen asks the server for the concessions payment context, and no Google Pay option
        // is shown.
        assertTrue(TestApplication.waitFor { "GET /wallet/concessions/BRAINTREE/context" in TestApplication.server.requests })
        assertFalse("Pay with Google Pay" in pay.texts())
        // The Visa card off, the Mastercard on: the payment needs a card chosen to pay with.
        pay.row(R.id.wallet_external_payment_list_view, 1).performClick()
        pay.row(R.id.wallet_external_payment_list_view, 2).performClick()
        pay.findViewById<View>(R.id.wallet_external_payment_continue_button).performClick()
        assertTrue(TestApplication.waitFor { token != null })
        assertTrue(pay.isFinishing)
        // The first listed transaction holds the 12.50 total, and the token begins with tx_, that
        // transaction's id and an underscore.
        val payment = (runBlocking { WalletRequestUtil.getTransactions(null) } as Transactions).transactions!!.first()
        assertEquals(BigDecimal("12.50"), payment.total)
        assertTrue(token!!.startsWith("tx_${payment.transactionId}_"))
    }

    /**
     * The message of the latest alert dialog, or null when there is none or it is no longer
     * showing, so a poll waits for the right dialog to be up.
     */
    private fun dialogMessage() = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }?.let { shadowOf(it).message?.toString() }

    @Test
    fun paymentScreensWithoutAnAmountShowTheirErrors() {
        // The payment link without an amount, for a member signed out: the screen says why it has no cards.
        signedInWallet()
        // Signing in and then out leaves the wallet core with no ticket, which the payment link
        // then reports.
        BelravelAccountManager.logoutSync(null)
        assertTrue(TestApplication.waitFor { WalletCoreManager.instance?.authTicket == null })
        val feed = HomeFeed.home()
        HomeFeed.open(DeeplinkUtil.resolveIntent(feed.activity, Uri.parse("yc:/feature/WALLET_EXTERNAL_PAYMENT"))!!)
        assertTrue(TestApplication.waitFor { dialogMessage() == "Sign in to use your wallet." })

        // Google Pay's screen keeps its error up until OK is pressed.
        val googlePay = Robolectric.buildActivity(GooglePayIntermediateActivity::class.java,
            GooglePayIntermediateActivity.buildIntent(RuntimeEnvironment.getApplication(), null, null, null)).setup().get()
        googlePay.onPaymentError("Google Pay is not available on this device.")
        assertTrue(TestApplication.waitFor { dialogMessage() == "Google Pay is not available on this device." })
        assertFalse(googlePay.isFinishing)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(TestApplication.waitFor { googlePay.isFinishing })

        // The SDK's own payment screen takes no amount too.
        Robolectric.buildActivity(ExternalPaymentFlowActivity::class.java,
            ExternalPaymentFlowActivity.buildIntent(RuntimeEnvironment.getApplication(), null, null, null)).setup()
        assertTrue(TestApplication.waitFor { dialogMessage() == "Sign in to use your wallet." })
    }
}
