// Stand-in for com.yanzhenjie:fragment, not served here: what Album 2.0.2 calls, on a real fragment stack.
package com.yanzhenjie.fragment

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

abstract class CompatActivity : AppCompatActivity() {
    private val stack = ArrayList<NoFragment>()

    protected abstract fun fragmentLayoutId(): Int

    fun <T : NoFragment> fragment(clazz: Class<T>, argument: Bundle?): T = clazz.newInstance().apply { arguments = argument }

    fun startFragment(fragment: NoFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        stack.lastOrNull()?.let { transaction.hide(it) }
        stack.add(fragment)
        transaction.add(fragmentLayoutId(), fragment).commit()
    }

    fun onBackStackFragment(): Boolean {
        if (stack.size < 2) return false
        val top = stack.removeLast()
        supportFragmentManager.beginTransaction().remove(top).show(stack.last()).commit()
        if (top.requestCode >= 0) stack.last().onFragmentResult(top.requestCode, top.resultCode, top.result)
        return true
    }
}

open class NoFragment : Fragment() {
    internal var requestCode = -1
    internal var resultCode = Activity.RESULT_CANCELED
    internal var result: Bundle? = null
    private var toolbar: Toolbar? = null
    private val compat get() = activity as CompatActivity

    fun <T : NoFragment> fragment(clazz: Class<T>, argument: Bundle?) = compat.fragment(clazz, argument)

    fun startFragmentForResult(fragment: NoFragment, requestCode: Int) {
        fragment.requestCode = requestCode
        compat.startFragment(fragment)
    }

    open fun onFragmentResult(requestCode: Int, resultCode: Int, result: Bundle?) {}

    @JvmOverloads
    fun setResult(resultCode: Int, result: Bundle? = null) {
        this.resultCode = resultCode
        this.result = result
    }

    fun finish() {
        if (!compat.onBackStackFragment()) compat.finish()
    }

    fun setToolbar(toolbar: Toolbar) {
        this.toolbar = toolbar
        onCreateOptionsMenu(toolbar.menu, compat.menuInflater)
        toolbar.setOnMenuItemClickListener(::onOptionsItemSelected)
        toolbar.setNavigationOnClickListener { compat.onBackPressed() }
    }

    fun displayHomeAsUpEnabled(icon: Drawable) { toolbar?.setNavigationIcon(icon) }

    fun displayHomeAsUpEnabled(iconRes: Int) { toolbar?.setNavigationIcon(iconRes) }

    fun setTitle(title: CharSequence) { toolbar?.title = title }
}
