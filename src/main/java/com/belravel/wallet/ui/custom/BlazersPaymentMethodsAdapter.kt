/*
 * Feeds a list of payment methods to a RecyclerView, drawing each expanded method as a large row
 * and each other method as a small row. setPaymentMethodList keeps the caller's list object and
 * redraws everything. The caller then passes fetched codes to setPaymentMethodCodeView, which
 * renders them as barcode images in the large row. The button listener is handed to every row
 * holder, and taps on small rows go to it.
 */
package com.belravel.wallet.ui.custom

import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.paymentmethod.PaymentMethod
import com.belravel.wallet.ui.R

class BlazersPaymentMethodsAdapter(private val mButtonListener: BlazersPaymentMethodButtonListener?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var mPaymentMethods: MutableList<PaymentMethod> = mutableListOf()

    private val TYPE_SMALL = 1
    private val TYPE_LARGE = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_LARGE) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wallet_item_payment_method_expanded_blazers, parent, false)
            return PaymentMethodLargeViewHolder(view, mButtonListener)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.wallet_item_payment_method_collapsed, parent, false)
            return PaymentMethodSmallViewHolder(
                view,
                mButtonListener
            )
        }
    }

    override fun getItemCount(): Int {
        return if (mPaymentMethods.isNotEmpty()) {
            mPaymentMethods.size
        } else 0
    }

    /**
     * The view type follows isExpanded, so changing that flag only changes a row's size once the
     * list is redrawn.
     */
    override fun getItemViewType(position: Int): Int {
        return if (mPaymentMethods.isNotEmpty()) {
            if (mPaymentMethods[position].isExpanded) TYPE_LARGE else TYPE_SMALL
        } else TYPE_SMALL
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (mPaymentMethods.isNotEmpty()) {
            val viewType = getItemViewType(position)
            val paymentMethod = mPaymentMethods[position]

            // Elevation grows with position, so later rows sit above earlier ones: positions 0, 1
            // and 2 get 0, 50 and 100. The fragment sorts the active method to the end, which puts
            // it on top.
            holder.itemView.elevation = 50F * position

            if (viewType == TYPE_LARGE) {
                (holder as PaymentMethodLargeViewHolder).bind(paymentMethod)
                paymentMethod.showDetail = true
                holder.showInfoLayout()

                // A code fetched earlier for this method is drawn again here, so a large row that
                // was off screen when its code arrived still shows the code once it is bound.
                paymentMethod.paymentCode?.let { code ->
                    setPaymentMethodCodeView(code, holder, position)
                }
            } else {
                holder as PaymentMethodSmallViewHolder
                holder.bind(paymentMethod)
                // The tap only sets the flags and calls the listener. Nothing is redrawn here, so
                // the row grows only when a new list is set.
                holder.itemView.setOnClickListener {
                    paymentMethod.isExpanded = true
                    paymentMethod.isActive = true
                    mButtonListener?.activate(paymentMethod, true)
                }
            }
        }
    }

    fun setPaymentMethodList(data: MutableList<PaymentMethod>) {
        mPaymentMethods = data
        notifyDataSetChanged()
    }

    fun setPaymentMethodCodeView(
        code: Code,
        viewHolder: RecyclerView.ViewHolder?,
        position: Int
    ) {
        var bitmap: Bitmap?
        viewHolder?.let { holder ->
            try {
                val multiFormatWriter = MultiFormatWriter()
                holder as PaymentMethodLargeViewHolder
                val originalHeight = holder.mPaymentMethodCode.height
                val originalWidth = holder.mPaymentMethodCode.width

                val hints =
                    HashMap<EncodeHintType, Int>()
                hints[EncodeHintType.MARGIN] = 1

                // The code text is encoded into a 700 by 700 matrix with a margin of 1. codeFormat
                // must name a BarcodeFormat constant; otherwise valueOf throws, and the catch
                // below only prints the stack trace.
                val bitMatrix = multiFormatWriter.encode(
                    code.code,
                    BarcodeFormat.valueOf(code.codeFormat),
                    700,
                    700,
                    hints
                )
                val barcodeEncoder = BarcodeEncoder()
                bitmap = barcodeEncoder.createBitmap(bitMatrix)
                holder.mPaymentMethodCode.setImageBitmap(bitmap)

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
