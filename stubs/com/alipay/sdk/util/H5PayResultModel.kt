// Part of the Alipay stand-in (see PayTask).
package com.alipay.sdk.util

class H5PayResultModel(val returnUrl: String)
