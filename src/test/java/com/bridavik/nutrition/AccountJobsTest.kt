/*
 * Drives the account screens under Robolectric, one test per job. Each test launches an activity,
 * types into and clicks its views, then checks which activity was started, the last toast, what
 * PrefManager holds and what the test server stored. Several flows open the Terms screen before
 * sending anything, and agreeTerms completes that step. The social logins are driven by setting
 * each SDK's signed-in state directly.
 */
package com.bridavik.nutrition

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager.widget.ViewPager
import backend.Otp
import com.bridavik.nutrition.network.AppConstant
import com.bridavik.nutrition.ui.activities.*
import com.bridavik.nutrition.utils.PrefManager
import com.bridavik.nutrition.utils.Utils
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.TwitterSession
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Issue 5: the account jobs J1–J11, each from its own screen against the backend stand-in. */
class AccountJobsTest : AppTest() {

    /**
     * performClick runs the view's OnClickListener synchronously, as a user tap would.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Waits until the last screen started is [cls] and returns its intent. */
    private fun waitForStart(from: Activity, cls: Class<*>): Intent {
        // The wanted screen must be next in the queue, because only the head intent is peeked; a
        // different intent ahead of it makes the wait fail. Peeking leaves the intent queued until
        // the condition holds, and only then is it taken.
        waitFor("${cls.simpleName} to start") { shadowOf(from).peekNextStartedActivity()?.component?.className == cls.name }
        return shadowOf(from).nextStartedActivity
    }

    /** The Terms screen the form asked for (rc 101): read it, press Agree, hand the answer back. */
    private fun agreeTerms(from: Activity) {
        // The form must already have started the Terms screen for a result; that request is
        // removed from the queue here.
        val asked = shadowOf(from).nextStartedActivityForResult
        assertEquals(101, asked.requestCode)
        // The Terms screen is launched with the same intent the form sent, so it sees the same
        // extras.
        val policy = launch(PolicyLoginSignupActivity::class.java, asked.intent).get()
        val agree = policy.findViewById<View>(R.id.btnAgree)
        // The test waits until Agree is visible, which means the terms have been shown.
        waitFor("the terms") { agree.visibility == View.VISIBLE }
        assertEquals("Terms And Conditions", text(policy, R.id.tvTitle))
        agree.performClick()
        // The Terms screen's result code is handed back to the form for request 101 with no data,
        // which lets the form go on with its request.
        shadowOf(from).receiveResult(asked.intent, shadowOf(policy).resultCode, null)
    }

    @Test
    fun j1IntroPagesToAuthOrSessionToHome() {
        val intro = launch(IntroActivity::class.java).get()
        val pager = intro.findViewById<ViewPager>(R.id.introPager)
        // Each Next moves forward one page, and a second of idling lets the page change settle.
        // Three presses from page 0 reach index 3, the last of four pages.
        repeat(3) { intro.click(R.id.tvNext); ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        assertEquals(4 to 3, pager.adapter!!.count to pager.currentItem)
        // A fourth Next on the last page opens AuthActivity and finishes the intro.
        intro.click(R.id.tvNext)
        assertEquals(AuthActivity::class.java.name, nextStarted(intro)?.component?.className)
        assertTrue(intro.isFinishing)

        val skipped = launch(IntroActivity::class.java).get()
        skipped.click(R.id.tvSkip)
        assertEquals(AuthActivity::class.java.name, nextStarted(skipped)?.component?.className)

        // With the session flag stored, the intro goes straight to Home when it launches.
        PrefManager.putBoolean(AppConstant.SESSION, true)
        val returning = launch(IntroActivity::class.java).get()
        assertEquals(HomeActivity::class.java.name, nextStarted(returning)?.component?.className)
    }

    @Test
    fun j2QuickStartOpensHomeAsGuest() {
        val auth = launch(AuthActivity::class.java).get()
        auth.click(R.id.tvQuickStart)
        // Home is launched with the intent that Auth started. The assertions then require a guest
        // greeting and no stored session.
        val home = launch(HomeActivity::class.java, waitForStart(auth, HomeActivity::class.java)).get()
        assertTrue(texts(home.window.decorView).contains("Hello, Guest"))
        assertFalse(PrefManager.getBoolean(AppConstant.SESSION))
    }

    @Test
    fun j3SignUpCreatesAccountAndOpensHome() {
        val signUp = launch(SignUpActivity::class.java).get()
        // Both password fields match, so the form passes its checks and goes on to the Terms
        // screen.
        type(signUp, R.id.etName to "Ben", R.id.etEmail to "ben@example.com", R.id.etPassword to "ben-pass1", R.id.etRetypePassword to "ben-pass1")
        signUp.click(R.id.btnSignUp)
        agreeTerms(signUp)
        waitForStart(signUp, HomeActivity::class.java)
        // The server must hold the new account under the typed email with the typed password, and
        // the user stored in PrefManager must carry the typed name.
        assertEquals("ben-pass1", server.userByEmail("ben@example.com")?.password)
        assertTrue(PrefManager.getBoolean(AppConstant.SESSION))
        assertEquals("Ben", Utils.getUserInfo().name)
    }

    @Test
    fun j4LogInWithEmailAndPassword() {
        val login = launch(LoginActivity::class.java).get()
        type(login, R.id.etEmail to "demo@example.com", R.id.etPassword to "wrong-pass")
        // Even a wrong password goes through the Terms screen first; only after that does the
        // server's rejection arrive as a toast, and no session is stored.
        login.click(R.id.btnLogin)
        agreeTerms(login)
        waitFor { lastToast() == "Invalid email or password" }
        assertFalse(PrefManager.getBoolean(AppConstant.SESSION))

        // Only the password is retyped; the email field keeps the value from the first attempt.
        type(login, R.id.etPassword to "demo12345")
        login.click(R.id.btnLogin)
        agreeTerms(login)
        waitForStart(login, HomeActivity::class.java)
        assertTrue(PrefManager.getBoolean(AppConstant.SESSION))
        assertEquals("demo@example.com", Utils.getUserInfo().email)
        assertTrue(login.isFinishing)
    }

    @Test
    fun invalidEmailIsToldAndNothingSent() {
        val login = launch(LoginActivity::class.java).get()
        // An email the form rejects stops the login before the Terms screen: the toast appears at
        // once and nothing is started.
        type(login, R.id.etEmail to "demo@example", R.id.etPassword to "demo12345")
        login.click(R.id.btnLogin)
        assertEquals("Please enter valid email", lastToast())
        assertNull(nextStarted(login))
    }

    @Test
    fun j5LogInWithGoogle() {
        val login = launch(LoginActivity::class.java).get()
        login.click(R.id.ivGmail)
        // Idling runs anything the click posted before the started intent is checked.
        ShadowLooper.idleMainLooper()
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(10, asked.requestCode)
        // What Google's sign-in screen hands back for a chosen account.
        val account = GoogleSignInAccount.zaa("g-77", "id-token", "gus@example.com", "Gus Grey", "Gus", "Grey",
            Uri.parse("https://example.com/gus.png"), Long.MAX_VALUE / 2, "g-77", emptySet())
        val answer = Intent().putExtra("googleSignInAccount", account)
        // With no current Firebase user, the same Google answer fails with a toast.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer)
        waitFor { lastToast() == "Authentication failed" }

        // With a Firebase user set, the same answer now completes the login. signOut in finally
        // keeps that user from carrying over into later tests.
        FirebaseAuth.getInstance().setCurrentUser(FirebaseUser("fb-uid"))
        try {
            shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, answer)
            waitForStart(login, HomeActivity::class.java)
        } finally {
            FirebaseAuth.getInstance().signOut()
        }
        // The server stores the account with loginType gmail and the Google id as socialId, and
        // the saved user is that server account.
        val user = server.userByEmail("gus@example.com")!!
        assertEquals("gmail" to "g-77", user.loginType to user.socialId)
        assertEquals(user.id, Utils.getUserInfo().id)
    }

    @Test
    fun j6LogInWithFacebookStartsFacebookSignIn() {
        val login = launch(LoginActivity::class.java).get()
        login.click(R.id.ivFb)
        // The Facebook SDK's sign-in screen must be the one started; the test stops there and
        // sends back no Facebook answer.
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(64206, asked.requestCode)
        assertEquals(FacebookActivity::class.java.name, asked.intent.component?.className)
    }

    @Test
    fun j7LogInWithTwitter() {
        val login = launch(LoginActivity::class.java).get()
        login.click(R.id.ivTwitter)
        // With no active Twitter session, the click ends in a toast.
        assertEquals("not signed in", lastToast())

        // Setting an active session makes the next click log in at once; finally clears the
        // session again for later tests.
        TwitterCore.getInstance().sessionManager.activeSession = TwitterSession(4242L, "Tess", null, null)
        try {
            login.click(R.id.ivTwitter)
            waitForStart(login, HomeActivity::class.java)
        } finally {
            TwitterCore.getInstance().sessionManager.activeSession = null
        }
        // single fails unless exactly one server user has the session's user id as socialId; that
        // user's name comes from the session's user name.
        val user = server.users().single { it.socialId == "4242" }
        assertEquals("twitter" to "Tess", user.loginType to user.name)
        assertTrue(PrefManager.getBoolean(AppConstant.SESSION))
    }

    @Test
    fun j8ForgotPasswordMailsOtpAndOpensOtpScreen() {
        // The account that newUser gives must carry the id later expected in the OTP intent.
        val ann = newUser("ann8@example.com")
        val login = launch(LoginActivity::class.java).get()
        login.click(R.id.tvForgotPassword)
        val forgot = launch(ForgotPasswordActivity::class.java, waitForStart(login, ForgotPasswordActivity::class.java)).get()
        type(forgot, R.id.etEmail to "ann8@example.com")
        forgot.click(R.id.btnForgotPassword)
        val verify = launch(EmailVerifyActivity::class.java, waitForStart(forgot, EmailVerifyActivity::class.java)).get()
        // Reaching the verify screen must mean the server has already made an OTP for this email.
        assertNotNull(server.lastOtp("ann8@example.com"))
        // The verify screen moves on by itself; three seconds of idling is enough for it to start
        // the OTP screen with the email and user id.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        val otp = nextStarted(verify)!!
        assertEquals(OTPActivity::class.java.name, otp.component?.className)
        assertEquals("ann8@example.com" to ann.id, otp.getStringExtra("email") to otp.getStringExtra("user_id"))
    }

    @Test
    fun leavingEmailVerifyAtOnceOpensNoOtpScreen() {
        val verify = launch(EmailVerifyActivity::class.java, Intent().putExtra("email", "ann@example.com"))
        verify.get().click(R.id.ivBack)
        verify.pause().stop().destroy()
        // The screen is left and destroyed before its delay runs out, so idling past that delay
        // must start nothing.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(nextStarted(verify.get()))
    }

    @Test
    fun j9OtpIsCheckedAndCanBeResent() {
        val ann = newUser("ann9@example.com")
        val intent = Intent().putExtra("email", ann.email).putExtra("user_id", ann.id)
        val screen = launch(OTPActivity::class.java, intent).get()
        assertEquals("OTP has been sent on ann9@example.com", text(screen, R.id.tvEmail))
        // Idling 61 seconds runs the resend countdown out, after which the label reads Resend OTP.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS)
        assertEquals("Resend OTP", text(screen, R.id.tvResendOTP))
        screen.click(R.id.tvResendOTP)
        waitFor { lastToast() == "OTP has been sent again to ann9@example.com" }
        val mailed = server.lastOtp(ann.email)!!

        // This code always differs from the mailed one: 1111 if the mailed code is 0000, otherwise
        // 0000.
        type(screen, R.id.OTPView to if (mailed == "0000") "1111" else "0000")
        screen.click(R.id.btnOTPVerify)
        waitFor { lastToast() == "Invalid OTP" }
        type(screen, R.id.OTPView to mailed)
        screen.click(R.id.btnOTPVerify)
        // A correct code leads to CreatePasswordActivity, with the user id carried under "id".
        assertEquals(ann.id, waitForStart(screen, CreatePasswordActivity::class.java).getStringExtra("id"))
    }

    @Test
    fun j10NewPasswordIsTheOneLoginAccepts() {
        val ann = newUser("ann10@example.com")
        // The OTP is marked verified directly on the server, under its lock, so the reset is
        // allowed without going through the OTP screen.
        synchronized(server) { server.otpMap[ann.id] = Otp("4321", verified = true) }
        val screen = launch(CreatePasswordActivity::class.java, Intent().putExtra("id", ann.id)).get()
        type(screen, R.id.etPassword to "new-pass1", R.id.etRetypePassword to "new-pass1")
        screen.click(R.id.btnChangePassword)
        // A successful reset returns to Login with a toast, after which the new password must log
        // in and store this user.
        val login = launch(LoginActivity::class.java, waitForStart(screen, LoginActivity::class.java)).get()
        assertEquals("Your password has been reset", lastToast())

        type(login, R.id.etEmail to ann.email, R.id.etPassword to "new-pass1")
        login.click(R.id.btnLogin)
        agreeTerms(login)
        waitForStart(login, HomeActivity::class.java)
        assertEquals(ann.id, Utils.getUserInfo().id)
    }

    @Test
    fun j11LogOutClearsSessionAndOpensAuth() {
        PrefManager.putBoolean(AppConstant.SESSION, true)
        // Stores a user in the JSON shape that getUserInfo reads, so the settings screen has a
        // signed-in user to log out.
        PrefManager.putString(AppConstant.USER, """{"status":1,"message":"","result":[{"id":"1","name":"Demo Parent"}]}""")
        val setting = launch(ActivitySetting::class.java).get()
        setting.click(R.id.rlLogout)
        // Logout asks for confirmation in a dialog. Pressing Yes must clear the session flag and
        // the stored user, open Auth and finish the settings screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYes).performClick()
        assertEquals(AuthActivity::class.java.name, nextStarted(setting)?.component?.className)
        assertFalse(PrefManager.getBoolean(AppConstant.SESSION))
        assertEquals("", PrefManager.getString(AppConstant.USER))
        assertTrue(setting.isFinishing)
    }
}
