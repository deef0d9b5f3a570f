/*
 * Collects helpers that the screens call directly; the only shared state is baseSizes, which
 * remembers each TextView's original size for getSize. getSize and getUserInfo read PrefManager,
 * so PrefManager.init must have run first. showToast builds its label from RoundView and
 * getRadius. Each status bar helper returns early below Lollipop; otherwise it clears translucent
 * status and enables system bar backgrounds before setting its colour.
 */
package com.bridavik.nutrition.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bridavik.nutrition.models.UserBean
import com.bridavik.nutrition.network.AppConstant
import com.bumptech.glide.Glide
import com.google.gson.Gson

import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.WeakHashMap

/** Helpers shared by the screens: status bar, navigation, toasts, images, text sizes, dates. */
object Utils {
    /** Each sized view's own text size in sp, taken the first time getSize sees it. */
    private val baseSizes = WeakHashMap<TextView, Float>()

    /** Colours the status bar; lightStatusBar asks for dark icons on it. */
    fun changeColor(activity: Activity, colorHex: String, lightStatusBar: Boolean) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        // statusBarColor only takes effect with FLAG_TRANSLUCENT_STATUS cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.parseColor(colorHex)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decor = window.decorView
            // Only the light-status bit changes; the or and the and-with-inv keep every other flag
            // the decor view already had.
            decor.systemUiVisibility =
                if (lightStatusBar) decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                else decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    /** Lays the content out under a transparent status bar. */
    fun transparentStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // Plain assignment replaces all flags, so a light-status bit set earlier by changeColor is
        // cleared here. The two layout flags let the content draw under the bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.statusBarColor = Color.TRANSPARENT
    }

    /** Shows a green gradient behind a transparent status bar. */
    fun gradientStatusBar(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // The window background shows through the transparent bar as a gradient running left to
        // right from the first colour to the second.
        window.setBackgroundDrawable(
            GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(Color.parseColor("#BFF57D"), Color.parseColor("#89D52C"))
            )
        )
    }

    /** Starts the intent's screen from the activity; the caller decides whether to finish. */
    fun routeToActivity(intent: Intent, activity: Activity?) {
        activity?.startActivity(intent)
    }

    /** The same corner radius, in px, for all four corners (as RoundView takes them). */
    fun getRadius(radius: Float): FloatArray = FloatArray(8) { radius }

    /** Runs the action whenever the list's scroll state changes; the adapters end their staggered fade-ins there. */
    fun onScroll(recyclerView: RecyclerView, action: () -> Unit) =
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // This fires on every scroll state change, so a fling runs action three times:
            // dragging, settling and idle.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = action()
        })

    /**
     * The view's text size in sp for the "sizes" setting: its own size for "large" (and when
     * none is set), 90% for "medium", 80% for "small". Its own size is taken once, so calling this
     * again on the same view gives the same answer.
     */
    @Suppress("UNUSED_PARAMETER", "DEPRECATION")
    fun getSize(view: TextView, context: Context?): Float {
        // The sp base is textSize in px divided by scaledDensity, so 32 px at 2.0 gives 16 sp and
        // "small" then gives 12.8. If the size were read afresh each time, a caller that sets 12.8
        // and calls again would get 10.24; the cached base keeps the answer at 12.8. The
        // WeakHashMap drops an entry once its view is garbage-collected.
        val base = baseSizes.getOrPut(view) { view.textSize / view.resources.displayMetrics.scaledDensity }
        // Any other value, including the "" of an unset key, gives the full size.
        return when (PrefManager.getString("sizes")) {
            "small" -> base * 0.8f
            "medium" -> base * 0.9f
            else -> base
        }
    }

    /** A short toast; type is AppConstant.ERROR (red) or AppConstant.SUCCESS (green). */
    @Suppress("DEPRECATION")
    fun showToast(context: Context?, msg: String?, type: Int) {
        if (context == null) return
        // A null message shows an empty toast instead of failing.
        val text = msg ?: ""
        val toast = Toast.makeText(context, text, Toast.LENGTH_SHORT)
        // This is 12 dp in px, for example 24 px at density 2, which gives the label 48 px left
        // and right padding and 24 px top and bottom.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val label = TextView(context)
        label.text = text
        label.setTextColor(Color.WHITE)
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        label.setPadding(padding * 2, padding, padding * 2, padding)
        // Any type other than AppConstant.ERROR gets the green fill.
        label.background = RoundView(
            Color.parseColor(if (type == AppConstant.ERROR) "#C62828" else "#2E7D32"), getRadius(100f)
        )
        // The custom label replaces the toast's default view, so the label's styling is what
        // shows.
        toast.view = label
        toast.show()
    }

    fun noInternetConnection(activity: Activity?) {
        showToast(activity, "No Internet Connection", AppConstant.ERROR)
    }

    fun loadImage(context: Context?, url: String?, target: ImageView?) = glide(context, url, target)

    fun loadImage(context: Context?, uri: Uri?, target: ImageView?) = glide(context, uri, target)

    fun loadImage(context: Context?, file: File?, target: ImageView?) = glide(context, file, target)

    fun loadImage(context: Context?, drawable: Drawable?, target: ImageView?) = glide(context, drawable, target)

    /** Loads the image into the target, unless the screen is gone. */
    private fun glide(context: Context?, model: Any?, target: ImageView?) {
        if (context == null || target == null) return
        // Glide refuses to start a load for a destroyed Activity, so a late call after the screen
        // has closed does nothing.
        if (context is Activity && (context.isFinishing || context.isDestroyed)) return
        // Glide chooses the loader by the model's runtime type, which lets one helper serve the
        // String, Uri, File and Drawable overloads.
        Glide.with(context).load(model).into(target)
    }

    fun loadHtml(textView: TextView?, html: String?) {
        // A null html gives empty text, and a null TextView is skipped.
        textView?.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
    }

    /** A new empty map for request params. */
    fun getMap(): HashMap<String, String> = HashMap()

    /** The signed-in user stored under AppConstant.USER; an empty one when nobody is signed in. */
    fun getUserInfo(): UserBean.ResultBean {
        // An unset key reads as "", which means nobody is signed in.
        val json = PrefManager.getString(AppConstant.USER)
        val user = if (json.isEmpty()) null else Gson().fromJson(json, UserBean::class.java)
        // A stored user whose result list is null or empty also falls back to an empty ResultBean,
        // so callers never receive null.
        return user?.result?.firstOrNull() ?: UserBean.ResultBean()
    }

    /** Today in the given pattern. */
    fun getDate(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date())

    /** The date read with inPattern, written with outPattern; unchanged if it does not parse. */
    fun convertDate(outPattern: String, date: String, inPattern: String): String =
        try {
            // Each call creates its own formatters, so no SimpleDateFormat is shared between
            // threads.
            val parsed = SimpleDateFormat(inPattern, Locale.getDefault()).parse(date)
            if (parsed == null) date else SimpleDateFormat(outPattern, Locale.getDefault()).format(parsed)
        } catch (e: ParseException) {
            date
        }

    fun hideKeyboard(activity: Activity) {
        val manager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new View that belongs to no window supplies the token.
        val focused = activity.currentFocus ?: View(activity)
        manager.hideSoftInputFromWindow(focused.windowToken, 0)
    }
}
