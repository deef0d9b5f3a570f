// Stand-in for the app's missing backend: the food database (nutrients per 100 g, portions, barcodes), reactions and custom foods.
package backend

import com.bridavik.nutrition.network.AppConstant
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject

class Portion(val name: String, val grams: Double)

/** A food of the database, a user's own food ([ownerId]) or a recipe ([recipeCategory]); nutrients per 100 g by key. */
class Food(val id: String, var name: String, var description: String) {
    var image = ""
    var ingredients = ""
    var methods = ""
    var barcode = ""
    var recipeCategory = ""
    var ownerId = ""
    val nutrients = LinkedHashMap<String, Double>()
    val portions = ArrayList<Portion>()
    val articleIds = ArrayList<String>()
    val isRecipe: Boolean get() = recipeCategory.isNotEmpty()
}

class Suggestion(val kind: String, val userId: String, val name: String, val text: String, val by: String)

fun flag(on: Boolean): Int = if (on) 1 else 0

private fun flagText(on: Boolean): String = if (on) "1" else "0"

/** Reads one seeded food or recipe; every food also gets a "100 g" portion. */
internal fun BackendServer.seedFood(o: JsonObject): Food {
    val f = Food(o.str("id"), o.str("name"), o.str("description"))
    f.image = o.str("image"); f.ingredients = o.str("ingredients"); f.methods = o.str("methods")
    f.barcode = o.str("barcode"); f.recipeCategory = o.str("category")
    o.getAsJsonObject("nutrients")?.entrySet()?.forEach { (k, v) -> f.nutrients[nutrientKey(k) ?: k] = v.asDouble }
    for (p in o.list("portions")) f.portions.add(Portion(p.str("name"), p.str("grams").toDouble()))
    f.portions.add(Portion("100 g", 100.0))
    o.getAsJsonArray("articles")?.forEach { f.articleIds.add(it.asString) }
    foodMap[f.id] = f
    seenId(f.id)
    return f
}

internal fun BackendServer.seedFoods(seed: JsonObject) {
    for (o in seed.list("foods")) seedFood(o)
}

internal fun BackendServer.reactionsOf(userId: String, foodId: String): Set<String> = reactionMap[foodId]?.get(userId) ?: emptySet()

internal fun BackendServer.reactionCount(foodId: String, kind: String): Int = reactionMap[foodId]?.values?.count { kind in it } ?: 0

private fun BackendServer.food(id: String): Food = foodMap[id] ?: fail("Food not found")

private fun nutrientRows(f: Food): List<Map<String, Any?>> = NUTRIENTS.map {
    obj("name" to it.name, "amount" to num(f.nutrients[it.key] ?: 0.0), "unit_name" to it.unit, "item" to emptyList<Any>())
}

/** Protein, carbohydrate and fat as % of the energy they bring (4, 4 and 9 kcal per g). */
private fun percentages(f: Food): List<Pair<String, Double>> {
    val kcal = listOf("protein" to 4.0, "carb" to 4.0, "fat" to 9.0).map { (k, per) -> (f.nutrients[k] ?: 0.0) * per }
    val total = kcal.sum()
    return listOf("Protein", "Carbs", "Fat").mapIndexed { i, name -> name to if (total > 0) r2(100 * kcal[i] / total) else 0.0 }
}

/** A food the database way (barcode, recipe and custom food details). */
private fun BackendServer.foodDetails(f: Food, userId: String): Answer {
    val mine = reactionsOf(userId, f.id)
    val data = obj(
        "fdc_id" to f.id, "description" to f.name, "food_name" to f.name, "image" to f.image, "ingredients" to f.ingredients,
        "is_liked" to flagText("like" in mine), "is_unlike" to flagText("unlike" in mine), "is_allergies" to flagText("allergies" in mine)
    )
    val portions = f.portions.map {
        obj("gram_weight" to num(it.grams), "portion_description" to it.name, "portion_name" to it.name, "modifier" to "")
    }
    val articles = f.articleIds.mapNotNull { articleMap[it] }.map {
        obj(
            "id" to it.id, "image" to it.image, "title" to it.title, "content" to it.content, "created" to it.created,
            "like_count" to articleLikeCount(it.id), "is_liked" to flagText(likedArticle(it.id, userId))
        )
    }
    return ok(
        "Food details", "food_data" to listOf(data), "portion_data" to portions, "new_cal" to num(f.nutrients["energy"] ?: 0.0),
        "new_array" to nutrientRows(f), "nutrient_last" to NUTRIENTS.map { obj("amount" to num(f.nutrients[it.key] ?: 0.0), "name" to it.name, "unit_name" to it.unit) },
        "nutrition_percentage" to percentages(f).map { obj("name" to it.first, "amount" to num(it.second)) }, "articale_data" to articles
    )
}

/** A food's reactions: the counts and this user's flags. */
private fun BackendServer.actionJson(f: Food, userId: String): Map<String, Any?> {
    val mine = reactionsOf(userId, f.id)
    return obj(
        "id" to f.id, "photo" to imageUrl(f.image), "like_count" to reactionCount(f.id, "like"),
        "unlike_count" to reactionCount(f.id, "unlike"), "allergies_count" to reactionCount(f.id, "allergies"),
        "is_liked" to flag("like" in mine), "is_unlike" to flag("unlike" in mine), "is_allergies" to flag("allergies" in mine)
    )
}

/** Toggles like, unlike (the two exclude each other) or allergies for the user. */
private fun BackendServer.react(r: Req, recipesOnly: Boolean): Answer {
    val f = food(r.need("fdc_id"))
    if (recipesOnly && !f.isRecipe) fail("Recipe not found")
    val u = user(r.need("user_id"))
    val mine = reactionMap.getOrPut(f.id) { HashMap() }.getOrPut(u.id) { HashSet() }
    val type = r.need("type")
    if (type !in listOf("like", "unlike", "allergies")) fail("Unknown action $type")
    val added = mine.add(type)
    if (!added) mine.remove(type)
    if (added && type == "like") mine.remove("unlike")
    if (added && type == "unlike") mine.remove("like")
    val what = mapOf("like" to "Like", "unlike" to "Dislike", "allergies" to "Allergy")[type]
    return ok(if (added) "$what added" else "$what removed", "result" to listOf(actionJson(f, u.id)))
}

internal fun BackendServer.foodRoutes(): Map<String, (Req) -> Answer> = mapOf(
    AppConstant.APIGETSEARCH by { r ->
        val userId = r["user_id"]
        val q = r.need("food_name", "Please enter a food name").lowercase()
        val found = foodMap.values.filter {
            !it.isRecipe && (it.ownerId.isEmpty() || it.ownerId == userId) && (q in it.name.lowercase() || q in it.description.lowercase())
        }
        if (found.isEmpty()) fail("No food found")
        ok("Foods", "result" to found.map { f ->
            obj("name" to f.name, "cat" to f.description).apply { putAll(actionJson(f, userId)) }
        })
    },
    AppConstant.APIFOODDETA by { r ->
        val f = food(r.need("food_id"))
        val userId = r["user_id"]
        val mine = reactionsOf(userId, f.id)
        val data = obj(
            "id" to f.id, "cat" to f.description, "name" to f.name, "photo" to imageUrl(f.image), "ingredients" to f.ingredients,
            "is_liked" to flag("like" in mine), "is_unliked" to flag("unlike" in mine), "is_allergies" to flag("allergies" in mine)
        )
        val articles = f.articleIds.mapNotNull { articleMap[it] }.map {
            obj(
                "id" to it.id, "image" to it.image, "title" to it.title, "content" to it.content, "created" to it.created,
                "total_like" to articleLikeCount(it.id), "is_like" to flagText(likedArticle(it.id, userId))
            )
        }
        ok(
            "Food details", "food_data" to listOf(data), "portions" to f.portions.map { obj("name" to it.name, "val" to plain(it.grams), "unit" to "g") },
            "new_cal" to plain(f.nutrients["energy"] ?: 0.0), "new_array" to nutrientRows(f),
            "nutrition_percentage" to percentages(f).map { obj("name" to it.first, "amount" to plain(it.second)) }, "articales" to articles
        )
    },
    AppConstant.APIGETBARCODEDATA by { r ->
        val upc = r.need("upc", "Please scan a barcode")
        val f = foodMap.values.firstOrNull { it.barcode.isNotEmpty() && it.barcode == upc } ?: fail("Product not found")
        foodDetails(f, r["user_id"])
    },
    AppConstant.APIFOODDETAILS by { r ->
        val f = food(r.need("fdc_id"))
        if (!f.isRecipe) fail("Recipe not found")
        foodDetails(f, r["user_id"])
    },
    AppConstant.APIFOODDETAILS2 by { r -> foodDetails(food(r.need("fdc_id")), r["user_id"]) },
    AppConstant.APIFOODACTIONDEV by { r -> react(r, false) },
    AppConstant.APIFOODACTION by { r -> react(r, true) },
    AppConstant.APICREATEFOOD by { r ->
        val u = user(r.need("user_id"))
        val f = Food(newId(), r.need("name", "Please enter the food name"), r["food_name"])
        val data = try {
            Gson().fromJson(r.need("nutri_data", "Please enter the nutrients"), JsonArray::class.java)
        } catch (e: RuntimeException) {
            null
        } ?: fail("Invalid nutrition data")
        for (e in data) {
            val o = e.asJsonObject
            val key = nutrientKey(o.str("nutrient_id").ifEmpty { o.str("name") }) ?: continue
            f.nutrients[key] = o.str("amount").toDoubleOrNull() ?: fail("Please enter valid nutrient amounts")
        }
        f.ownerId = u.id
        f.portions.add(Portion("100 g", 100.0))
        foodMap[f.id] = f
        ok("Food created successfully", "food_id" to f.id)
    },
    AppConstant.APIUPDATEFOODPICTURE by { r ->
        val f = food(r.need("fdc_id"))
        if (f.ownerId.isEmpty()) fail("Only your own foods can get a picture")
        f.image = saveUpload(r.files["image"] ?: fail("Please choose an image"), "foods", f.id)
        ok("Food picture updated successfully")
    },
    AppConstant.APISUGGESTFOOD by { r ->
        val u = user(r.need("user_id"))
        suggestionList.add(Suggestion("food", u.id, r.need("recipe_name", "Please enter the food name"), r["suggestion"], u.name))
        ok("Thank you, we will look at adding this food")
    }
)
