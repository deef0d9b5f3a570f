// Stand-in for the app's missing backend: recipe categories, recipes, hidden recipes, recipe suggestions and articles with likes.
package backend

import com.bridavik.nutrition.network.AppConstant
import com.google.gson.JsonObject
import java.time.LocalDate

class Article(val id: String, val title: String, val image: String, val content: String, val category: String, val featured: Boolean, val created: String)

internal fun BackendServer.seedRecipesAndArticles(seed: JsonObject) {
    for (o in seed.list("recipe_categories")) {
        recipeCategoryList.add(o)
        seenId(o.str("id"))
    }
    for (o in seed.list("recipes")) seedFood(o)
    for (o in seed.list("articles")) {
        val a = Article(o.str("id"), o.str("title"), o.str("image"), o.str("content"), o.str("category_name"), o.str("is_featured") == "1", o.str("created"))
        articleMap[a.id] = a
        seenId(a.id)
    }
}

internal fun BackendServer.articleLikeCount(id: String): Int = articleLikeMap[id]?.size ?: 0

internal fun BackendServer.likedArticle(id: String, userId: String): Boolean = articleLikeMap[id]?.containsKey(userId) == true

internal fun BackendServer.articleJson(a: Article, userId: String): Map<String, Any?> = obj(
    "id" to a.id, "image" to a.image, "title" to a.title, "content" to a.content, "category_name" to a.category,
    "is_featured" to if (a.featured) "1" else "0", "created" to a.created, "like_count" to articleLikeCount(a.id),
    "is_liked" to if (likedArticle(a.id, userId)) "1" else "0"
)

private fun BackendServer.recipe(id: String): Food = foodMap[id]?.takeIf { it.isRecipe } ?: fail("Recipe not found")

internal fun BackendServer.recipeRoutes(): Map<String, (Req) -> Answer> = mapOf(
    AppConstant.APIRECIPECATEGORY by { _ ->
        ok("Recipe categories", "result" to recipeCategoryList.map {
            obj("id" to it.str("id"), "name" to it.str("name"), "content" to it.str("content"), "image" to it.str("image"))
        })
    },
    AppConstant.APIRECIPEBYCATEGORY by { r ->
        val category = mealKey(r.need("category_name", "Please choose a category"))
        val search = r["search"].lowercase()
        val hidden = hiddenMap[r["user_id"]] ?: emptySet()
        val found = foodMap.values.filter {
            it.isRecipe && mealKey(it.recipeCategory) == category && search in it.name.lowercase() && it.id !in hidden
        }
        ok(if (found.isEmpty()) "No recipes found" else "Recipes", "result" to found.map { obj("fdc_id" to it.id, "image" to it.image, "description" to it.name) })
    },
    AppConstant.APIRECIPEDETAILS by { r ->
        val f = recipe(r.need("fdc_id"))
        val mine = reactionsOf(r["user_id"], f.id)
        val data = obj(
            "fdc_id" to f.id, "image" to f.image, "description" to f.name, "ingredients" to f.ingredients, "methods" to f.methods,
            "like_count" to reactionCount(f.id, "like").toString(), "unlike_count" to reactionCount(f.id, "unlike").toString(),
            "allergies_count" to reactionCount(f.id, "allergies").toString(),
            "is_liked" to flag("like" in mine), "is_unlike" to flag("unlike" in mine), "is_allergies" to flag("allergies" in mine)
        )
        ok("Recipe details", "food_data" to listOf(data))
    },
    AppConstant.APIHIDERECIPIE by { r ->
        val u = user(r.need("user_id"))
        val f = recipe(r.need("fdc_id"))
        hiddenMap.getOrPut(u.id) { HashSet() }.add(f.id)
        ok("Recipe removed from your list")
    },
    AppConstant.APISUGGESTRECIPE by { r ->
        val u = user(r.need("user_id"))
        val name = r["recipe_name"].ifEmpty { r.need("fdc_id", "Please enter the recipe name") }
        suggestionList.add(Suggestion("recipe", u.id, name, r.need("suggestion", "Please enter your suggestion"), r["name"].ifEmpty { u.name }))
        ok("Thank you for your recipe suggestion")
    },
    AppConstant.APIGETARTICAL by { r ->
        val userId = r["user_id"]
        val (featured, others) = articleMap.values.partition { it.featured }
        ok("Articles", "featured_articales" to featured.map { articleJson(it, userId) }, "non_featured" to others.map { articleJson(it, userId) })
    },
    AppConstant.APILIKEARTICAL by { r ->
        val u = user(r.need("user_id"))
        val a = articleMap[r.need("articale_id")] ?: fail("Article not found")
        val likes = articleLikeMap.getOrPut(a.id) { LinkedHashMap() }
        val liked = likes.remove(u.id) == null
        if (liked) likes[u.id] = LocalDate.now().toString()
        ok(if (liked) "Article liked" else "Like removed", "result" to listOf(articleJson(a, u.id)))
    }
)
