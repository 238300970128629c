/*
 * Robolectric tests that stand in for MainActivity's page: they call the clients installed on its
 * BridgeWebView, then check what the WebView shadow loaded, which intents started, and what
 * preferences and logs hold. Each test builds its own activity lazily, so data stored beforehand
 * is already there at launch. PayTask.paid is static state shared by all tests.
 */
package com.galrarel.tech.zhongshi

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebSettings
import com.alipay.sdk.app.PayTask
import com.galrarel.tech.common.*
import com.yanzhenjie.album.*
import com.yanzhenjie.album.ui.AlbumActivity
import kotlinx.android.synthetic.main.activity_main.web
import org.junit.Test
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val site = "http://203.0.113.20:9967"
    private val app get() = RuntimeEnvironment.getApplication()
    // JUnit makes a new instance per test, so each test builds its own activity, which setup()
    // takes from create to visible.
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val activity get() = controller.get()
    private val web get() = shadowOf(activity.web)
    // Calls the installed WebViewClient as a navigation would; true means the app took the link
    // and the WebView loads nothing.
    private fun open(url: String) = web.webViewClient.shouldOverrideUrlLoading(activity.web, url)

    @Test
    fun launchShowsTheSite() {
        with(activity.web.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && allowFileAccess && useWideViewPort && loadWithOverviewMode)
            assertEquals(WebSettings.LOAD_NO_CACHE, cacheMode)
        }
        assertEquals(site, web.lastLoadedUrl)
    }

    @Test
    fun savedAccountReachesThePageOnceLoaded() {
        // Saved through the application before the lazy activity exists, so MainActivity finds it
        // during launch.
        SharedPreferencesUtils.getDefault(app).putString("info", "a&b")
        assertEquals(site, web.lastLoadedUrl)
        web.webViewClient.onPageFinished(activity.web, site)
        // The bridge queues the call until the page has finished, then sends it as call app_1 with
        // the data URI-encoded, so a&b becomes a%26b.
        assertEquals("javascript:bridge.receive({\"handler\":\"getAccountFromApp\",\"id\":\"app_1\",\"data\":\"a%26b\"})", web.lastLoadedUrl)
        // The page's answer to app_1 should reach MainActivity's callback, which is expected to
        // log it under tag lny.
        open("bridge://response?id=app_1&data=ok")
        assertTrue(ShadowLog.getLogsForTag("lny").last().msg.endsWith("message:ok"))
    }

    @Test
    fun pageSavesAccountAndUnnamedMessageGetsTheDefaultAnswer() {
        web.webViewClient.onPageFinished(activity.web, site)
        // Uri query parsing decodes x%26y, so the saveAccountToApp handler stores x&y.
        open("bridge://message?handler=saveAccountToApp&id=1&data=x%26y")
        assertEquals("x&y", SharedPreferencesUtils.getDefault(activity).getString("info", ""))
        // With no handler named, the bridge falls back to the default handler, which is expected
        // here to echo the data under responseId 2.
        open("bridge://message?id=2&data=hi")
        assertEquals("javascript:bridge.receive({\"responseId\":\"2\",\"data\":\"hi\"})", web.lastLoadedUrl)
    }

    @Test
    fun alipayLinksAreTakenAndPaidOnesLoadTheirReturnUrl() {
        val pay = "https://m.alipay.com/?return_url=http://shop.test/"
        // The PayTask stub claims any alipay.com host; while paid is false its return URL is
        // empty, so the site must stay loaded.
        assertTrue(open(pay))
        assertEquals(site, web.lastLoadedUrl)
        PayTask.paid = true
        assertTrue(open(pay))
        PayTask.paid = false
        assertEquals("http://shop.test/", web.lastLoadedUrl)
        assertFalse(open("http://shop.test/"))
    }

    @Test
    fun phoneLinksOpenTheDialer() {
        assertTrue(open("tel://10086"))
        // The dialer intent should carry the number as tel:10086, without the slashes.
        with(shadowOf(activity).nextStartedActivity) {
            assertEquals(Intent.ACTION_DIAL, action)
            assertEquals("tel:10086", dataString)
        }
    }

    @Test
    fun otherLinksLoadAndBridgeLinksAreTaken() {
        assertFalse(open("about:blank"))
        assertTrue(open("bridge://message?id=3"))
    }

    @Test
    fun pictureGoesThroughAlbumAndCropToThePage() {
        var chosen: Array<Uri>? = null
        fun choose(): AlbumActivity {
            web.webChromeClient.onShowFileChooser(activity.web, { chosen = it }, null)
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(listOf(Album.MODE_SINGLE, 3), listOf(Album.KEY_INPUT_CHOICE_MODE, Album.KEY_INPUT_COLUMN_COUNT).map { intent.getIntExtra(it, 0) })
            assertTrue(intent.getBooleanExtra(Album.KEY_INPUT_ALLOW_CAMERA, false))
            return Robolectric.buildActivity(AlbumActivity::class.java, intent).setup().get()
        }
        fun crop(resultCode: Int, data: Intent?) {
            // Makes AsyncTasks run on the calling thread, so work started by the pick is done
            // before the main looper is idled.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
            choose().onAlbumResult(arrayListOf(AlbumFile().apply { path = "/a.jpg" }))
            ShadowLooper.idleMainLooper()
            val crop = shadowOf(activity).nextStartedActivityForResult
            assertEquals(200, crop.requestCode)
            assertEquals(listOf("/a.jpg"), crop.intent.getStringArrayListExtra("AlbumCrop.KEY_INPUT_PATH_ARRAY"))
            shadowOf(activity).receiveResult(crop.intent, resultCode, data)
        }
        crop(Activity.RESULT_OK, Intent().putStringArrayListExtra("AlbumCrop.KEY_OUTPUT_IMAGE_LIST", arrayListOf("/c.jpg")))
        assertArrayEquals(arrayOf(Uri.parse("file:///c.jpg")), chosen)
        choose().onAlbumCancel()
        // Cancelling the album must still answer the page, with an empty array.
        assertArrayEquals(arrayOf<Uri>(), chosen)
        // Cleared so that the empty array checked below can only come from the cancelled crop.
        chosen = null
        crop(Activity.RESULT_CANCELED, null)
        assertArrayEquals(arrayOf<Uri>(), chosen)
    }

    @Test
    fun backGoesThroughHistoryThenCloses() {
        // The shadow decides canGoBack; with history, back should call goBack once and keep the
        // activity open.
        web.setCanGoBack(true)
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        web.setCanGoBack(false)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun destroyEmptiesAndDetachesTheWebView() {
        controller.destroy()
        assertNull(activity.web.parent)
        assertEquals("", web.lastLoadDataWithBaseURL.data)
        assertTrue(web.wasDestroyCalled())
    }

    @Test
    fun preferencesKeepEachTypeInTheDefaultOrANamedFile() {
        with(SharedPreferencesUtils.getDefault(app)) {
            // getDefault is expected to hand back the same instance on every call.
            assertSame(this, SharedPreferencesUtils.getDefault(app))
            putInt("i", 1); putString("s", "x"); putLong("l", 2L); putBoolean("b", true); putFloat("f", 0.5f)
            SharedPreferencesUtils(app, "other").putString("s", "y")
            assertEquals(listOf(1, "x", 2L, true, 0.5f), listOf(getInt("i", 0), getString("s", ""), getLong("l", 0), getBoolean("b", false), getFloat("f", 0f)))
        }
        assertEquals("y", app.getSharedPreferences("other", 0).getString("s", ""))
    }

    // The expected log names the test method, not this helper, so LogUtils must report the frame
    // above its direct caller.
    private fun logBehindTheFrameAndroidAdds() {
        LogUtils.d("d"); LogUtils.i("i"); LogUtils.w("w"); LogUtils.e("e")
    }

    @Test
    fun logUtilsTagsLnyWithTheCaller() {
        logBehindTheFrameAndroidAdds()
        val logs = ShadowLog.getLogsForTag("lny")
        assertEquals(listOf(Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR), logs.map { it.type })
        assertEquals("class:MainActivityTest method:logUtilsTagsLnyWithTheCaller message:w", logs[2].msg)
    }

    @Test
    fun showToastShowsTheText() {
        app.showToast("hello")
        assertEquals("hello", ShadowToast.getTextOfLatestToast())
    }
}
