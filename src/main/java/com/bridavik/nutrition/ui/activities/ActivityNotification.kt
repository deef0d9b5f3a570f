/*
 * Shows seven notification switches, sets each one from the cached user info, and sends the full
 * set of switch states to the server whenever any switch is tapped. Each switch keeps its on/off
 * state twice: in its image view's selected flag and in a matching "1"/"0" string field. A click
 * flips both, swaps the drawable, and then calls notificationApi, which builds one request from
 * all seven fields. ApiController reports back through the ResponseListener callbacks. On success,
 * the response is stored as the user and the screen closes; on any other outcome the screen stays
 * open.
 */
package com.bridavik.nutrition.ui.activities

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import kotlinx.android.synthetic.main.activity_notification.*

class ActivityNotification : BaseActivity(), ResponseListener {
    // Created in onCreate before any click listener is attached, so notificationApi can always use
    // it once the screen is interactive.
    lateinit var apiController: ApiController
    // Each status field holds "1" or "0" and is sent unchanged by notificationApi. The "1"
    // defaults are always overwritten in onCreate from the cached user info.
    var mealNotification_satus: String = "1"
    var promotional_satus: String = "1"
    var articlesNotification_satus: String = "1"
    var recipesNotification_satus: String = "1"
    var mealTimeRemider_satus: String = "1"
    var soundAlert_satus: String = "1"
    var vibration_satus: String = "1"

    // Inflates with a null parent, so the root view gets no layout params from a parent at this
    // point.
    override fun getLayoutView(): View {
        return LayoutInflater.from(this@ActivityNotification).inflate(
            R.layout.activity_notification,
            null
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.changeColor(this, "#FFFFFF", true)
        setTheme(R.style.AppTheme_NoActionBar)
        apiController = ApiController(this, this)
        // Collects the seven switch labels so their text sizes can be rescaled together at the end
        // of onCreate.
        val fontList = ArrayList<TextView>(
            listOf(
                findViewById(R.id.tvMealNotification),
                findViewById(R.id.tvPromotionalNotifications),
                findViewById(R.id.tTimereminder),
                findViewById(R.id.tvSoundAlert),
                findViewById(R.id.tvVibration),
                findViewById(R.id.tvArticles),
                findViewById(R.id.tvRecipeNotification)
            )
        )
        findViewById<TextView>(R.id.tvTitle).text="Notification Settings"
        ivBack.setOnClickListener { finish() }

        // Only the exact string "1" counts as on. Any other value turns the switch off and stores
        // "0": for example, "0", "true" and an empty string all show ic_switchgrey. The same rule
        // seeds each of the six switches below.
        if (Utils.getUserInfo().is_meal_active == "1") {
            ivImageOne.isSelected = true
            ivImageOne.setImageResource(R.drawable.ic_switch_on)
            mealNotification_satus = "1"
        } else {
            ivImageOne.isSelected = false
            ivImageOne.setImageResource(R.drawable.ic_switchgrey)
            mealNotification_satus = "0"
        }

        // The is_push_active flag drives the promotional switch. Its value is later sent under the
        // plain "status" key.
        if (Utils.getUserInfo().is_push_active == "1") {
            ivImageTwo.isSelected = true
            ivImageTwo.setImageResource(R.drawable.ic_switch_on)
            promotional_satus = "1"
        } else {
            ivImageTwo.isSelected = false
            ivImageTwo.setImageResource(R.drawable.ic_switchgrey)
            promotional_satus = "0"
        }

        if (Utils.getUserInfo().is_article_active == "1") {
            ivImageThree.isSelected = true
            ivImageThree.setImageResource(R.drawable.ic_switch_on)
            articlesNotification_satus = "1"
        } else {
            ivImageThree.isSelected = false
            ivImageThree.setImageResource(R.drawable.ic_switchgrey)
            articlesNotification_satus = "0"
        }

        if (Utils.getUserInfo().is_recipe_active == "1") {
            ivImageFour.isSelected = true
            ivImageFour.setImageResource(R.drawable.ic_switch_on)
            recipesNotification_satus = "1"
        } else {
            ivImageFour.isSelected = false
            ivImageFour.setImageResource(R.drawable.ic_switchgrey)
            recipesNotification_satus = "0"
        }

        if (Utils.getUserInfo().is_meal_reminder == "1") {
            ivImageFive.isSelected = true
            ivImageFive.setImageResource(R.drawable.ic_switch_on)
            mealTimeRemider_satus = "1"
        } else {
            ivImageFive.isSelected = false
            ivImageFive.setImageResource(R.drawable.ic_switchgrey)
            mealTimeRemider_satus = "0"
        }

        if (Utils.getUserInfo().is_sound == "1") {
            ivImageSix.isSelected = true
            ivImageSix.setImageResource(R.drawable.ic_switch_on)
            soundAlert_satus = "1"
        } else {
            ivImageSix.isSelected = false
            ivImageSix.setImageResource(R.drawable.ic_switchgrey)
            soundAlert_satus = "0"
        }

        if (Utils.getUserInfo().is_vibration == "1") {
            ivImageSeven.isSelected = true
            ivImageSeven.setImageResource(R.drawable.ic_switch_on)
            vibration_satus = "1"
        } else {
            ivImageSeven.isSelected = false
            ivImageSeven.setImageResource(R.drawable.ic_switchgrey)
            vibration_satus = "0"
        }

        // This listener sits on the whole row, while the other six switches listen on their image
        // views. Toggling reads isSelected rather than the string field, so the two must stay in
        // step.
        rlMealNotification.setOnClickListener {
            if (ivImageOne.isSelected) {
                ivImageOne.isSelected = false
                ivImageOne.setImageResource(R.drawable.ic_switchgrey)
                mealNotification_satus = "0"

            } else {
                ivImageOne.isSelected = true
                ivImageOne.setImageResource(R.drawable.ic_switch_on)
                mealNotification_satus = "1"
            }
            // Every tap sends all seven values, not just the one that changed. The request
            // therefore always matches what the screen currently shows.
            notificationApi()
        }
        ivImageTwo.setOnClickListener {
            if (ivImageTwo.isSelected) {
                ivImageTwo.isSelected = false
                ivImageTwo.setImageResource(R.drawable.ic_switchgrey)
                promotional_satus = "0"
            } else {
                ivImageTwo.isSelected = true
                ivImageTwo.setImageResource(R.drawable.ic_switch_on)
                promotional_satus = "1"
            }
            notificationApi()
        }
        ivImageThree.setOnClickListener {
            if (ivImageThree.isSelected) {
                ivImageThree.isSelected = false
                ivImageThree.setImageResource(R.drawable.ic_switchgrey)
                articlesNotification_satus = "0"
            } else {
                ivImageThree.isSelected = true
                ivImageThree.setImageResource(R.drawable.ic_switch_on)
                articlesNotification_satus = "1"
            }
            notificationApi()
        }
        ivImageFour.setOnClickListener {
            if (ivImageFour.isSelected) {
                ivImageFour.isSelected = false
                ivImageFour.setImageResource(R.drawable.ic_switchgrey)
                recipesNotification_satus = "0"
            } else {
                ivImageFour.isSelected = true
                ivImageFour.setImageResource(R.drawable.ic_switch_on)
                recipesNotification_satus = "1"
            }
            notificationApi()
        }
        ivImageFive.setOnClickListener {
            if (ivImageFive.isSelected) {
                ivImageFive.isSelected = false
                ivImageFive.setImageResource(R.drawable.ic_switchgrey)
                mealTimeRemider_satus = "0"
            } else {
                ivImageFive.isSelected = true
                ivImageFive.setImageResource(R.drawable.ic_switch_on)
                mealTimeRemider_satus = "1"
            }
            notificationApi()
        }
        ivImageSix.setOnClickListener {
            if (ivImageSix.isSelected) {
                ivImageSix.isSelected = false
                ivImageSix.setImageResource(R.drawable.ic_switchgrey)
                // The local sound preference is written at once, before the server call, so it
                // keeps the new value even if the request later fails.
                PrefManager.putBoolean("soundAlertStatus", false)
                soundAlert_satus = "0"
            } else {
                ivImageSix.isSelected = true
                ivImageSix.setImageResource(R.drawable.ic_switch_on)
                PrefManager.putBoolean("soundAlertStatus", true)
                soundAlert_satus = "1"
            }
            notificationApi()
        }
        ivImageSeven.setOnClickListener {
            if (ivImageSeven.isSelected) {
                ivImageSeven.isSelected = false
                ivImageSeven.setImageResource(R.drawable.ic_switchgrey)
                // Like sound, the vibration preference is updated locally before the request is
                // sent.
                PrefManager.putBoolean("vibrationAlertStatus", false)
                vibration_satus = "0"
            } else {
                ivImageSeven.isSelected = true
                ivImageSeven.setImageResource(R.drawable.ic_switch_on)
                PrefManager.putBoolean("vibrationAlertStatus", true)
                vibration_satus = "1"
            }
            notificationApi()
        }

        // Applies Utils.getSize to each label collected in fontList. This runs after all listeners
        // are set, once per onCreate.
        for (index in fontList.indices) {
            fontList[index].textSize = Utils.getSize(fontList[index], this)
        }
    }

    private fun notificationApi() {
        // Rebuilt on every call, so no values carry over from an earlier request.
        var params = HashMap<String, String>()

        // The user id is read from the cached user info on each call, not stored when the screen
        // opens.
        params["id"] = Utils.getUserInfo().id
        params["meal_status"] = mealNotification_satus
        // The server key names differ from the user-info field names. For example, the promotional
        // switch is read from is_push_active but sent as "status", and the meal switch is read
        // from is_meal_active but sent as "meal_status".
        params["status"] = promotional_satus
        params["article_status"] = articlesNotification_satus
        params["recipe_status"] = recipesNotification_satus
        params["is_meal_reminder"] = mealTimeRemider_satus
        params["is_sound"] = soundAlert_satus
        params["is_vibration"] = vibration_satus

        // Results arrive through the callbacks below. This activity is the listener passed to
        // ApiController.
        apiController.jsonCall(AppConstant.NOTIFICATION_STATUS, params)

    }

    // The tag is ignored. Any successful response is treated as the notification update, and the
    // whole raw body replaces the saved AppConstant.USER entry.
    override fun onSuccess(tag: String, response: String) {
        // put api response in preferences
        PrefManager.putString(AppConstant.USER, response)
        // The screen closes after the first successful toggle, so changing several switches takes
        // several visits.
        finish()
    }

    // Only a toast is shown. The switch, its status field and any sound or vibration preference
    // keep the new value even though the server rejected it.
    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    // Handled the same way as onError: a toast is shown and the local state stays as toggled.
    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    // The message is ignored. Utils.noInternetConnection handles it, and the toggled state stays
    // as set on screen.
    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

}
