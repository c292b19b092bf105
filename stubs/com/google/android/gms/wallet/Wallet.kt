/*
 * Stand-in for Google Pay's client (play-services-wallet, which no registry serves): only the
 * members the wallet's Google Pay processor calls. It answers as a device without Google Pay does:
 * isReadyToPay is false, and asking for payment data opens no sheet but fails, which
 * AutoResolveHelper hands back to the activity as RESULT_ERROR with the status.
 */
package com.google.android.gms.wallet

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object Wallet {
    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_PRODUCTION

            fun setEnvironment(environment: Int) = apply { this.environment = environment }

            fun build() = WalletOptions(environment)
        }
    }

    fun getPaymentsClient(activity: Activity, options: WalletOptions) = PaymentsClient(options.environment)
}

object WalletConstants {
    const val ENVIRONMENT_PRODUCTION = 1
    const val ENVIRONMENT_TEST = 3
}

class PaymentsClient internal constructor(val environment: Int) {
    fun isReadyToPay(request: IsReadyToPayRequest): Task<Boolean> = Tasks.forResult(false)

    fun loadPaymentData(request: PaymentDataRequest): Task<PaymentData> =
        Tasks.forException(ApiException(Status(CommonStatusCodes.API_NOT_CONNECTED, "Google Pay is not available on this device.")))
}

class IsReadyToPayRequest private constructor(val json: String) {
    companion object {
        fun fromJson(json: String) = IsReadyToPayRequest(json)
    }
}

class PaymentDataRequest private constructor(val json: String) {
    companion object {
        fun fromJson(json: String): PaymentDataRequest? = PaymentDataRequest(json)
    }
}

class PaymentData private constructor(private val json: String) {
    fun toJson() = json

    companion object {
        private const val EXTRA = "com.google.android.gms.wallet.PaymentData"

        fun getFromIntent(intent: Intent): PaymentData? = intent.getStringExtra(EXTRA)?.let { PaymentData(it) }
    }
}

object AutoResolveHelper {
    const val RESULT_ERROR = 1
    private const val EXTRA_STATUS = "com.google.android.gms.common.api.AutoResolveHelper.status"

    /** Hands the task's outcome to the activity's onActivityResult under requestCode. */
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener { done ->
            val status = (done.exception as? ApiException)?.let { Status(it.statusCode, it.message) }
            val data = Intent().putExtra(EXTRA_STATUS, status)
            activity.createPendingResult(requestCode, data, PendingIntent.FLAG_IMMUTABLE)
                .send(activity, if (status == null) Activity.RESULT_OK else RESULT_ERROR, null)
        }
    }

    fun getStatusFromIntent(data: Intent?): Status? = data?.getParcelableExtra(EXTRA_STATUS)
}
