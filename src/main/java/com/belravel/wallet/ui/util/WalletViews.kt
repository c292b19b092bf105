package com.belravel.wallet.ui.util

import android.app.AlertDialog
import android.content.Context
import android.view.View

/** The function forms of View.showView, View.hideView and View.setViewInvisible. */
fun showView(view: View?) = view?.showView()

fun hideView(view: View?) = view?.hideView()

fun setViewInvisible(view: View?) = view?.setViewInvisible()

/** A wallet dialog: OK runs onOk; a cancelable one has a Cancel button too, which runs onCancel. */
fun showWalletDialog(context: Context?, title: String?, message: String?, cancelable: Boolean, onCancel: Runnable?, onOk: Runnable?) {
    context ?: return
    AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.run() }
        .apply { if (cancelable) setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.run() } }
        .setCancelable(false)
        .show()
}
