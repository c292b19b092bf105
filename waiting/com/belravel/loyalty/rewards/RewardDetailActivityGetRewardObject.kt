package com.belravel.loyalty.rewards

import com.belravel.common.android.util.Popup
import com.belravel.loyalty.model.result.LoyaltyAPIError
import com.belravel.loyalty.model.rewards.Reward
import com.belravel.loyalty.network.LoyaltyRequestUtil

suspend fun RewardDetailActivity.getRewardObject(id: String) {
    val response = LoyaltyRequestUtil.getReward(id)
    // A null response does nothing here.
    if (response != null) {
        if (response is Reward) setupAvailableRewardView(response)
        else {
            postHideSpinner()

            val error = response as LoyaltyAPIError
            Popup.popup(this, { dialog, _ -> dialog.cancel() }, error.mTitle, error.mMessage)
        }
    }
}
