/*
 * Shows a short toast from any Context, using the application context.
 */
package com.galrarel.tech.common

import android.content.Context
import android.widget.Toast

fun Context.showToast(msg: String) {
    Toast.makeText(applicationContext, msg, Toast.LENGTH_SHORT).show()
}
