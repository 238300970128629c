/*
 * Passes the page's file-chooser request to the ShowFileChooserCallback given through setCallback
 * and always reports it handled; with no callback set, filePathCallback is never invoked here.
 */
package com.galrarel.tech.zhongshi

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

class MyWebChromeClient : WebChromeClient() {
    private var callback: ShowFileChooserCallback? = null

    fun setCallback(callback: ShowFileChooserCallback) {
        this.callback = callback
    }

    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams?): Boolean {
        callback?.onShowFileChooser(filePathCallback)
        return true
    }

    interface ShowFileChooserCallback {
        fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>)
    }
}
