/*
 * Compound LinearLayout that inflates a tender-type row with an image and a price into itself.
 * Each setter shows its view when it has a non-empty value and otherwise passes the view to
 * setViewInvisible. The image is fetched from a URL through the ImageLoader singleton rather than
 * set directly.
 */
package com.belravel.wallet.ui.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import com.belravel.wallet.ui.R

class TenderTypeDetailLayout : LinearLayout {

    private lateinit var mImageView: ImageView
    private lateinit var mItemPrice : TextView
    /**
     * Every constructor calls init, so mImageView and mItemPrice are assigned before either setter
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

    private fun init() {
        // The layout is attached straight to this view, which is also why the ids are looked up on
        // the returned view.
        val view = LayoutInflater.from(context).inflate(R.layout.wallet_transaction_tender_type, this)
        mImageView = view.findViewById(R.id.wallet_transaction_item_image)
        mItemPrice = view.findViewById(R.id.wallet_transaction_item_price)
    }

    /**
     * A null or empty URL hides the image without starting a load.
     */
    fun setImageUrl(url: String?) {
        if (!TextUtils.isEmpty(url)) {
            showView(mImageView)
            // The image view's own context is passed to the loader together with the target view.
            ImageLoader.getInstance().loadImageFromUrl(mImageView.context, url, mImageView)
        } else {
            setViewInvisible(mImageView)
        }
    }

    /**
     * Null or empty price text hides the field; any other value is shown unchanged.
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
