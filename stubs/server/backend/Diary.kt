// Stand-in for the app's missing backend: children, diary entries, dashboard, reports and suggestions computed from the entries.
package backend

import com.bridavik.nutrition.network.AppConstant
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.format.DateTimeParseException
import kotlin.math.roundToInt

class Child(val id: String, val userId: String) {
    var name = ""
    var birthYear = ""
    var birthMonth = ""
    var gender = ""
    var height = "0"
    var heightUnit = ""
    var weight = "0"
    var weightUnit = ""
    var image = ""
}

/** One food logged for a child's meal on a day; nutrients are per 100 g, [grams] is the portion eaten. */
class Entry(
    val id: String, val childId: String, val type: String, val date: LocalDate, val fdcId: String,
    val name: String, val description: String, val image: String, val ingredients: String,
    val unitName: String, val grams: Double, val nutrients: Map<String, Double>, val isManual: String
) {
    fun intake(key: String): Double = (nutrients[key] ?: 0.0) * grams / 100
}

/** A diary meal; [share] is its part of the day's recommended energy. */
class Category(val name: String, val color: String, val image: String, val content: String, val share: Double)

/** The nutrients the app shows, with their FoodData Central numbers. */
class Nutrient(val key: String, val name: String, val unit: String, val number: String)

val NUTRIENTS = listOf(
    Nutrient("energy", "Energy", "kcal", "1008"), Nutrient("protein", "Protein", "g", "1003"),
    Nutrient("carb", "Carbohydrate", "g", "1005"), Nutrient("fat", "Fat", "g", "1004"),
    Nutrient("sugar", "Sugars", "g", "1063"), Nutrient("fiber", "Fiber", "g", "1079"),
    Nutrient("calcium", "Calcium", "mg", "1087"), Nutrient("iron", "Iron", "mg", "1089")
)

/** The seven nutrients of the dashboard, reports and suggestions (field suffixes). */
private val REPORTED = listOf("carb", "fat", "protein", "fiber", "calcium", "sugar", "iron")

/** A nutrient's key from the name or number the app sends back. */
fun nutrientKey(name: String): String? {
    val n = name.trim().lowercase()
    NUTRIENTS.firstOrNull { it.name.lowercase() == n || it.number == n || it.key == n }?.let { return it.key }
    return when {
        "energy" in n || "calor" in n -> "energy"
        "protein" in n -> "protein"
        "sugar" in n -> "sugar"
        "carb" in n -> "carb"
        "fat" in n || "lipid" in n -> "fat"
        "fiber" in n || "fibre" in n -> "fiber"
        "calcium" in n -> "calcium"
        "iron" in n -> "iron"
        else -> null
    }
}

/** Meal names as one key: the app says Lunch or Mains, Desert or Dessert. */
fun mealKey(name: String): String = when (val n = name.trim().lowercase()) {
    "lunch" -> "mains"
    "desert" -> "dessert"
    else -> n
}

fun day(s: String): LocalDate = if (s.isBlank()) LocalDate.now() else try {
    LocalDate.parse(s.trim().replace('/', '-'))
} catch (e: DateTimeParseException) {
    fail("Invalid date $s")
}

/** Days in a report period ending at the given date. */
fun periodDays(filter: String): Long = when (filter.trim().lowercase()) {
    "", "today", "daily" -> 1
    "weekly" -> 7
    "monthly" -> 30
    else -> fail("Unknown period $filter")
}

private fun measure(s: String): String = s.toDoubleOrNull()?.let { num(it) } ?: fail("Please enter a valid number")

internal fun BackendServer.seedDiary(seed: JsonObject) {
    for (o in seed.list("categories"))
        categoryList.add(Category(o.str("name"), o.str("color"), o.str("image"), o.str("content"), o.str("share").toDouble()))
    for (o in seed.list("children")) {
        val c = Child(o.str("id"), o.str("user_id"))
        c.name = o.str("name"); c.birthYear = o.str("birthYear"); c.birthMonth = o.str("birthMonth")
        c.gender = o.str("gender"); c.height = o.str("height"); c.heightUnit = o.str("height_unit")
        c.weight = o.str("weight"); c.weightUnit = o.str("weight_unit"); c.image = o.str("image")
        childMap[c.id] = c
        seenId(c.id)
    }
}

internal fun BackendServer.child(id: String, userId: String = ""): Child {
    val c = childMap[id] ?: fail("Child not found")
    if (userId.isNotEmpty() && c.userId != userId) fail("Child not found")
    return c
}

/** The category a meal name stands for (its canonical name), or the name as sent. */
internal fun BackendServer.meal(name: String): String =
    categoryList.firstOrNull { mealKey(it.name) == mealKey(name) }?.name ?: name.trim()

private fun BackendServer.share(meal: String): Double =
    categoryList.firstOrNull { mealKey(it.name) == mealKey(meal) }?.share ?: 0.0

fun ageYears(c: Child, on: LocalDate): Int {
    val year = c.birthYear.toIntOrNull() ?: return 0
    val months = (on.year - year) * 12 + (on.monthValue - (c.birthMonth.toIntOrNull() ?: 1))
    return maxOf(0, months / 12)
}

private fun weightKg(c: Child): Double = (c.weight.toDoubleOrNull() ?: 0.0) * if (c.weightUnit.equals("LBS", true)) 0.4536 else 1.0

private fun heightCm(c: Child): Double = (c.height.toDoubleOrNull() ?: 0.0) * if (c.heightUnit.equals("Inch", true)) 2.54 else 1.0

/**
 * Daily recommended values, by a simple rule: energy 1000 kcal + 100 per year of age (boys from 9 get 10 % more),
 * scaled by weight against 2 x age + 8 kg (0.85..1.15) and height against 6 x age + 77 cm (0.9..1.1); protein 15 %,
 * carbohydrate 55 %, fat 30 % and sugar at most 10 % of that energy; fiber age + 5 g; calcium and iron by age band.
 */
fun recommended(c: Child, on: LocalDate): Map<String, Double> {
    val age = ageYears(c, on).coerceIn(1, 18)
    val male = c.gender.equals("male", true)
    var kcal = (1000.0 + 100 * age) * if (male && age >= 9) 1.1 else 1.0
    weightKg(c).takeIf { it > 0 }?.let { kcal *= (it / (2.0 * age + 8)).coerceIn(0.85, 1.15) }
    heightCm(c).takeIf { it > 0 }?.let { kcal *= (it / (6.0 * age + 77)).coerceIn(0.9, 1.1) }
    return mapOf(
        "energy" to kcal, "protein" to kcal * 0.15 / 4, "carb" to kcal * 0.55 / 4, "fat" to kcal * 0.30 / 9,
        "sugar" to kcal * 0.10 / 4, "fiber" to age + 5.0,
        "calcium" to if (age < 4) 700.0 else if (age < 9) 1000.0 else 1300.0,
        "iron" to if (age < 4) 7.0 else if (age < 9) 10.0 else if (age < 14) 8.0 else if (male) 11.0 else 15.0
    )
}

/** Sum of each nutrient eaten by the child from [from] to [to] (one meal, or all when [meal] is blank). */
internal fun BackendServer.intake(childId: String, from: LocalDate, to: LocalDate, meal: String = ""): Map<String, Double> {
    val eaten = entryList.filter {
        it.childId == childId && !it.date.isBefore(from) && !it.date.isAfter(to) && (meal.isEmpty() || mealKey(it.type) == mealKey(meal))
    }
    return NUTRIENTS.associate { n -> n.key to eaten.sumOf { it.intake(n.key) } }
}

/** Growth: the part of the day's recommended energy eaten, in %, at most 100. */
private fun growth(eaten: Map<String, Double>, rec: Map<String, Double>): Number =
    plain(minOf(100.0, 100 * eaten.getValue("energy") / rec.getValue("energy")))

/** A child as the dashboard and the add-child answer show it, with that day's intake and recommended values. */
internal fun BackendServer.childCard(c: Child, on: LocalDate): Map<String, Any?> {
    val eaten = intake(c.id, on, on)
    val rec = recommended(c, on)
    val card = obj(
        "id" to c.id, "name" to c.name, "gender" to c.gender, "image" to c.image, "height" to c.height,
        "height_unit" to c.heightUnit, "weight" to c.weight, "weight_unit" to c.weightUnit, "growth" to growth(eaten, rec),
        // Nothing in the app records activity or fluids, so these stay at zero.
        "physical_activity_minutes" to "0", "intake_fluid" to 0
    )
    for (k in REPORTED) card["intake_$k"] = plain(eaten.getValue(k))
    for (k in REPORTED) card["rec_$k"] = plain(rec.getValue(k))
    return card
}

private fun Child.fill(r: Req) {
    name = r.need("name", "Please enter a name")
    birthYear = r.need("birthYear", "Please select a birth year")
    birthMonth = r.need("birthMonth", "Please select a birth month")
    if (birthYear.toIntOrNull() == null || birthMonth.toIntOrNull() !in 1..12) fail("Please select a valid birth date")
    gender = r.need("gender", "Please select a gender")
    height = measure(r["height"].ifEmpty { "0" })
    heightUnit = r["height_unit"]
    weight = measure(r["weight"].ifEmpty { "0" })
    weightUnit = r["weight_unit"]
}

/** Nutrients per 100 g from the app's nutri_data ([{amount, name, unit_name}] as a string). */
private fun nutriData(text: String): Map<String, Double> {
    val array = try {
        Gson().fromJson(text, JsonArray::class.java)
    } catch (e: RuntimeException) {
        null
    } ?: fail("Invalid nutrition data")
    val values = HashMap<String, Double>()
    for (e in array) {
        val o = e.asJsonObject
        val key = nutrientKey(o.str("name").ifEmpty { o.str("nutrient_id") }) ?: continue
        values[key] = (values[key] ?: 0.0) + (o.str("amount").toDoubleOrNull() ?: 0.0)
    }
    return values
}

internal fun BackendServer.diaryRoutes(): Map<String, (Req) -> Answer> = mapOf(
    AppConstant.APIHOME by { r ->
        val date = day(r["date"])
        val userId = r["user_id"]
        val categories = categoryList.map { obj("name" to it.name, "color" to it.color, "image" to it.image, "content" to it.content) }
        val kids = if (userId.isEmpty()) emptyList() else user(userId).let { u -> childMap.values.filter { it.userId == u.id } }
        ok("Home", "categories" to categories, "child_data" to kids.map { childCard(it, date) })
    },
    AppConstant.APICREATECHILD by { r ->
        val u = user(r.need("user_id"))
        val c = Child(newId(), u.id)
        c.fill(r)
        r.files["image"]?.let { c.image = saveUpload(it, "children", c.id) }
        childMap[c.id] = c
        ok("Child added successfully", "child_data" to listOf(childCard(c, LocalDate.now())))
    },
    AppConstant.APIEDITCHILD by { r ->
        val c = child(r.need("id"), r["user_id"])
        c.fill(r)
        if (r["is_image_update"] == "1") c.image = saveUpload(r.files["image"] ?: fail("Please choose an image"), "children", c.id)
        ok("Child updated successfully")
    },
    AppConstant.APIDELTECHILD by { r ->
        val c = child(r.need("id"), r["user_id"])
        childMap.remove(c.id)
        entryList.removeAll { it.childId == c.id }
        ok("Child deleted successfully")
    },
    AppConstant.APIGETNUTRITIONDETAILS by { r ->
        val c = child(r.need("child_id"))
        val date = day(r["date"])
        val eaten = intake(c.id, date, date)
        val rec = recommended(c, date)
        val result = obj(
            "id" to c.id, "name" to c.name, "image" to c.image, "gender" to c.gender, "child_age" to ageYears(c, date),
            "eaten_cal" to plain(eaten.getValue("energy")), "rec_cal" to rec.getValue("energy").roundToInt(),
            "weight" to (c.weight.toDoubleOrNull() ?: 0.0).roundToInt(), "weight_unit" to c.weightUnit,
            "height" to c.height, "height_unit" to c.heightUnit, "growth" to growth(eaten, rec),
            "birthYear" to c.birthYear, "birthMonth" to c.birthMonth
        )
        val categories = categoryList.map {
            val kcal = intake(c.id, date, date, it.name).getValue("energy").roundToInt()
            obj("name" to it.name, "content" to it.content, "kcal" to kcal, "color" to it.color, "image" to it.image)
        }
        ok("Child details", "result" to listOf(result), "category" to categories)
    },
    AppConstant.APIUSERFOOD by { r ->
        val userId = r["user_id"]
        val c = child(r.need("child_id"), userId)
        val meal = meal(r.need("type", "Please choose a meal"))
        val filter = r["filter"]
        val list = when (filter) {
            "" -> day(r["date"]).let { date -> entryList.filter { it.childId == c.id && it.date == date && mealKey(it.type) == mealKey(meal) } }
            "like", "unlike" -> entryList.filter { it.childId == c.id && mealKey(it.type) == mealKey(meal) }
                .distinctBy { it.fdcId }.filter { filter in reactionsOf(userId, it.fdcId) }
            else -> fail("Unknown filter $filter")
        }
        val data = list.map { e ->
            val food = foodMap[e.fdcId]
            val mine = reactionsOf(userId, e.fdcId)
            obj(
                "id" to e.id, "fdc_id" to e.fdcId, "name" to e.name, "description" to (food?.description ?: e.description),
                "image" to (food?.image?.ifEmpty { null } ?: e.image), "like_count" to reactionCount(e.fdcId, "like"),
                "unlike_count" to reactionCount(e.fdcId, "unlike"), "allergies_count" to reactionCount(e.fdcId, "allergies"),
                "is_like" to flag("like" in mine), "is_unlike" to flag("unlike" in mine), "is_allergies" to flag("allergies" in mine)
            )
        }
        val recCal = recommended(c, LocalDate.now()).getValue("energy") * share(meal)
        ok("Foods", "data" to data, "rec_cal" to recCal.roundToInt().toString())
    },
    AppConstant.APIADDNUTRITIONDEV by { r ->
        val c = child(r.need("child_id"))
        val food = foodMap[r.need("fdc_id")] ?: fail("Food not found")
        val meal = meal(r.need("type", "Please choose a meal"))
        val grams = r.need("amount", "Please select a portion").toDoubleOrNull()?.takeIf { it > 0 } ?: fail("Please select a valid portion")
        val nutrients = if (r["nutri_data"].isEmpty()) food.nutrients else nutriData(r["nutri_data"])
        entryList.add(
            Entry(
                newId(), c.id, meal, LocalDate.now(), food.id, r["name"].ifEmpty { food.name }, r["description"],
                r["image"], r["ingredients"], r["unit_name"], grams, nutrients, r["is_manual"]
            )
        )
        ok("Food added to ${c.name}'s $meal")
    },
    AppConstant.APIREMOVENUTRITION by { r ->
        // The entry is named by its id, or by child and food, optionally with meal and date (the latest match goes).
        if (r["id"].isEmpty() && (r["child_id"].isEmpty() || r["fdc_id"].isEmpty())) fail("Please choose the food to remove")
        val e = entryList.lastOrNull {
            if (r["id"].isNotEmpty()) it.id == r["id"]
            else it.childId == r["child_id"] && it.fdcId == r["fdc_id"] &&
                (r["type"].isEmpty() || mealKey(it.type) == mealKey(r["type"])) && (r["date"].isEmpty() || it.date == day(r["date"]))
        }
        entryList.remove(e ?: fail("Food not found in the diary"))
        ok("Food removed")
    },
    AppConstant.APINUTRITIONSUGGESTION by { r ->
        val c = child(r.need("child_id"))
        val date = day(r["date"])
        val days = periodDays(r["is_date_filter"])
        val meal = r["type"].let { if (it.isEmpty()) "" else meal(it) }
        val eaten = intake(c.id, date.minusDays(days - 1), date, meal)
        val factor = days * if (meal.isEmpty()) 1.0 else share(meal)
        val rec = recommended(c, date)
        val result = obj()
        for (k in REPORTED) result["intake_$k"] = num(eaten.getValue(k))
        for (k in REPORTED) result["rec_$k"] = num(rec.getValue(k) * factor)
        ok("Suggestion", "result" to listOf(result))
    },
    AppConstant.APIREPORTS by { r ->
        val u = user(r.need("user_id"))
        val date = day(r["date"])
        val days = periodDays(r["is_date_filter"])
        val kids = childMap.values.filter { it.userId == u.id }
        if (kids.isEmpty()) fail("Please add a child to see reports")
        if (articleMap.isEmpty()) fail("No articles")
        val children = kids.map { c ->
            val eaten = intake(c.id, date.minusDays(days - 1), date)
            obj("id" to c.id, "name" to c.name, "image" to c.image, "gender" to c.gender, "physical_activity_minutes" to "0", "intake_fluid" to 0)
                .apply { for (k in REPORTED) put("intake_$k", num(eaten.getValue(k))) }
        }
        val articles = articleMap.values.map { articleJson(it, u.id) }
        ok("Reports", "child_data" to children, "articales_data" to articles)
    }
)
