// Stand-in for the app's missing backend: accounts (email and social), OTP, passwords, profile and notification flags.
package backend

import com.bridavik.nutrition.network.AppConstant
import com.google.gson.JsonObject
import java.security.SecureRandom

class User(val id: String, var name: String, var email: String, var password: String) {
    var mobile = ""
    var image = ""
    var socialId = ""
    var loginType = "email"
    var deviceType = ""
    var fcmToken = ""
    val flags = linkedMapOf(
        "is_meal_active" to "1", "is_push_active" to "1", "is_article_active" to "1", "is_recipe_active" to "1",
        "is_meal_reminder" to "1", "is_sound" to "1", "is_vibration" to "1"
    )
}

/** The OTP a user was last sent (as if by mail); verified once the user typed it back. */
class Otp(val code: String, var verified: Boolean = false)

private val random = SecureRandom()

/** The notification request fields and the user flags they set. */
private val flagParams = linkedMapOf(
    "meal_status" to "is_meal_active", "status" to "is_push_active", "article_status" to "is_article_active",
    "recipe_status" to "is_recipe_active", "is_meal_reminder" to "is_meal_reminder", "is_sound" to "is_sound",
    "is_vibration" to "is_vibration"
)

internal fun BackendServer.seedAccounts(seed: JsonObject) {
    for (o in seed.list("users")) {
        val user = User(o.str("id"), o.str("name"), o.str("email"), o.str("password"))
        user.mobile = o.str("mobile")
        user.image = o.str("image")
        userMap[user.id] = user
        seenId(user.id)
    }
}

internal fun BackendServer.user(id: String): User = userMap[id] ?: fail("User not found")

internal fun userJson(u: User): Map<String, Any?> =
    obj("id" to u.id, "name" to u.name, "email" to u.email, "mobile" to u.mobile, "image" to u.image, "social_id" to u.socialId)
        .apply { putAll(u.flags) }

private fun userAnswer(u: User, message: String): Answer = ok(message, "result" to listOf(userJson(u)))

private fun BackendServer.newOtp(u: User): Otp {
    val otp = Otp(String.format("%04d", random.nextInt(10000)))
    otpMap[u.id] = otp
    println("Backend stand-in: OTP for ${u.email} is ${otp.code}")
    return otp
}

private fun User.device(r: Req) {
    if (r["device_type"].isNotEmpty()) deviceType = r["device_type"]
    if (r["fcmToken"].isNotEmpty()) fcmToken = r["fcmToken"]
}

internal fun BackendServer.accountRoutes(): Map<String, (Req) -> Answer> = mapOf(
    AppConstant.APISIGNUP by { r ->
        val name = r.need("name", "Please enter your name")
        val email = r.need("email", "Please enter your email")
        val password = r.need("password", "Please enter a password")
        if (!email.contains('@')) fail("Please enter a valid email")
        if (userByEmail(email) != null) fail("This email is already registered")
        val u = User(newId(), name, email, password)
        u.device(r)
        userMap[u.id] = u
        userAnswer(u, "Sign up successful")
    },
    AppConstant.APILOGIN by { r ->
        val u = userByEmail(r.need("email", "Please enter your email"))
        if (u == null || u.password.isEmpty() || u.password != r["password"]) fail("Invalid email or password")
        u.device(r)
        userAnswer(u, "Login successful")
    },
    AppConstant.APISOCIALLOGIN by { r ->
        val type = r.need("login_type", "Unknown login type")
        val socialId = r.need("social_id", "Social login failed")
        val email = r["email"]
        val u = userMap.values.firstOrNull { it.loginType == type && it.socialId == socialId }
            ?: (if (email.isNotEmpty()) userByEmail(email) else null)
            ?: User(newId(), r["name"], email, "").also { userMap[it.id] = it }
        u.loginType = type
        u.socialId = socialId
        if (u.name.isEmpty()) u.name = r["name"]
        if (u.image.isEmpty()) u.image = r["image"]
        u.device(r)
        userAnswer(u, "Login successful")
    },
    AppConstant.APIFORGOTREQUEST by { r ->
        val u = userByEmail(r.need("email", "Please enter your email")) ?: fail("This email is not registered")
        newOtp(u)
        userAnswer(u, "OTP has been sent to ${u.email}")
    },
    AppConstant.APIOTPVERIFY by { r ->
        val otp = otpMap[user(r.need("id")).id] ?: fail("Please request an OTP first")
        if (otp.code != r["otp"]) fail("Invalid OTP")
        otp.verified = true
        ok("OTP verified")
    },
    AppConstant.APIRESENDOTP by { r ->
        val u = user(r.need("id"))
        newOtp(u)
        ok("OTP has been sent again to ${u.email}")
    },
    AppConstant.APICHANGEPASSWORD by { r ->
        val u = user(r.need("id"))
        if (otpMap[u.id]?.verified != true) fail("Please verify the OTP first")
        u.password = r.need("password", "Please enter a password")
        otpMap.remove(u.id)
        ok("Your password has been reset")
    },
    AppConstant.APIUPDATEPASSWORD by { r ->
        val u = user(r.need("id"))
        if (u.password != r["old_password"]) fail("Old password is incorrect")
        u.password = r.need("password", "Please enter a new password")
        ok("Password updated successfully")
    },
    AppConstant.APIUPDATEPROFILE by { r ->
        val u = user(r.need("id"))
        u.name = r.need("name", "Please enter your name")
        u.mobile = r["mobile"]
        userAnswer(u, "Profile updated successfully")
    },
    AppConstant.APIUPDATEPROFILEPICTURE by { r ->
        val u = user(r.need("id"))
        u.image = saveUpload(r.files["image"] ?: fail("Please choose an image"), "users", u.id)
        userAnswer(u, "Profile picture updated successfully")
    },
    AppConstant.NOTIFICATION_STATUS by { r ->
        val u = user(r.need("id"))
        for ((param, flag) in flagParams) if (r[param].isNotEmpty()) u.flags[flag] = if (r[param] == "1") "1" else "0"
        userAnswer(u, "Notification settings updated")
    }
)
