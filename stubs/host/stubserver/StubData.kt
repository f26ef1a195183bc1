// The stand-in server's own small data set, built in code: brands, magazines by year, their articles,
// news in sections "2" and "3", ads, explore keywords and the product feed. StubServer (the stand-in
// for the app's magazine, news, member and product APIs, used by the start and the tests) answers from it.
package stubserver

import java.time.LocalDateTime
import java.time.Month
import java.time.format.TextStyle
import java.util.Locale

class Brand(val id: String, val name: String)

/** One issue; its cover is /files/img/cover-<ym>.png and its PDF /files/pdf/twoc-<ym>.pdf with [pages] pages. */
class Magazine(val year: Int, val month: Int, val issueNo: Int, val pages: Int) {
    val ym = "%04d%02d".format(year, month)
    val month2 = "%02d".format(month)
    val monthTh = THAI_MONTHS[month - 1]
    val monthEn: String = Month.of(month).getDisplayName(TextStyle.FULL, Locale.ENGLISH)
    val title = "Issue $issueNo"
    val issueText = "No. $issueNo $monthTh $year"
}

class Article(
    val id: Int, val mag: Magazine, val brand: Brand, val title: String, val column: String,
    val caption: String, val writer: String, val page: Int, val galleryCount: Int
)

class News(val id: Int, val sec: String, val title: String, val kicker: String, val caption: String, val date: LocalDateTime)

/** An ad of the home slide show; [image] and [link] are server paths ("/...") or empty. */
class Ad(val type: String, val name: String, val title: String, val image: String, val link: String)

class Product(val key: String, val id: String, val title: String, val detail: String, val price: String,
              val priceList: String, val qty: String, val sku: String)

/** A subscription the member API knows: its months and the package name shown in More. */
class Plan(val months: Int, val label: String)

val THAI_MONTHS = listOf(
    "มกราคม", "กุมภาพันธ์", "มีนาคม", "เมษายน", "พฤษภาคม", "มิถุนายน",
    "กรกฎาคม", "สิงหาคม", "กันยายน", "ตุลาคม", "พฤศจิกายน", "ธันวาคม"
)

object StubData {
    val brands = listOf("Aster", "Borealis", "Cygnet", "Dorado", "Equinox").mapIndexed { i, n -> Brand("${i + 1}", n) }

    val magazines: List<Magazine> = run {
        val issues = listOf(2022 to listOf(1, 4, 7, 10), 2023 to listOf(1, 4, 7, 10), 2024 to listOf(1, 3, 5))
        var no = 200
        issues.flatMap { (y, months) -> months.map { m -> Magazine(y, m, ++no, 3 + no % 3) } }
    }

    val years: List<Int> = magazines.map { it.year }.distinct().sortedDescending()

    private val models = listOf("Hybrid SUV", "Electric Hatchback", "Pickup", "Sports Coupe", "Family Sedan", "Crossover", "Electric SUV")
    private val columns = listOf("Road Test", "First Drive", "Comparison", "Tech Talk")
    private val writers = listOf("Anan K.", "Busaba T.", "Chai P.", "Darin S.", "Ekkachai W.")

    /** Three articles per issue, ids from 1001 up; every fourth has no gallery. */
    val articles: List<Article> = magazines.flatMapIndexed { mi, mag ->
        (0 until 3).map { k ->
            val n = mi * 3 + k
            val brand = brands[n % brands.size]
            val model = models[(n * 3 + mi) % models.size]
            val column = columns[n % columns.size]
            Article(
                id = 1001 + n, mag = mag, brand = brand, title = "${brand.name} $model: ${column.lowercase()} &amp; verdict",
                column = column, caption = "Our ${column.lowercase()} of the ${brand.name} $model, from ${mag.monthEn} ${mag.year}.",
                writer = writers[(n * 2 + k) % writers.size], page = 12 + k * 17 + (n % 5), galleryCount = n % 4
            )
        }
    }

    private val newsTopics = listOf(
        "Motor show opens its doors", "New charging network reaches the north", "Fuel prices drop again",
        "Record sales of electric pickups", "Safety rating for small cars", "Rally season kicks off",
        "Import tax on hybrids revised", "Classic car auction breaks record", "Tyre makers test new compound",
        "City plans low-emission zone", "Long-term test: 20,000 km later", "Driving school goes electric",
        "Highway speed cameras upgraded", "Battery recycling plant announced"
    )

    /** Section "2" (news) and "3" (documentaries), newest first, 13 hours apart. */
    val news: List<News> = newsTopics.mapIndexed { i, t ->
        val sec = if (i % 7 < 4) "2" else "3"
        News(5001 + i, sec, t, if (sec == "2") "Auto News" else "Feature", "$t &#8211; the details in brief.",
            LocalDateTime.of(2024, 5, 20, 9, 30).minusHours(13L * i))
    }

    val explore = listOf("Hybrid", "Electric", "Road Test", "Pickup", "Comparison", "Crossover", "Tech Talk", "Sedan")

    val ads = listOf(
        Ad("banner", "Auto Fair", "Tickets on sale now", "/files/img/ad-1.png", "/web/ads/auto-fair"),
        Ad("promo", "Subscribe", "All issues as PDF for members", "/files/img/ad-2.png", "/web/checkout"),
        Ad("promo", "Workshop", "Free check-up this month", "/files/img/ad-3.png", "")
    )

    val products = listOf(
        Product("4wheels", "301", "Four-wheel magazine, yearly", "12 printed issues delivered home", "990", "1200", "40", "stub_fourwheels_annual"),
        Product("woc", "302", "Magazine, yearly", "12 issues with all PDFs in the app", "890", "1080", "25", "imc_woc_magazine_annual")
    )

    val plans = mapOf(
        "imc_woc_magazine_monthly_annual" to Plan(1, "Monthly"),
        "imc_woc_magazine_halfannual" to Plan(6, "Half year"),
        "imc_woc_magazine_annual" to Plan(12, "Yearly")
    )
}
