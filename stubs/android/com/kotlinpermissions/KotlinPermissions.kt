// Stand-in for KotlinPermissions: asks for runtime permissions through a headless fragment and calls accepted/denied/forever-denied.
package com.kotlinpermissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

object KotlinPermissions {
    @JvmStatic
    fun with(activity: FragmentActivity): PermissionCore = PermissionCore(activity)
}

class PermissionCore(private val activity: FragmentActivity) {
    private var permissions: List<String> = emptyList()
    private var accepted: ((List<String>) -> Unit)? = null
    private var denied: ((List<String>) -> Unit)? = null
    private var foreverDenied: ((List<String>) -> Unit)? = null

    fun permissions(vararg permissions: String): PermissionCore {
        this.permissions = permissions.toList()
        return this
    }

    /** Called with every asked permission once all are granted. */
    fun onAccepted(callback: (List<String>) -> Unit): PermissionCore {
        accepted = callback
        return this
    }

    /** Called with the refused permissions that may be asked for again. */
    fun onDenied(callback: (List<String>) -> Unit): PermissionCore {
        denied = callback
        return this
    }

    /** Called with the refused permissions the system will no longer ask for. */
    fun onForeverDenied(callback: (List<String>) -> Unit): PermissionCore {
        foreverDenied = callback
        return this
    }

    fun ask() {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            accepted?.invoke(permissions)
            return
        }
        val fragment = PermissionFragment()
        fragment.request = missing
        fragment.onResult = ::onResult
        activity.supportFragmentManager.beginTransaction()
            .add(fragment, PermissionFragment.TAG)
            .commitAllowingStateLoss()
    }

    private fun onResult(refused: List<String>) {
        if (refused.isEmpty()) {
            accepted?.invoke(permissions)
            return
        }
        val (again, forever) = refused.partition { activity.shouldShowRequestPermissionRationale(it) }
        if (again.isNotEmpty()) denied?.invoke(again)
        if (forever.isNotEmpty()) foreverDenied?.invoke(forever)
    }
}

/** Headless fragment that asks the system and reports which permissions were refused. */
class PermissionFragment : Fragment() {
    var request: List<String> = emptyList()
    var onResult: ((List<String>) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onResult == null) {
            // Recreated by the system without its caller: nothing to report to.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        @Suppress("DEPRECATION")
        requestPermissions(request.toTypedArray(), REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        // An interrupted request comes back with no results: everything asked counts as refused.
        val refused = request.filterIndexed { i, _ ->
            i >= grantResults.size || grantResults[i] != PackageManager.PERMISSION_GRANTED
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        onResult?.invoke(refused)
    }

    companion object {
        const val TAG = "KotlinPermissions"
        private const val REQUEST_CODE = 4242
    }
}
