/*
 * Compound LinearLayout that inflates a transaction line-item row into itself and fills its name,
 * quantity and price fields. Each setter shows its field with the given text, or passes the field
 * to setViewInvisible when there is nothing to display.
 */
package com.belravel.wallet.ui.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.belravel.wallet.ui.R

class LineItemDetailLayout : LinearLayout {
    private lateinit var mItemName : TextView
    private lateinit var mItemQuantity : TextView
    private lateinit var mItemPrice : TextView
    /**
     * Every constructor calls init, so the three lateinit fields are assigned before any setter
     * can run.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        init()
    }

    private fun init(){
        // Passing this as the root attaches the inflated children directly to this layout; the
        // returned view is this layout itself.
        val view = LayoutInflater.from(context).inflate(R.layout.wallet_transaction_line_item, this)
        mItemName = view.findViewById(R.id.wallet_transaction_item_name)
        mItemQuantity = view.findViewById(R.id.wallet_transaction_item_quantity)
        mItemPrice = view.findViewById(R.id.wallet_transaction_item_price)
    }

    /**
     * Null and empty names both hide the field.
     */
    fun setItemName(name: String?) {
        if (!TextUtils.isEmpty(name)) {
            showView(mItemName)
            mItemName.text = name
        } else {
            setViewInvisible(mItemName)
        }
    }

    /**
     * An empty string or "0" hides the quantity. Any other value is prefixed with "x", so "3"
     * shows "x3", and "00" is still shown as "x00".
     */
    fun setItemQuantity(quantity: String) {
        if (!TextUtils.isEmpty(quantity) && !quantity.equals("0", ignoreCase = true)) {
            showView(mItemQuantity)
            mItemQuantity.text = "x$quantity"
        } else {
            setViewInvisible(mItemQuantity)
        }
    }

    /**
     * Price text is shown as given, with no formatting; null or empty hides it.
     */
    fun setItemPrice(price: String?) {
        if (!TextUtils.isEmpty(price)) {
            showView(mItemPrice)
            mItemPrice.text = price
        } else {
            setViewInvisible(mItemPrice)
        }
    }

}
