/*
 * Hosts a single fragment whose Class arrives in an intent extra, and lays out the screen edge to
 * edge. onCreate turns off system-window fitting and sizes a status-bar scrim to the top inset. It
 * pads the root with the remaining system-bar insets, then colours the toolbar and scrim with
 * WalletSDKManager's actionBarColor, and finally instantiates and adds the fragment. The two
 * companion providers build the intents that start this activity or its transparent subclass,
 * writing the fragment class under the same key that onCreate reads. The transparent subclass runs
 * the parent setup first, then hides the action bar and clears the scrim colour.
 */
package com.belravel.wallet.ui.util

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import com.belravel.wallet.ui.R
import com.belravel.wallet.ui.WalletSDKManager

open class DefaultFragmentContainerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With fitting turned off, content draws behind the system bars, and the listener below
        // has to apply the insets by hand.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Status bar height goes to the scrim, the other system bar insets become padding
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // The scrim's height follows the top inset, for example a 63 px status bar gives a 63
            // px scrim; the lookup yields null and is skipped if the layout is not yet set.
            findViewById<View>(R.id.status_bar_scrim)?.layoutParams?.height = insets.top
            // Top padding stays 0 because the scrim already fills the status-bar area.
            view.updatePadding(
                    bottom = insets.bottom,
                    left = insets.left,
                    right = insets.right,
                    top = 0
            )
            // The insets are returned as they came in, so child views still receive them.
            windowInsets
        }
        // This layout has to supply status_bar_scrim and wallet_fragment_container; the toolbar is
        // optional.
        setContentView(R.layout.wallet_activity_default_fragment_container_with_status_bar)
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        toolbar?.let {
            setSupportActionBar(it)
            it.setBackgroundColor(WalletSDKManager.instance.actionBarColor)
        }
        findViewById<View>(R.id.status_bar_scrim)?.run {
            this.setBackgroundColor(WalletSDKManager.instance.actionBarColor)
        }
        // A missing extra, or one that is not a Class, gives null, and then no fragment is added.
        val fragmentClass: Class<*>? = intent.getSerializableExtra(FRAGMENT_CLASS_KEY) as? Class<*>
        fragmentClass?.let {
            // Assigned to a non-null type, so a layout without this id fails here with a
            // NullPointerException.
            val fragmentContainer: LinearLayout = findViewById(R.id.wallet_fragment_container)
            try {
                // newInstance needs an accessible no-argument constructor. The fragment is placed
                // under the tag "fragment", replacing whatever is in the container.
                supportFragmentManager.beginTransaction()
                        .replace(fragmentContainer.id, it.newInstance() as Fragment, "fragment")
                        .commit()
            } catch (e: IllegalAccessException) {
                // Only IllegalAccessException is handled; in that case the container stays empty.
                e.printStackTrace()
            }
        }
    }

    companion object {
        private val FRAGMENT_CLASS_KEY = "fragment-class"

        /**
         * This is a var, so another provider can be assigned in its place. The intent it returns
         * opens the fragment in this activity.
         */
        var FRAGMENT_ACTIVITY_PROVIDER: WalletSDKManager.FragmentActivityProvider =
                object : WalletSDKManager.FragmentActivityProvider {
                    override fun <T : Fragment> getFragmentActivityIntent(
                            context: Context?,
                            fragmentIntent: Intent,
                            fragmentClass: Class<T>
                    ): Intent {
                        // With a null context, the intent's target component is left as the caller
                        // set it.
                        context?.let { fragmentIntent.setClass(it, DefaultFragmentContainerActivity::class.java) }
                        // Class is Serializable, which lets onCreate read it back with
                        // getSerializableExtra.
                        fragmentIntent.putExtra(FRAGMENT_CLASS_KEY, fragmentClass)
                        return fragmentIntent
                    }
                }

        var MODAL_FRAGMENT_ACTIVITY_PROVIDER: WalletSDKManager.FragmentActivityProvider =
                object : WalletSDKManager.FragmentActivityProvider {
                    override fun <T : Fragment> getFragmentActivityIntent(
                            context: Context?,
                            fragmentIntent: Intent,
                            fragmentClass: Class<T>
                    ): Intent {
                        // Same as the default provider, but the intent targets the transparent
                        // container.
                        context?.let { fragmentIntent.setClass(it, TransparentFragmentContainerActivity::class.java) }
                        fragmentIntent.putExtra(FRAGMENT_CLASS_KEY, fragmentClass)
                        return fragmentIntent
                    }
                }
    }

    class TransparentFragmentContainerActivity : DefaultFragmentContainerActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // This must run after super.onCreate, which is where the toolbar becomes the support
            // action bar and gets its colour.
            supportActionBar?.hide()
            findViewById<View>(R.id.status_bar_scrim)?.run {
                // Replaces the actionBarColor that the parent set on the scrim.
                this.setBackgroundColor(getColor(R.color.wallet_color_transparent));
            }
        }
    }
}
