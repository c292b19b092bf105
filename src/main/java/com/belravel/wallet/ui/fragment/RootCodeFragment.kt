/*
 * Fetches a code for a service and shows it as a QR code or barcode. The fragment reads a code
 * path and service ID from its arguments. On each resume it sends the path and its query
 * parameters to WalletRequestUtil.getCode. A returned Code is encoded by ZXing into a 700 by 700
 * bitmap and shown in the matching image view with a label, while an APIError opens a dialog. When
 * the Code asks for refresh, another fetch is queued on mHandler, onPause clears that queue, and
 * onDestroy cancels the MainScope coroutines.
 */
package com.belravel.wallet.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.journeyapps.barcodescanner.BarcodeEncoder
import com.belravel.wallet.core.data.code.Code
import com.belravel.wallet.core.data.code.CodeFormatType
import com.belravel.wallet.core.data.result.APIError
import com.belravel.wallet.core.network.WalletRequestUtil
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager
import com.belravel.wallet.ui.util.KEY_SERVICE_ID
import com.belravel.wallet.ui.util.hideView
import com.belravel.wallet.ui.util.showView

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class RootCodeFragment : WalletBaseFragment(), CoroutineScope by MainScope() {

    /**
     * Empty when no path argument was given, and getCodeConfigData then returns before showing the
     * spinner.
     */
    private lateinit var mCodePath: String
    private lateinit var mBackgroundView: View
    private lateinit var mCodeView: LinearLayout
    private lateinit var mLabelView: TextView
    private var mServiceID: String? = null
    /**
     * Holds the latest Code from getCode, and setupViews reads this field rather than taking a
     * parameter.
     */
    private var mCodeResponse: Code? = null

    /**
     * Internal so the QrCodeRunnable and BarCodeRunnable below can write their bitmaps into these
     * views.
     */
    internal lateinit var mQRCodeView: ImageView
    internal lateinit var mBarCodeView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // Arguments are read before super.onCreate, and orEmpty turns a missing path into an empty
        // string.
        mCodePath = arguments?.getString(KEY_CODE_LOADING_PATH).orEmpty()
        mServiceID = arguments?.getString(KEY_SERVICE_ID)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view: View = inflater.inflate(R.layout.wallet_fragment_root_code, container, false)

        mCodeView = view.findViewById(R.id.wallet_code_container)
        mQRCodeView = view.findViewById(R.id.wallet_qr_code_view)
        mBarCodeView = view.findViewById(R.id.wallet_bar_code_view)
        mBackgroundView = view.findViewById(R.id.wallet_code_background_view)
        mLabelView = view.findViewById(R.id.wallet_code_text)

        // Set secondary color for code background
        val sdkInstance = WalletSDKManager.getInstance()
        // Without an SDK instance the background keeps the color set by the layout.
        if (sdkInstance != null) {
            val backgroundColor = sdkInstance.secondaryColor
            mBackgroundView.setBackgroundColor(backgroundColor)
        }

        return view
    }

    private fun getCodeConfigData() {
        launch(mExceptionHandler) {
            if (mCodePath.isEmpty()) {
                return@launch
            }

            showSpinner()

            // Get query parameters from code path
            val uri: Uri = Uri.parse(mCodePath)
            val names: List<String>? = uri.queryParameterNames?.toList()
            Log.d("WalkUpCode", "Code path query params: ${names?.size}")
            val queryParamsMap = mutableMapOf<String, String?>()
            // getQueryParameter gives the first decoded value for a name, so a path ending
            // ?a=1&a=2 puts a to 1 in the map.
            names?.forEach {
                queryParamsMap[it] = uri.getQueryParameter(it)
            }

            when (val response = WalletRequestUtil.getCode(mServiceID, mCodePath, queryParamsMap.toMap())) {
                // A null result hides the spinner and leaves the views as they are.
                null -> hideSpinner()
                is Code -> {
                    // Stored before setupViews runs, because setupViews works only from this
                    // field.
                    mCodeResponse = response
                    setupViews()
                }
                else -> {
                    hideSpinner()
                    // Every non-null result that is not a Code is handled as an APIError, and its
                    // title and message fill the dialog.
                    val error = response as APIError
                    showGenericDialog(getLifecycleActivity(), error.mTitle, error.mMessage, null)
                }
            }
        }
    }

    private fun setupViews() {
        // The spinner is hidden first, so it goes away even when encoding below throws.
        hideSpinner()
        try {
            val response: Code? = mCodeResponse

            if (response != null) {
                // Refresh is scheduled before the code is drawn, so an empty code or an encoding
                // failure still keeps the polling going.
                if (response.requiresRefresh) {
                    refreshData(response.refreshFrequency)
                }

                if (response.code.isNotEmpty()) {
                    showView(mBackgroundView)
                    showView(mCodeView)

                    // codeFormat must name a ZXing BarcodeFormat constant; otherwise valueOf
                    // throws and the catch hides both code views.
                    val bitMatrix = MultiFormatWriter().encode(
                        response.code,
                        BarcodeFormat.valueOf(response.codeFormat),
                        700,
                        700
                    )

                    val barcodeEncoder = BarcodeEncoder()
                    val bitmap: Bitmap = barcodeEncoder.createBitmap(bitMatrix)

                    val sdkInstance = WalletSDKManager.getInstance()
                    val sdkCodeLabel: String? = sdkInstance?.sdkConfig?.codeLabel
                    // The same string is looked up in CodeFormatType, and a format other than
                    // QR_CODE or CODE_128 leaves the containers shown with no image or new label.
                    val formatType = CodeFormatType.valueOf(response.codeFormat)
                    when (formatType) {
                        CodeFormatType.QR_CODE -> {
                            showView(mQRCodeView)
                            hideView(mBarCodeView)

                            // A non-empty code label from the SDK config replaces the default QR
                            // text.
                            val labelText = if (sdkCodeLabel.isNullOrEmpty()) {
                                getString(R.string.wallet_qr_code_extra_text)
                            } else {
                                sdkCodeLabel
                            }
                            mLabelView.text = labelText

                            // With no activity the runnable is never posted and the image stays
                            // unset.
                            getLifecycleActivity()?.runOnUiThread(QrCodeRunnable(bitmap, this))
                        }
                        CodeFormatType.CODE_128 -> {
                            hideView(mQRCodeView)
                            showView(mBarCodeView)

                            val labelText = if (sdkCodeLabel.isNullOrEmpty()) {
                                getString(R.string.wallet_bar_code_extra_text)
                            } else {
                                sdkCodeLabel
                            }
                            mLabelView.text = labelText

                            getLifecycleActivity()?.runOnUiThread(BarCodeRunnable(bitmap, this))
                        }
                        else -> {
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
            hideView(mCodeView)
            hideView(mBackgroundView)
        }
    }

    private fun refreshData(refreshFrequency: Long?) {
        // A null frequency, or a fragment that is no longer resumed, ends the loop.
        if (refreshFrequency != null && isResumed) {
            // Each refreshing result queues another fetch, so this repeats every refreshFrequency
            // milliseconds until onPause clears the handler; a fetch that ends after onPause queues
            // none. onResume then starts the loop again.
            mHandler?.postDelayed(Runnable { getCodeConfigData() }, refreshFrequency)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a fresh fetch, which also restarts refreshing if the result asks for
        // it.
        getCodeConfigData()
    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every pending callback and message, including queued refresh
        // fetches.
        mHandler?.removeCallbacksAndMessages(null)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the MainScope job, which cancels any fetch still in progress.
        cancel()
    }

    companion object {

        private const val KEY_CODE_LOADING_PATH = "CODEPATH"

        /**
         * Either argument may be null, and a null path means no fetch is made.
         */
        fun newInstance(path: String?, serviceId: String?): RootCodeFragment {
            val fragmentInstance = RootCodeFragment()
            val args = Bundle()
            args.putString(KEY_CODE_LOADING_PATH, path)
            args.putString(KEY_SERVICE_ID, serviceId)
            fragmentInstance.arguments = args
            return fragmentInstance
        }
    }
}

// Helper class to set bitmap image on ImageView for QR codes
internal class QrCodeRunnable(
    private val mBitmap: Bitmap,
    private val mFragment: RootCodeFragment
) : Runnable {
    /**
     * Posted through runOnUiThread, which runs it at once when the caller is already on the UI
     * thread.
     */
    override fun run() {
        mFragment.mQRCodeView.setImageBitmap(mBitmap)
    }
}

// Helper class to set bitmap image on ImageView for Bar codes
internal class BarCodeRunnable(
    private val mBitmap: Bitmap,
    private val mFragment: RootCodeFragment
) : Runnable {
    /**
     * Does the same as QrCodeRunnable but writes into mBarCodeView.
     */
    override fun run() {
        mFragment.mBarCodeView.setImageBitmap(mBitmap)
    }
}
