/*
 * Runs the sign-in screen, which supports email and password login plus Google, Facebook and
 * Twitter sign-in, and sends every route's result to the backend through one shared ApiController.
 * Email login first passes local validation, then a terms screen opened with request code 101, and
 * only then posts the stored field values. The social routes each collect profile fields into a
 * string map and post it to the same social login endpoint. The activity acts as the controller's
 * ResponseListener, so every backend reply comes back through onSuccess, onFailure, onError or
 * onNoConnection. onActivityResult is the single return point for the terms screen, Google,
 * Facebook and Twitter.
 */
package com.bridavik.nutrition.ui.activities

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.Patterns

import androidx.appcompat.app.AppCompatActivity

import com.bridavik.nutrition.R
import com.bridavik.nutrition.network.ApiController
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.network.ProgressView
import com.bridavik.nutrition.network.ResponseListener
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.mixpanel.android.mpmetrics.MixpanelAPI
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterApiClient
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.models.User

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

/**
 * Passes itself to ApiController as the listener, so all four response callbacks below serve both
 * the email and the social login requests, which are told apart only by tag.
 */
class LoginActivity : AppCompatActivity(), ResponseListener {
    private val activity: Activity = this@LoginActivity
    lateinit var mAuth: FirebaseAuth
    lateinit var apiController: ApiController
    lateinit var mixpanelAPI: MixpanelAPI
    lateinit var gClient: GoogleSignInClient
    lateinit var fbCallbackManager: com.facebook.CallbackManager
    private lateinit var loading: Dialog
    /**
     * Request code for the Google sign-in intent. It differs from 101, the terms screen code, so
     * onActivityResult can tell the two results apart.
     */
    private val GOOGLE_SIGN_IN = 10
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.activity_login)
        // Fetches the push token in the background and stores it in PrefManager. Later login maps
        // read it at the moment they are built, so a request sent before this task finishes
        // carries whatever value was stored before.
        val instanceId = com.google.firebase.iid.FirebaseInstanceId.getInstance()

        instanceId.instanceId
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    PrefManager.putString(AppConstant.TOKEN, task.result?.token!!)
                }
            }
        //////////////// mixpannel
        mixpanelAPI = MixpanelAPI.getInstance(
            this,
            "YOUR_MIXPANEL_TOKEN"
        )
        mixpanelAPI.track(" App Login ")
        // One dialog is created here and reused. It is shown only while the Firebase credential
        // sign-in in fireBaseAuthWithGoogle is running.
        loading = ProgressView.getLoader(this)
        // The Google client must exist before the Gmail icon can be tapped, because logout and
        // signInGoogle use gClient without checking it.
        googleInstance()
        if (Build.VERSION.SDK_INT >= 21) {
            Utils.gradientStatusBar(this)
        }
        // The controller holds this activity as its listener, which is why onDestroy unsubscribes
        // it.
        apiController = ApiController(this, this)
        // Kept as a field because onActivityResult must forward results to this same manager for
        // the Facebook callback to fire.
        fbCallbackManager = com.facebook.CallbackManager.Factory.create()
        ivBack.setOnClickListener {
            finish()
        }
        tvForgotPassword.setOnClickListener {
            Utils.routeToActivity(Intent(activity, ForgotPasswordActivity::class.java), this@LoginActivity)
        }
        btnLogin.setOnClickListener {
            validation()
        }
        tvSignUp.setOnClickListener {
            Utils.routeToActivity(Intent(activity, SignUpActivity::class.java), this@LoginActivity)
            // Closes the login screen so that going back from sign up does not return here.
            finish()
        }
        ivGmail.setOnClickListener {
            // Tapping Gmail clears any Firebase and Google session first, so the account picker
            // opens again instead of reusing the last account.
            logout()
        }
        ivFb.setOnClickListener {
            facebookSetup()
        }
        ivTwitter.setOnClickListener {
            // The visible icon only triggers the hidden Twitter button, so that button's own login
            // flow and callback do the work.
            btnTwitter.performClick()
        }
        btnTwitter.setCallback(object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                // The profile is loaded from the session that TwitterCore now holds as active, not
                // from the result object.
                getTwitterUserProfile(TwitterCore.getInstance().sessionManager.activeSession)
            }

            override fun failure(exception: TwitterException) {
                Utils.showToast(this@LoginActivity, exception.message, AppConstant.ERROR)
            }
        })
    }

    private fun facebookSetup() {
        val loginManager = LoginManager.getInstance()
        loginManager.loginBehavior = LoginBehavior.DIALOG_ONLY
        // Login starts before the callback is registered. The result only arrives later through
        // onActivityResult, so the callback is in place by then.
        loginManager.logInWithReadPermissions(this, listOf("email", "public_profile"))
        loginManager.registerCallback(fbCallbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                val graphRequest =
                    GraphRequest.newMeRequest(loginResult.accessToken, object : GraphRequest.GraphJSONObjectCallback {
                        override fun onCompleted(loggedInJsonObject: JSONObject?, response: GraphResponse?) {
                            try {
                                val fbLoggedInUserHashmap = HashMap<String, String>()
                                // A null JSON object throws here. The catch below then only prints
                                // the error, and no request is sent.
                                if (loggedInJsonObject!!.has("id")) {
                                    fbLoggedInUserHashmap["social_id"] = loggedInJsonObject.getString("id")
                                }
                                if (loggedInJsonObject.has("email")) {
                                    fbLoggedInUserHashmap["email"] = loggedInJsonObject.getString("email")
                                } else {
                                    fbLoggedInUserHashmap["email"] = ""
                                }
                                // Both name parts are read if either exists. getString throws when
                                // a key is absent, and that throw lands in the catch.
                                if (loggedInJsonObject.has("first_name") || loggedInJsonObject.has("last_name")) {
                                    fbLoggedInUserHashmap["name"] = loggedInJsonObject.getString("first_name") + " " + loggedInJsonObject.getString("last_name")
                                }
                                if (loggedInJsonObject.has("picture")) {
                                    fbLoggedInUserHashmap["image"] =
                                        loggedInJsonObject.getJSONObject("picture").getJSONObject("data").getString("url")
                                        .toString()
                                } else {
                                    fbLoggedInUserHashmap["image"] = ""
                                }
                                mixpanelAPI.track(" App Login with facebook ")
                                fbLoggedInUserHashmap["device_type"] = AppConstant.DEVICE
                                // Missing email and image are sent as empty strings, so the
                                // backend always receives those keys.
                                fbLoggedInUserHashmap["fcmToken"] = PrefManager.getString(AppConstant.TOKEN)
                                fbLoggedInUserHashmap["login_type"] = "facebook"
                                apiController.jsonCall(AppConstant.APISOCIALLOGIN, fbLoggedInUserHashmap)

                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    })
                val parameters = Bundle()
                // Selects the profile fields the Graph request returns. The picture branch above
                // runs only when the response contains a picture key.
                parameters.putString("fields", "id,first_name,last_name, email")
                graphRequest.parameters = parameters
                graphRequest.executeAsync()
                // Clears the Facebook SDK's login state right away. The queued request already
                // holds the access token passed to newMeRequest.
                LoginManager.getInstance().logOut()
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                Utils.showToast(this@LoginActivity, exception.localizedMessage, AppConstant.ERROR)
            }
        })
    }

    private fun validation() {
        // Checks run in order and stop at the first failure, which shows a toast and moves focus
        // to the field at fault.
        if (etEmail.text.toString().isEmpty()) {
            Utils.showToast(activity, "Please enter email", AppConstant.ERROR)
            etEmail.requestFocus()
        } else if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.text.toString()).matches()) {
            Utils.showToast(activity, "Please enter valid email", AppConstant.ERROR)
            etEmail.requestFocus()
        } else if (etPassword.text.toString().isEmpty()) {
            Utils.showToast(activity, "Please enter password", AppConstant.ERROR)
            etPassword.requestFocus()
        } else if (etPassword.text.toString().length < 5) {
            Utils.showToast(activity, "Please enter valid password", AppConstant.ERROR)
            etPassword.requestFocus()
        } else {
            // Credentials are not sent yet. The terms screen must return RESULT_OK for request 101
            // first, and onActivityResult then reads the fields again.
            var intent= Intent(activity.applicationContext, PolicyLoginSignupActivity::class.java)
            intent.putExtra("T&C",true)
            intent.putExtra("isDialog",true)
            startActivityForResult(intent, 101)
        }
    }

    override fun onSuccess(tag: String, response: String) {
        // Every successful reply, email or social, is treated the same way. The session flag is
        // set and the raw response string is stored as the user.
        PrefManager.putBoolean(AppConstant.SESSION, true)
        PrefManager.putString(AppConstant.USER, response)
        Utils.routeToActivity(Intent(activity, HomeActivity::class.java), this)
        // Clears this task's activity stack, so Back from home cannot return to login or sign up.
        finishAffinity()
    }

    override fun onFailure(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onError(tag: String, msg: String) {
        Utils.showToast(this, msg, AppConstant.ERROR)
    }

    override fun onNoConnection(tag: String, msg: String) {
        Utils.noInternetConnection(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the controller so replies that arrive after destruction are not delivered to
        // this listener.
        apiController.unSubscribe()
    }

    private fun logout() {
        FirebaseAuth.getInstance().signOut()
        // The sign-out listener is empty, so signInGoogle starts right away without waiting for
        // the sign-out to finish.
        gClient.signOut().addOnCompleteListener(this) {

        }
        signInGoogle()
    }

    private fun googleInstance() {
        mAuth = FirebaseAuth.getInstance()
        val gOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build()
        gClient = GoogleSignIn.getClient(this, gOptions)
    }

    private fun signInGoogle() {
        val signintent = gClient.signInIntent
        startActivityForResult(signintent, GOOGLE_SIGN_IN)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == GOOGLE_SIGN_IN) {
            // getResult throws ApiException when the sign-in was cancelled or failed. The catch
            // only prints it, so the user sees no message.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val res = task.getResult(ApiException::class.java)
                if (res != null) {
                    fireBaseAuthWithGoogle(res)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            val map = HashMap<String, String>()
            map["email"] = etEmail.text.toString()
            map["password"] = etPassword.text.toString()
            map["fcmToken"] = PrefManager.getString(AppConstant.TOKEN)
            Log.e("dfddfd",PrefManager.getString(AppConstant.TOKEN))
            map["device_type"] = AppConstant.DEVICE
            apiController.jsonCall(AppConstant.APILOGIN, map)
        }
        // Every result is also passed to the Facebook manager and the Twitter button, whatever the
        // request code. Each SDK handles only its own requests.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data)
        btnTwitter.onActivityResult(requestCode, resultCode, data)
    }


    private fun fireBaseAuthWithGoogle(acct: GoogleSignInAccount) {
        // The loader is dismissed at the start of the completion listener, before either branch,
        // so it closes on both success and failure.
        loading.show()
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        mAuth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            loading.dismiss()
            if (task.isSuccessful) {
                mixpanelAPI.track(" App Login with google")
                val map = HashMap<String, String>()
                // The full name is built as given name, a space, then family name.
                map["name"] = acct.givenName.toString()+" "+acct.familyName.toString()
                map["email"] = acct.email.toString()
                map["device_type"] = AppConstant.DEVICE
                map["fcmToken"] = PrefManager.getString(AppConstant.TOKEN)
                map["login_type"] = "gmail"
                map["social_id"] = acct.id.toString()
                map["image"] = acct.photoUrl.toString()
                apiController.jsonCall(AppConstant.APISOCIALLOGIN, map)
            } else {
                Utils.showToast(this, "Authentication failed", AppConstant.ERROR)
            }
        }
    }

    private fun getTwitterUserProfile(session: TwitterSession) {
        val client = TwitterApiClient(session)
        // Clones the call and enqueues the copy, so the reply is delivered to the callback below.
        client.accountService.verifyCredentials(true, true, true).clone()
            .enqueue(object : Callback<User>() {
                override fun success(result: Result<User>) {
                    val map = HashMap<String, String>()
                    map["device_type"] = AppConstant.DEVICE
                    map["fcmToken"] = "1234567891"
                    map["login_type"] = "twitter"
                    map["social_id"] = result.data.idStr
                    map["name"] = result.data.name
                    // Blank or missing email and image URL become empty strings, which keeps the
                    // same keys as the other social maps.
                    if (result.data.email.isNullOrBlank()) {
                        map["email"] = ""
                    } else {
                        map["email"] = result.data.email
                    }
                    if (result.data.profileImageUrl.isNullOrBlank()) {
                        map["image"] = ""
                    } else {
                        map["image"] = result.data.profileImageUrl
                    }
                    mixpanelAPI.track(" App Login with twitter ")
                    apiController.jsonCall(AppConstant.APISOCIALLOGIN, map)
                }

                override fun failure(exception: TwitterException) {
                    Utils.showToast(this@LoginActivity, exception.message, AppConstant.ERROR)
                }
            })
    }
}
