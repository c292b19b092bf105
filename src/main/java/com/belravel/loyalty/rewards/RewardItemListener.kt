/*
 * Receives taps on available rewards and on redeemed rewards.
 */
package com.belravel.loyalty.rewards

import com.belravel.loyalty.model.rewards.RedeemedReward
import com.belravel.loyalty.model.rewards.Reward

interface RewardItemListener {
    fun onAvailableRewardClick(reward: Reward)

    fun onRedeemedRewardClick(redeemedReward: RedeemedReward)
}
