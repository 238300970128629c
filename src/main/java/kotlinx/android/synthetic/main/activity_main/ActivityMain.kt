/*
 * Gives every Activity a web property that looks up the R.id.web BridgeWebView, throwing if it is
 * absent, and caches it per activity.
 */
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.galrarel.tech.zhongshi.R
import com.github.lzyzsd.jsbridge.BridgeWebView
import java.util.WeakHashMap

// Found once and kept, as Kotlin Android Extensions did.
private val views = WeakHashMap<Activity, BridgeWebView>()

val Activity.web: BridgeWebView
    get() = views.getOrPut(this) { requireViewById(R.id.web) }
