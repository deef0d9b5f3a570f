// Stand-in for the app's missing backend: content pages, the thank-you page and support messages.
package backend

import com.bridavik.nutrition.network.AppConstant
import com.google.gson.JsonObject

class SupportMessage(val name: String, val email: String, val message: String)

internal fun BackendServer.seedContent(seed: JsonObject) {
    contentList.addAll(seed.list("contents"))
    thankYou = seed.str("thank_you")
}

internal fun BackendServer.contentRoutes(): Map<String, (Req) -> Answer> = mapOf(
    AppConstant.APIGETCONTENT by { _ ->
        ok("Content", "result" to contentList.map { obj("name" to it.str("name"), "content" to it.str("content")) })
    },
    AppConstant.APIGETTHANKYOU by { _ ->
        // The thank-you list names the people who liked articles, newest first.
        val likes = articleLikeMap.values.flatMap { it.entries }.sortedByDescending { it.value }
            .mapNotNull { (userId, date) -> userMap[userId]?.let { obj("name" to it.name, "created" to date) } }
        ok("Thank you", "result" to listOf(obj("content" to thankYou, "likes" to likes)))
    },
    AppConstant.APISUPPORT by { r ->
        supportList.add(
            SupportMessage(
                r.need("name", "Please enter your name"), r.need("email", "Please enter your email"),
                r.need("message", "Please enter your message")
            )
        )
        ok("Thank you, we will get back to you soon")
    }
)
