/*
 * Relays another screen's launch so that its gift card result goes to a payment processor rather
 * than to the caller. getIntent stores a payment method type string and the gift card Intent as
 * extras. onCreate launches that inner Intent for result right away. onActivityResult then looks
 * up the processor for the stored type, reports the outcome through
 * AddGiftCardIntermediateActivityDelegate and closes. The activity shows no content of its own and
 * never calls setResult.
 */
package com.belravel.wallet.core.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.belravel.paymentform.data.model.GiftCardInformation
import com.belravel.wallet.core.data.paymentgateway.PaymentGatewayType
import com.belravel.wallet.payment.PaymentProcessorFactory

class AddGiftCardIntermediateActivity : AppCompatActivity() {

    companion object {
        private var KEY_PAYMENT_METHOD_TYPE = "com.belravel.wallet.core.ui.activity.PaymentMethodType"
        private var KEY_GIFT_CARD_INTENT = "com.belravel.wallet.core.ui.activity.GiftCardIntent"
        private var RC = 21321

        /**
         * The inner Intent is carried whole as a Parcelable extra and launched again in onCreate.
         * The type string is what later picks the processor that receives the callbacks.
         */
        fun getIntent(context: Context, paymentMethodType: String, giftCardIntent: Intent): Intent {
            val intent = Intent(context, AddGiftCardIntermediateActivity::class.java)
            intent.putExtra(KEY_PAYMENT_METHOD_TYPE, paymentMethodType)
            intent.putExtra(KEY_GIFT_CARD_INTENT, giftCardIntent)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val giftCardIntent = intent.getParcelableExtra<Intent>(KEY_GIFT_CARD_INTENT)
        startActivityForResult(giftCardIntent, RC)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code skip the delegate and finish, and only reach the
        // superclass.
        if (requestCode == RC) {
            // The processor is looked up at result time from this activity's own launch extras,
            // and a missing type falls back to UNKNOWN's name. If the processor does not implement
            // the delegate, the as? cast yields null and nothing is called.
            if (resultCode == Activity.RESULT_OK) {// add the gift card
                (PaymentProcessorFactory.getPaymentProcessor(intent.getStringExtra(KEY_PAYMENT_METHOD_TYPE) ?: PaymentGatewayType.UNKNOWN.name) as? AddGiftCardIntermediateActivityDelegate)?.addGiftCard(data?.getSerializableExtra("com.belravel.paymentform.ui.AddGiftCardActivity.GiftCardInformation") as GiftCardInformation)
            } else if (resultCode == Activity.RESULT_CANCELED) {// if cancelled
                (PaymentProcessorFactory.getPaymentProcessor(intent.getStringExtra(KEY_PAYMENT_METHOD_TYPE) ?: PaymentGatewayType.UNKNOWN.name) as? AddGiftCardIntermediateActivityDelegate)?.cancelledAddGiftCard()
            }
            // Runs for every result on RC. That includes codes other than OK and CANCELED, for
            // which no delegate method is called.
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Payment processors are cast to this type. Each OK or CANCELED result on RC calls exactly one
     * of its two methods.
     */
    interface AddGiftCardIntermediateActivityDelegate {

        fun addGiftCard(giftCardInformation: GiftCardInformation)

        fun cancelledAddGiftCard()

    }

}
