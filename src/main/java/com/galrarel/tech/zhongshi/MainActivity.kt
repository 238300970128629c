package com.galrarel.tech.zhongshi

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView

import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.github.lzyzsd.jsbridge.BridgeWebViewClient
import com.github.lzyzsd.jsbridge.DefaultHandler
import com.galrarel.tech.common.LogUtils
import com.galrarel.tech.common.SharedPreferencesUtils
import com.yanzhenjie.album.Action
import com.yanzhenjie.album.Album
import com.yanzhenjie.album.AlbumFile
import com.yanzhenjie.durban.Controller
import com.yanzhenjie.durban.Durban

import kotlinx.android.synthetic.main.activity_main.*

import java.io.File

class MainActivity : AppCompatActivity() {
    /**
     * Pending file-chooser callback, set by onShowFileChooser and reset to null after each answer,
     * so the page gets one result per request.
     */
    private var uploadCallback: ValueCallback<Array<Uri>>? = null

    companion object {
        private var domain: String = "http://203.0.113.20:9967"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        web.settings.javaScriptEnabled = true
        web.settings.useWideViewPort = true
        web.settings.loadWithOverviewMode = true
        web.settings.allowFileAccess = true
        web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        web.settings.domStorageEnabled = true
        web.setDefaultHandler(DefaultHandler())
        web.webViewClient = object : BridgeWebViewClient(web) {
            //拦截支付宝支付链接及电话链接
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                var isIntercepted = false
                // Each http or https URL is offered to PayTask first. True means it was taken as a
                // payment link, and its returnUrl is loaded once paying ends.
                if (url.startsWith("http") || url.startsWith("https")) {
                    val task = PayTask(this@MainActivity)
                    isIntercepted = task.payInterceptorWithUrl(url, true, object : H5PayCallback {
                        override fun onPayResult(result: H5PayResultModel) {
                            val url = result.returnUrl
                            if (!TextUtils.isEmpty(url)) {
                                runOnUiThread { view.loadUrl(url) }
                            }
                        }
                    })
                    if (isIntercepted) return true
                } else if (url.startsWith("tel://")) {
                    //判断电话号码
                    runOnUiThread {
                        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url.replace("//", "")))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                    return true
                }
                // Other schemes, and http(s) links that are not payments, go to
                // BridgeWebViewClient, which also handles the bridge's own URLs.
                return super.shouldOverrideUrlLoading(view, url)
            }
        }
        val webChromeClient = MyWebChromeClient()
        webChromeClient.setCallback(object : MyWebChromeClient.ShowFileChooserCallback{
            // The callback is kept before the album opens, so the crop result later has somewhere
            // to go.
            override fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>) {
                uploadCallback = filePathCallback
                openAlbum()
            }
        })
        web.webChromeClient = webChromeClient
        web.loadUrl(domain)
        // An empty value means no account was ever saved, so nothing is sent to the page.
        val info = SharedPreferencesUtils.getDefault(this).getString("info", "")!!
        if (info.isNotEmpty()) {
            web.callHandler("getAccountFromApp", info) { data ->
                LogUtils.i(data)
            }
        }
        // Each save overwrites info, and the next onCreate sends it back through
        // getAccountFromApp.
        web.registerHandler("saveAccountToApp") { data, _ ->
            LogUtils.i(data)
            SharedPreferencesUtils.getDefault(this).putString("info", data)
        }
    }

    override fun onDestroy() {
        // Blanks the page and its history, then detaches the WebView from its parent before
        // destroy(), so no destroyed view stays in the layout.
        web.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
        web.clearHistory()
        (web.parent as ViewGroup).removeView(web)
        web.destroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back steps through page history first and leaves the activity only when none is left.
        if (web.canGoBack()) {
            web.goBack()
        } else {
            super.onBackPressed()
        }
    }

    private fun openAlbum() {
        // With single choice the result list normally holds one image, and each picked image goes
        // to cropImage. Cancelling answers the page with an empty array.
        Album.image(this) // 选择图片。
            .singleChoice()
            .requestCode(300)
            .camera(true)
            .columnCount(3)
            .onResult(object : Action<ArrayList<AlbumFile>> {
                override fun onAction(requestCode: Int, result: ArrayList<AlbumFile>) {
                    for (item: AlbumFile in result) {
                        cropImage(item.path)
                    }
                }
            })
            .onCancel(object : Action<String> {
                override fun onAction(requestCode: Int, message: String) {
                    uploadCallback?.apply {
                        onReceiveValue(arrayOf())
                        uploadCallback = null
                    }
                }
            })
            .start()
    }

    /**
     * Crops to a square of at most 500 by 500, saved as JPEG at quality 90; request code 200 is
     * what onActivityResult matches.
     */
    private fun cropImage(path: String){
        Durban.with(this)
            .title("裁剪")
            .inputImagePaths(arrayListOf(path))
            .maxWidthHeight(500, 500)
            .aspectRatio(1f, 1f)
            .compressFormat(Durban.COMPRESS_JPEG)
            .compressQuality(90)
            .gesture(Durban.GESTURE_ALL)
            .controller(
                Controller.newBuilder()
                    .enable(false)
                    .rotation(true)
                    .rotationTitle(true)
                    .scale(true)
                    .scaleTitle(true)
                    .build()
            )
            .requestCode(200)
            .start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only the crop request is handled here; the album returns through its own onResult
            // and onCancel actions.
            200 -> if (resultCode == Activity.RESULT_OK) {
                // After the first image uploadCallback is null, so any further items are dropped.
                val imageList = Durban.parseResult(data!!)
                for (item in imageList) {
                    uploadAvatar(item)
                }
            } else {
                // Cancel it.
                uploadAvatar(null)
            }
        }
    }

    private fun uploadAvatar(path:String?){
        uploadCallback?.apply {
            val uris = if (path != null) {
                arrayOf(Uri.fromFile(File(path)))
            } else {
                arrayOf<Uri>()
            }
            onReceiveValue(uris)
            uploadCallback = null
        }
    }
}
