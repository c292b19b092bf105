package com.belravel.wallet.ui.util

/** Told the outcome of a wallet flow. */
interface OnActionCompleteListener<T> {
    fun onActionComplete(t: T)
}

/** Told which item of a wallet list was tapped. */
interface OnItemClickListener<T> {
    fun onItemClick(t: T)
}
