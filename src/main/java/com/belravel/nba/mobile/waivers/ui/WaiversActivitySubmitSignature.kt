package com.belravel.nba.mobile.waivers.ui

import android.graphics.Bitmap
import com.belravel.common.android.util.RxBus
import com.belravel.nba.mobile.accounts.events.ForceRefreshCardsListEvent
import com.belravel.nba.mobile.waivers.model.result.WaiversAPIError
import com.belravel.nba.mobile.waivers.model.waivers.AccountWaiver
import com.belravel.nba.mobile.waivers.model.waivers.Waiver
import com.belravel.nba.mobile.waivers.network.WaiversRequestUtil
import kotlinx.coroutines.CoroutineScope
import java.io.File

/**
 * Sends the signature in [file] for waiver [id] (for sub-account [subAccountId], if any) and
 * shows the result on [activity]; once signed, the cards reload to show it.
 */
fun submitSignatureBlock(bitmap: Bitmap?, waiver: Waiver?, id: String, subAccountId: String?, file: File,
                         activity: WaiversActivity): suspend CoroutineScope.() -> Unit = {
    val response = WaiversRequestUtil.submitSignature(file, id, subAccountId)
    activity.postHideSpinner()
    when (response) {
        is AccountWaiver -> {
            RxBus.getInstance().post(ForceRefreshCardsListEvent())
            activity.showConfirmationDialog(response.waiver?.title ?: waiver?.title.orEmpty(), response.account?.name.orEmpty(), true)
        }
        is WaiversAPIError -> activity.showConfirmationDialog(response.mTitle, response.mMessage, false)
    }
}
