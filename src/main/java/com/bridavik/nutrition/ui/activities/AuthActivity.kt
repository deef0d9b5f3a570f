/*
 * Entry screen offering sign up, log in or a quick start. Unlike the other screens, it extends
 * AppCompatActivity directly and sets its own content view. Each choice opens its screen through
 * Utils.routeToActivity. Only quick start also calls finishAffinity, which closes this activity
 * and those below it in the task so that going back from home does not return here.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.Utils

class AuthActivity : AppCompatActivity() {
    var dialog : Dialog ?= null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the inflated layout uses it.
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_auth)

       Utils.transparentStatusBar(this)



        findViewById<Button>(R.id.btSignup).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Utils.routeToActivity(Intent(this@AuthActivity,SignUpActivity::class.java),this@AuthActivity)
            }

        })

        findViewById<Button>(R.id.btLogin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Utils.routeToActivity(Intent(this@AuthActivity,LoginActivity::class.java),this@AuthActivity)
            }

        })

        findViewById<TextView>(R.id.tvQuickStart).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                Utils.routeToActivity(Intent(this@AuthActivity, HomeActivity::class.java),this@AuthActivity)
                // finishAffinity runs after the home screen is routed to, so only the new screen
                // remains in the task.
                finishAffinity()
            }

        })
    }

}
