// Stand-in for JsBridge, not served here. The page sends bridge://message?handler=&data=&id= and
// bridge://response?id=&data=, the app javascript:bridge.receive({...}); data are URI-encoded.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

fun interface CallBackFunction {
    fun onCallBack(data: String)
}

fun interface BridgeHandler {
    fun handler(data: String, function: CallBackFunction)
}

class DefaultHandler : BridgeHandler {
    override fun handler(data: String, function: CallBackFunction) = function.onCallBack(data)
}

/**
 * Unlike JsBridge, whose BridgeWebView sets its own BridgeWebViewClient when built, this one sets
 * no client itself.
 */
class BridgeWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private val handlers = HashMap<String, BridgeHandler>()
    private val callbacks = HashMap<String, CallBackFunction>()
    private var startupMessages: MutableList<String>? = ArrayList()
    private var lastId = 0

    fun setDefaultHandler(handler: BridgeHandler) = registerHandler("", handler)

    fun registerHandler(name: String, handler: BridgeHandler) = handlers.set(name, handler)

    fun callHandler(name: String, data: String, callback: CallBackFunction) {
        val id = "app_${++lastId}"
        callbacks[id] = callback
        send(JSONObject().put("handler", name).put("id", id).put("data", Uri.encode(data)))
    }

    private fun send(message: JSONObject) {
        val url = "javascript:bridge.receive($message)"
        startupMessages?.add(url) ?: loadUrl(url)
    }

    internal fun pageFinished() {
        startupMessages?.also { startupMessages = null }?.forEach(::loadUrl)
    }

    internal fun receive(uri: Uri) {
        val id = uri.getQueryParameter("id").orEmpty()
        val data = uri.getQueryParameter("data").orEmpty()
        if (uri.host == "response") {
            callbacks.remove(id)?.onCallBack(data)
            return
        }
        (handlers[uri.getQueryParameter("handler").orEmpty()] ?: handlers[""])?.handler(data) { answer -> send(JSONObject().put("responseId", id).put("data", Uri.encode(answer))) }
    }
}

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (!url.startsWith("bridge://")) return false
        webView.receive(Uri.parse(url))
        return true
    }

    /**
     * Unlike JsBridge, which first injects its bridge script here, this only flushes the queued
     * startup messages.
     */
    override fun onPageFinished(view: WebView, url: String) = webView.pageFinished()
}
