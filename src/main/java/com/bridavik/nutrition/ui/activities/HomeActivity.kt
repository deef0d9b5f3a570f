/*
 * Hosts the main screen: a bottom navigation bar bound to a navigation host, with optional jumps
 * to the articles or recipes destination chosen by extras on the launching intent. A stored font
 * name picks one of several text themes, and relaunching the activity on restart runs that choice
 * again. It also offers a login dialog that sends the user to sign up or log in and clears the
 * task behind them. It implements the purchase helper's callbacks, and the service-connected
 * callback asks the helper, when one is set, for subscription purchases.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bridavik.nutrition.R
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.PurchaseHelper
import com.bridavik.nutrition.utils.RoundView
import com.bridavik.nutrition.utils.Utils
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeActivity : AppCompatActivity(), PurchaseHelper.PurchaseHelperListener {
    private var purchaseHelper: PurchaseHelper? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)

        setContentView(R.layout.activity_home)

        setFont()


        val navView: BottomNavigationView = findViewById(R.id.nav_view)

        val navController = findNavController(R.id.nav_host_fragment)
        // Binding the bar to the controller keeps the highlighted tab and the current destination
        // in step, so the navigate calls below also update which item is selected.
        navView.setupWithNavController(navController)


        // The "isArtical" extra is only checked for presence; its value is never read.
        if (intent.hasExtra("isArtical")) {
            navController.navigate(R.id.navigation_articles)
        }

        // When both "recipe" and "articles" are present, recipes wins because of the else-if
        // order; these navigate calls run after any "isArtical" jump, so the last call decides the
        // screen shown.
        if (intent != null) {
            if (intent.hasExtra("recipe")) {
                navController.navigate(R.id.navigation_recipes)
            } else if (intent.hasExtra("articles")) {
                navController.navigate(R.id.navigation_articles)

            }
        }


    }

    /**
     * Compares the stored "textfont" preference with each known family name in turn and applies
     * the matching theme; any other value leaves the theme set earlier in onCreate in place.
     */
    private fun setFont() {
        if (PrefManager.getString("textfont") == "Segoe UI") {
            setTheme(R.style.THEME_segoe)
        } else if (PrefManager.getString("textfont") == "Montserrat") {
            setTheme(R.style.THEME_montserrate)
        } else if (PrefManager.getString("textfont") == "Playfair Display") {
            setTheme(R.style.THEME_playfair)
        } else if (PrefManager.getString("textfont") == "Nunito Sans") {
            setTheme(R.style.THEME_nunito)
        } else if (PrefManager.getString("textfont") == "Proxima Nova") {
            setTheme(R.style.THEME_proxima)
        } else if (PrefManager.getString("textfont") == "Butler") {
            setTheme(R.style.THEME_butler)
        } else if (PrefManager.getString("textfont") == "Consolas") {
            setTheme(R.style.THEME_consolas)
        } else if (PrefManager.getString("textfont") == "Helvetica") {
            setTheme(R.style.THEME_helvetica)
        }
    }

    /**
     * Builds a cancelable dialog with a white rounded background; each button closes it, opens the
     * sign-up or login screen, and calls finishAffinity so this activity and those below it in the
     * task close and back cannot return here.
     */
    fun loginDialog() {
        val dialog = Dialog(this, R.style.DialogFragmentTheme)
        dialog.setContentView(R.layout.dailog_login)
        dialog.setCancelable(true)
        val root = dialog.findViewById<LinearLayout>(R.id.root)
        root.background = RoundView(Color.WHITE, Utils.getRadius(40f))
        val btnSignUp = dialog.findViewById<Button>(R.id.btnSignUp)
        btnSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                val intent = Intent(this@HomeActivity, SignUpActivity::class.java)
                startActivity(intent)
                finishAffinity()
            }
        })
        val tvLogin = dialog.findViewById<TextView>(R.id.tvLogin)
        tvLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                startActivity(intent)
                finishAffinity()
            }
        })
        dialog.show()
    }

    override fun onPurchasehistoryResponse(purchasedItems: MutableList<Purchase>?) {
    }

    override fun onSkuQueryResponse(skuDetails: MutableList<SkuDetails>?) {
    }

    /**
     * Called by the purchase helper once billing connects; the null-checked call does nothing
     * while purchaseHelper is null.
     */
    override fun onServiceConnected(resultCode: Int) {
        purchaseHelper?.getPurchasedItems(BillingClient.SkuType.SUBS);
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
        billingClient: BillingClient
    ) {
        TODO("Not yet implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Each return from the stopped state finishes this instance and starts a new one with the same
     * intent, so onCreate reapplies the font theme and the navigation extras.
     */
    override fun onRestart() {
        super.onRestart()
        finish()
        startActivity(intent);
    }


}
