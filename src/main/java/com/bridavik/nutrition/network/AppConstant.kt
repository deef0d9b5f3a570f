/*
 * Holds only constants, apart from BASEURL and IMAGEBASEURL, which are computed again on every
 * access.
 */
package com.bridavik.nutrition.network

/**
 * Names shared across the app: the backend's endpoint tags (each the path appended to BASEURL), the pref keys,
 * the toast kinds and the ad unit.
 */
class AppConstant {
    /**
     * The members live in the companion, so they are read as AppConstant.NAME without an instance.
     */
    companion object {
        /** The backend's root, from the setting "nutrition.baseurl"; this machine's loopback unless it is set. */
        val BASEURL: String get() = System.getProperty("nutrition.baseurl", "http://127.0.0.1:8080/")
        val IMAGEBASEURL: String get() = BASEURL + "images/"

        /**
         * APISUCCESS is compared with a reply's status, while SUCCESS and ERROR are toast kinds.
         * They share the values 1 and 0 without being interchangeable in meaning.
         */
        const val APISUCCESS = 1
        const val ERROR = 0
        const val SUCCESS = 1
        const val DEVICE = "android"

        /**
         * SESSION holds the signed-in Boolean and USER holds the raw JSON of a sign-up or login
         * reply.
         */
        const val SESSION = "session"
        const val USER = "user"
        const val TOKEN = "token"
        const val selectedChildId = "selectedChildId"
        /**
         * A second name for the same key, so either spelling reads the same pref.
         */
        const val SelectedChildId = selectedChildId
        const val REFRESH = "com.bridavik.nutrition.REFRESH"
        const val adUnitId = "ca-app-pub-3940256099942544/2247696110"
        /**
         * A second name with the same value as adUnitId.
         */
        const val AdUnitId = adUnitId

        /**
         * Constant names do not always follow their paths: APIFOODDETA posts to food_details,
         * while APIFOODDETAILS posts to recipe_food_details. Pick a constant by its path.
         */
        const val APILOGIN = "login"
        const val APISIGNUP = "signup"
        const val APISOCIALLOGIN = "social_login"
        const val APIFORGOTREQUEST = "forgot_password"
        const val APIRESENDOTP = "resend_otp"
        const val APIOTPVERIFY = "verify_otp"
        const val APICHANGEPASSWORD = "reset_password"
        const val APIUPDATEPASSWORD = "update_password"
        const val APIUPDATEPROFILE = "update_profile"
        const val APIUPDATEPROFILEPICTURE = "update_profile_picture"
        const val NOTIFICATION_STATUS = "notification_status"
        const val APISUPPORT = "support"
        const val APIGETCONTENT = "content"
        const val APIGETTHANKYOU = "thank_you"
        const val APIHOME = "home"
        const val APICREATECHILD = "create_child"
        const val APIEDITCHILD = "edit_child"
        const val APIDELTECHILD = "delete_child"
        const val APIGETNUTRITIONDETAILS = "child_nutrition"
        const val APIUSERFOOD = "user_food"
        const val APIGETSEARCH = "search"
        const val APIREMOVENUTRITION = "remove_nutrition"
        const val APIFOODACTIONDEV = "food_action"
        const val APIFOODACTION = "recipe_action"
        const val APIGETBARCODEDATA = "barcode"
        const val APIFOODDETAILS = "recipe_food_details"
        const val APIFOODDETA = "food_details"
        const val APIFOODDETAILS2 = "custom_food_details"
        const val APIADDNUTRITIONDEV = "add_nutrition"
        const val APICREATEFOOD = "create_food"
        const val APIUPDATEFOODPICTURE = "update_food_picture"
        const val APISUGGESTFOOD = "suggest_food"
        const val APISUGGESTRECIPE = "suggest_recipe"
        const val APIRECIPECATEGORY = "recipe_categories"
        const val APIRECIPEBYCATEGORY = "recipes"
        const val APIRECIPEDETAILS = "recipe_details"
        const val APIHIDERECIPIE = "hide_recipe"
        const val APIGETARTICAL = "articles"
        const val APILIKEARTICAL = "like_article"
        const val APINUTRITIONSUGGESTION = "nutrition_suggestion"
        const val APIREPORTS = "reports"
    }
}
