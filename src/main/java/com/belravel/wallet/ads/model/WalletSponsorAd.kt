package com.belravel.wallet.ads.model

/** A sponsor's ad in the wallet: its image and where a tap takes the user. */
class WalletSponsorAd(val imageUrl: String? = null, val clickthroughUrl: String? = null)
