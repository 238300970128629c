// Stand-in for the Alipay SDK, not served here: it takes Alipay pay links and answers unpaid.
package com.alipay.sdk.app

import android.app.Activity
import android.net.Uri
import com.alipay.sdk.util.H5PayResultModel

interface H5PayCallback {
    fun onPayResult(result: H5PayResultModel)
}

class PayTask(activity: Activity) {
    fun payInterceptorWithUrl(url: String, showLoading: Boolean, callback: H5PayCallback): Boolean {
        val uri = Uri.parse(url)
        if (!".${uri.host}".endsWith(".alipay.com")) return false
        callback.onPayResult(H5PayResultModel(if (paid) uri.getQueryParameter("return_url").orEmpty() else ""))
        return true
    }

    companion object {
        var paid = false
    }
}
