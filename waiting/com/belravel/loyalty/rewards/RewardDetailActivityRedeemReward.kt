package com.belravel.loyalty.rewards

import com.belravel.common.android.util.Popup
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.RewardRedeemRequest
import com.belravel.loyalty.model.rewards.RewardRedeemResponse
import com.belravel.loyalty.network.LoyaltyRequestUtil
import com.belravel.loyalty.showCustomDialog
import com.belravel.nfl.bears.R

suspend fun RewardDetailActivity.redeemReward(id: String, request: RewardRedeemRequest) {
    val response = LoyaltyRequestUtil.redeemReward(id, request)

    if (response is RewardRedeemResponse) {
        // The spinner is hidden only on this branch.
        postHideSpinner()

        // A refused redemption shows the server's message in a dialog with only a close button.
        if (response.isRedeemed.not())
            showCustomDialog(
                this,
                inflate,
                "Error",
                response.message,
                getString(R.string.dialog_close_label),
                null,
                "",
                null
            )
        else {
            val reward = response.redeemedReward
            // A redeemed response without a reward leaves the view unchanged.
            if (reward != null) {
                setupRedeemedRewardView(reward)
            }
        }
    }
    else {
        // Any other response is cast to LoyaltyAPIError; the same error is shown as both a popup
        // and a custom dialog.
        val error = response as LoyaltyAPIError
        Popup.popup(this, { dialog, _ -> dialog.cancel() }, error.mTitle, error.mMessage)
        showCustomDialog(this, inflate, error.mTitle, error.mMessage, getString(R.string.dialog_close_label), null, null, null)
    }
}
