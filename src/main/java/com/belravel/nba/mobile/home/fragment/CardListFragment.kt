package com.belravel.nba.mobile.home.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belravel.common.android.util.YCUrl
import com.belravel.common.android.util.config.BaseConfig
import com.belravel.nfl.bears.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A feed of cards, loaded from the backend at the fragment's path (the home feed when it has none).
 */
class CardListFragment : Fragment() {

    companion object {
        private const val ARG_LOADING_PATH = "loading path"
        private const val ARG_ORIGINAL_YCURL = "original ycurl"
        private const val ARG_ANALYTICS_MAJOR = "analytics major"
        private const val ARG_ANALYTICS_MINOR = "analytics minor"

        val httpClient = OkHttpClient()

        @JvmStatic
        fun newInstance(loadingPath: String?, originalYcUrl: YCUrl?, analyticsMajor: String?, analyticsMinor: String?): Fragment {
            val fragment = CardListFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_LOADING_PATH, loadingPath)
                putSerializable(ARG_ORIGINAL_YCURL, originalYcUrl)
                putString(ARG_ANALYTICS_MAJOR, analyticsMajor)
                putString(ARG_ANALYTICS_MINOR, analyticsMinor)
            }
            return fragment
        }
    }

    private val scope = MainScope()
    private lateinit var recyclerView: RecyclerView
    var feed: String? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.card_list_fragment, container, false)
        recyclerView = view.findViewById(R.id.card_list_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadCards()
    }

    private fun feedUrl(): String {
        val path = arguments?.getString(ARG_LOADING_PATH).takeUnless { it.isNullOrBlank() }
            ?: getString(R.string.home_feed_path)
        return BaseConfig.getBaseUrl(null) + path.trimStart('/')
    }

    fun loadCards() {
        val url = feedUrl()
        scope.launch {
            feed = withContext(Dispatchers.IO) {
                runCatching {
                    httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) response.body?.string() else null
                    }
                }.getOrNull()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }
}
