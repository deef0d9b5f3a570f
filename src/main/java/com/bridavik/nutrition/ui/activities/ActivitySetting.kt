/*
 * Settings menu: each row starts another screen through Utils.routeToActivity, two icons open
 * social pages in an outside viewer, and the logout row asks for confirmation before clearing
 * stored preferences and returning to AuthActivity. PolicyActivity serves terms, privacy and
 * about, told apart by which boolean extra key is set. onCreate ends by sizing every label through
 * Utils.getSize. onRestart recreates the activity so that this setup runs again when the user
 * comes back from a sub-screen such as font or text size.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import kotlinx.android.synthetic.main.activity_setting.*

class ActivitySetting : BaseActivity() {
    // Holds this activity for the Intent routing and the logout dialog.
    private val activity: Activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)

        setTheme(R.style.AppTheme_NoActionBar)
        tvTitle.text = "Setting"
        ivBack.setOnClickListener { finish() }

        rlFont.setOnClickListener {
            val i = Intent(applicationContext, ActivityFont::class.java)
            Utils.routeToActivity(i, activity)
        }
        rlTextSize.setOnClickListener {
            val i = Intent(applicationContext, ActivityTextSize::class.java)
            Utils.routeToActivity(i, activity)
        }
        rlNotificatioSetting.setOnClickListener {
            val i = Intent(applicationContext, ActivityNotification::class.java)
            Utils.routeToActivity(i, activity)
        }
        rlChangePassword.setOnClickListener {
            val i = Intent(applicationContext, ChangePasswordActivity::class.java)
            Utils.routeToActivity(i, activity)
        }
        rlTermsCondition.setOnClickListener {
            val i = Intent(applicationContext, PolicyActivity::class.java)
            // Only the extra's key differs among the three PolicyActivity rows; each passes true.
            i.putExtra("T&C",true)
            Utils.routeToActivity(i, activity)
        }
        rlPrivacyPolicy.setOnClickListener {
            val i = Intent(applicationContext, PolicyActivity::class.java)
            i.putExtra("Privacy Policy",true)
            Utils.routeToActivity(i, activity)
        }
        rlContactUs.setOnClickListener {
            val i = Intent(applicationContext, ActivityContactUs::class.java)
            Utils.routeToActivity(i, activity)
        }
        rlLogout.setOnClickListener {
            dialog()
        }
        rlAboutUs.setOnClickListener {
            val i = Intent(applicationContext, PolicyActivity::class.java)
            i.putExtra("About Us", true)
            Utils.routeToActivity(i, activity)
        }
        ivFacebook.setOnClickListener {
            // Opened with ACTION_VIEW, so whichever installed app handles the link, such as a
            // browser or the Facebook app, shows it.
            openUrl("https://www.facebook.com/example.page/")
        }
        insta.setOnClickListener {
            openUrl("https://www.instagram.com/example.page/")
        }

        (arrayOf(tvTitle,tvSetting,tvFont,tvTextSize,tvNotificationSetting,tvChangePassword,tvAbout,tvAboutUs,tvPrivacyPolicy,
            tvTermsCondition,tvContact_Us,tvLogOut,tvVersion,tvFollowUs
        ).toList())
            .mapIndexed { index, view ->
                view.setTextSize(Utils.getSize(view, this@ActivitySetting)) }
    }

    private fun openUrl(url: String){
        // startActivity throws ActivityNotFoundException when no installed app can handle the
        // link.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun dialog() {
        val dialog = Dialog(activity, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dialog_log_out)
        // setCancelable(true) lets the back key close the dialog without logging out.
        dialog.setCancelable(true)
        dialog.findViewById<TextView>(R.id.tvYes).setOnClickListener {
            logout(dialog)
        }
        dialog.findViewById<TextView>(R.id.tvNO).setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    // Order: the dialog is dismissed first, then preferences are wiped, finishAffinity closes this
    // task's activities, and AuthActivity starts as the new screen.
    private fun logout(dialog: Dialog) {
        dialog.dismiss()
        PrefManager.clear()
        finishAffinity()
        startActivity(Intent(this, AuthActivity::class.java))
    }

    // finish plus startActivity(intent) makes a fresh instance whose onCreate reads text sizes
    // again, which a sub-screen may have changed.
    override fun onRestart() {
        super.onRestart()
        finish()
        startActivity(intent)
    }

    override fun getLayoutView(): View =
        LayoutInflater.from(this).inflate(R.layout.activity_setting, null)
}
