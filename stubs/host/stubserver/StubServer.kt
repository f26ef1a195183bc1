// A stand-in server for the app's magazine, news, member and product APIs, used by the start and the
// tests. It answers on 127.0.0.1 under the same paths the app calls (/api/magazine/twoc/..., /api/model/,
// /api/member/, /wp-content/croncache/json_product.json), computes each answer from the request and
// StubData, keeps members and purchases in memory, and serves the images, PDFs and web pages its answers link to.
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Level
import java.util.logging.Logger
import javax.imageio.ImageIO

/** A purchase the app reported with ac=payment_callback. */
data class Purchase(val iduser: String, val magazine: String, val os: String, val sku: String?, val originalJson: String)

class StubServer {
    companion object {
        const val PAGE_SIZE = 5
        private val NEWS_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val HIDDEN = setOf("psw", "token_gcm", "vip_package", "vip_status")
        private val EDITABLE = listOf("first_name", "last_name", "gender", "email", "birthdate", "mobile", "addr1",
            "addr_sub_district", "addr_district", "addr_province", "addr_zip", "addr_country")
        /** Kept so the level holds: pdfbox's notes on font fallbacks would fill the test output. */
        private val pdfboxLog: Logger = Logger.getLogger("org.apache.pdfbox").apply { level = Level.SEVERE }

        /** Starts a server on the port given as the first argument (default: a free one) and prints its base URL. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer()
            server.start(args.firstOrNull()?.toInt() ?: 0)
            println(server.baseUrl)
        }
    }

    /** The home slide show; starts empty when the system property woc.stub.ads is "none". Tests may change it. */
    val ads: MutableList<Ad> = CopyOnWriteArrayList(if (System.getProperty("woc.stub.ads") == "none") emptyList() else StubData.ads)
    /** Members by sid, each a map of their JSON fields (plus vip_status, vip_package, psw). */
    val users = ConcurrentHashMap<String, MutableMap<String, String>>()
    /** Pictures sent with the multipart edit, by sid; served at /files/pic/<sid>. */
    val pictures = ConcurrentHashMap<String, ByteArray>()
    val purchases: MutableList<Purchase> = CopyOnWriteArrayList()
    /** "METHOD path" of every request received, in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()
    /** The articles search, the article calls and the article pages work from. Tests may add to it. */
    val articles: MutableList<Article> = CopyOnWriteArrayList(StubData.articles)
    /** Paths that answer 503, as a server that is down for them. Tests may change it. */
    val down: MutableSet<String> = ConcurrentHashMap.newKeySet()

    @Volatile var baseUrl = ""
        private set
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val files = ConcurrentHashMap<String, ByteArray>()

    private class Request(val params: Map<String, String>, val files: Map<String, ByteArray>) {
        /** The trimmed value, or null when missing, empty or "ALL" (no filter). */
        fun opt(name: String) = params[name]?.trim()?.takeUnless { it.isEmpty() || it.equals("ALL", true) }
        operator fun get(name: String) = params[name]?.trim().orEmpty()
    }

    private class Reply(val code: Int, val type: String, val body: ByteArray)

    /** Binds 127.0.0.1:[port] (0: a free port) and returns the port bound. */
    fun start(port: Int = 0): Int {
        System.setProperty("java.awt.headless", "true")
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.createContext("/") { ex -> handle(ex) }
        s.start()
        server = s
        baseUrl = "http://127.0.0.1:${s.address.port}"
        return s.address.port
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun url(path: String) = if (path.startsWith("/")) baseUrl + path else path

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val path = ex.requestURI.rawPath.trimEnd('/')
            requests += "${ex.requestMethod} $path"
            if (path in down) json(mapOf("response" to mapOf("code" to "503", "message" to "down")), 503) else route(path, parse(ex))
        } catch (e: Exception) {
            json(mapOf("response" to mapOf("code" to "500", "message" to e.toString())), 500)
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        if (ex.requestMethod != "HEAD") ex.responseBody.write(reply.body)
        ex.close()
    }

    private fun route(path: String, r: Request): Reply {
        val twoc = "/api/magazine/twoc"
        return when {
            path == twoc -> magazines()
            path == "$twoc/brand" -> json(mapOf("brand" to StubData.brands.map {
                mapOf("id" to it.id, "name" to it.name, "pic" to url("/files/img/brand-${it.id}.png"))
            }))
            path == "$twoc/year" -> json(mapOf("year" to StubData.years.map { "$it" }))
            path == "$twoc/config" -> json(mapOf("checkout" to url("/web/checkout")))
            path == "$twoc/rules" -> json(mapOf("rules" to mapOf("privacy" to url("/web/privacy"), "terms" to url("/web/terms"))))
            path == "$twoc/explore" -> json(mapOf("explore" to StubData.explore))
            path == "$twoc/ads" -> json(mapOf("ads" to ads.map {
                mapOf("type" to it.type, "name" to it.name, "title" to it.title, "image" to url(it.image), "link" to url(it.link))
            }))
            path == "$twoc/search" -> search(r)
            path.startsWith("$twoc/") && path.count { it == '/' } == 5 -> ebook(path.substring(twoc.length + 1).split("/"))
            path == "/api/model" -> news(r)
            path == "/api/member" -> synchronized(users) { member(r) }
            path.endsWith("/wp-content/croncache/json_product.json") -> products()
            path.startsWith("/files/img/") && path.endsWith(".png") -> image(path.removePrefix("/files/img/").removeSuffix(".png"))
            path.startsWith("/files/pdf/twoc-") && path.endsWith(".pdf") -> pdf(path.removePrefix("/files/pdf/twoc-").removeSuffix(".pdf"))
            path.startsWith("/files/pic/") -> pictures[path.removePrefix("/files/pic/")]?.let { Reply(200, "application/octet-stream", it) } ?: notFound()
            path.startsWith("/web/") -> page(path.removePrefix("/web/"))
            else -> notFound()
        }
    }

    // ---- request parsing: query, x-www-form-urlencoded and multipart/form-data ----

    private fun parse(ex: HttpExchange): Request {
        val params = LinkedHashMap<String, String>()
        val files = HashMap<String, ByteArray>()
        ex.requestURI.rawQuery?.let { form(it, params) }
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type.substringAfter("boundary=").substringBefore(";").trim('"'), params, files)
        } else if (body.isNotEmpty()) {
            form(String(body, Charsets.UTF_8), params)
        }
        return Request(params, files)
    }

    private fun form(text: String, into: MutableMap<String, String>) {
        for (pair in text.split("&").filter { it.isNotEmpty() }) {
            val key = URLDecoder.decode(pair.substringBefore("="), "UTF-8").trim()
            into[key] = URLDecoder.decode(pair.substringAfter("=", ""), "UTF-8")
        }
    }

    /** Splits the body on the boundary; parts with a filename go to [files], the others to [params]. */
    private fun multipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, ByteArray>) {
        val nameRe = Regex("""\bname="([^"]*)"""")
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val split = part.indexOf("\r\n\r\n")
            if (split < 0) continue
            val head = part.substring(0, split)
            val name = nameRe.find(head)?.groupValues?.get(1)?.trim() ?: continue
            val content = part.substring(split + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            if (head.contains("filename=")) files[name] = content else params[name] = String(content, Charsets.UTF_8)
        }
    }

    // ---- magazine API ----

    private fun magazines() = json(mapOf("twoc" to StubData.magazines.groupBy { it.year }.toSortedMap(reverseOrder()).map { (year, mags) ->
        mapOf("title" to "$year", "title_text" to "นิตยสารปี $year", "data" to mags.sortedByDescending { it.month }.map {
            mapOf("magazine_cover" to url("/files/img/cover-${it.ym}.png"), "magazine_issue" to it.issueText,
                "magazine_month" to it.month2, "magazine_month_th" to it.monthTh, "magazine_pdf" to pdfUrl(it),
                "magazine_title" to it.title, "magazine_year" to "${it.year}")
        })
    }))

    private fun pdfUrl(m: Magazine) = url("/files/pdf/twoc-${m.ym}.pdf")

    private fun storeLinks(m: Magazine) = listOf("ookbee", "magzter", "naiin", "seed").associate { "link_$it" to url("/web/store/$it/${m.ym}") }

    private fun article(a: Article): Map<String, Any> = mapOf(
        "ID" to "${a.id}", "link" to url("/web/article/${a.id}"), "caption" to a.caption, "writer" to a.writer,
        "gallery" to (1..a.galleryCount).map { url("/files/img/gallery-${a.id}-$it.png") },
        "cover" to url("/files/img/article-${a.id}.png"), "title" to a.title, "column" to a.column,
        "magazine_issue" to a.mag.issueText, "magazine_month" to a.mag.month2, "magazine_year" to "${a.mag.year}",
        "magazine_cover" to url("/files/img/cover-${a.mag.ym}.png"), "magazine_cover_large" to url("/files/img/coverlarge-${a.mag.ym}.png"),
        "magazine_page" to "${a.page}", "status" to "publish"
    ) + storeLinks(a.mag)

    /** brand (name or id), year_from..year_to (empty or ALL: no bound; not a number: 400), keyword in title/caption/column; sorted, paged. */
    private fun search(r: Request): Reply {
        val brand = r.opt("brand")
        val from = r.opt("year_from")?.let { it.toIntOrNull() ?: return badYear("year_from") }
        val to = r.opt("year_to")?.let { it.toIntOrNull() ?: return badYear("year_to") }
        val keyword = r.opt("keyword")
        val hits = articles.filter { a ->
            (brand == null || a.brand.name.equals(brand, true) || a.brand.id == brand) &&
                (from == null || a.mag.year >= from) && (to == null || a.mag.year <= to) &&
                (keyword == null || listOf(a.title, a.caption, a.column).any { it.contains(keyword, true) })
        }
        val order: Comparator<Article> = when (r["sort_order"]) {
            "editername" -> compareBy { it.writer }
            "title" -> compareBy { it.title.lowercase() }
            "magazinepage" -> compareBy { it.page }
            else -> compareBy { it.id }
        }
        val byId = order.thenBy { it.id }
        val sorted = hits.sortedWith(if (r["sort_by"].equals("ASC", true)) byId else byId.reversed())
        return json(mapOf(
            "search" to mapOf("num_count" to "${hits.size}", "pageall" to "${(hits.size + PAGE_SIZE - 1) / PAGE_SIZE}"),
            "twoc" to pageOf(sorted, r["pageno"]).map { article(it) }
        ))
    }

    /** A year filter that is not a number: 400, as a bad request. */
    private fun badYear(name: String) = json(mapOf("response" to mapOf("code" to "400", "message" to "$name is not a year")), 400)

    /** pageno 0, 1 or missing: the first page. */
    private fun <T> pageOf(list: List<T>, pageno: String): List<T> {
        val page = maxOf(1, pageno.toIntOrNull() ?: 1)
        return list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE)
    }

    /**
     * twoc/<year+month>/<article id>: the article and its issue's cover, PDF and store links.
     */
    private fun ebook(seg: List<String>): Reply {
        val action = seg[0]
        val id = seg[1]
        val a = articles.find { "${it.id}" == id && it.mag.ym == action }
            ?: return json(mapOf("twoc" to emptyList<Any>()), 404)
        val m = a.mag
        return json(mapOf("twoc" to listOf(article(a)), "cover" to mapOf(
            "magazine_title" to m.title, "magazine_cover" to url("/files/img/cover-${m.ym}.png"),
            "magazine_cover_large" to url("/files/img/coverlarge-${m.ym}.png"), "magazine_pdf" to pdfUrl(m),
            "magazine_issue" to m.issueText, "magazine_month" to m.month2, "magazine_year" to "${m.year}"
        ) + storeLinks(m)))
    }

    /** sec "2" or "3" (empty: both), newest first, paged by pageno. */
    private fun news(r: Request): Reply {
        val sec = r.opt("sec")
        val items = StubData.news.filter { sec == null || it.sec == sec }.sortedByDescending { it.date }
        return json(mapOf("news" to pageOf(items, r["pageno"]).map {
            mapOf("ID" to "${it.id}", "post_title" to it.title, "kicker" to it.kicker, "caption" to it.caption,
                "cover" to url("/files/img/news-${it.id}.png"), "cover_medium" to url("/files/img/newsmedium-${it.id}.png"),
                "link" to url("/web/news/${it.id}"), "post_date" to NEWS_DATE.format(it.date))
        }))
    }

    private fun products() = json(mapOf("data" to StubData.products.associate {
        it.key to mapOf("item_id" to it.id, "item_title" to it.title, "item_detail" to it.detail, "item_price" to it.price,
            "item_price_list" to it.priceList, "item_qty" to it.qty, "sku_android" to it.sku,
            "item_cover" to url("/files/img/product-${it.id}.png"), "item_cover_medium" to url("/files/img/productmedium-${it.id}.png"))
    }))

    // ---- member API: POST /api/member/ with "ac" ----

    private fun respond(code: String, message: String, user: Map<String, String>? = null): Reply {
        val body = linkedMapOf<String, Any>("response" to mapOf("code" to code, "message" to message))
        if (user != null) {
            val data = LinkedHashMap<String, Any>(user.filterKeys { it !in HIDDEN })
            user["pic"]?.let { data["pic"] = url(it) }
            user["vip_status"]?.let { data["vip"] = mapOf("package" to user["vip_package"].orEmpty(), "status" to it) }
            body["data"] = data
        }
        return json(body)
    }

    private fun newUser(sid: String) = mutableMapOf("sid" to sid, "iduser" to "${users.size + 1}", "vip_status" to "N")

    private fun member(r: Request): Reply {
        val sid = r["sid"]
        return when (r["ac"]) {
            "gen" -> {
                val mid = r["mid"].ifEmpty { return respond("400", "mid is required") }
                val created = !users.containsKey(mid)
                val u = users.getOrPut(mid) { newUser(mid) }
                for (k in EDITABLE + listOf("psw", "type", "token_gcm", "os", "refmag")) if (r.params.containsKey(k)) u[k] = r[k]
                if (r["image_url"].isNotEmpty()) u["pic"] = r["image_url"]
                u["name"] = "${u["first_name"].orEmpty()} ${u["last_name"].orEmpty()}".trim()
                respond(if (created) "201" else "200", if (created) "user created" else "user updated", u)
            }
            "view" -> users[sid]?.let { respond("200", "ok", it) } ?: respond("404", "user not found")
            "update", "edit" -> {
                val u = users[sid] ?: return respond("404", "user not found")
                for (k in EDITABLE) if (r.params.containsKey(k)) u[k] = r[k]
                r.files["pic"]?.let { pictures[sid] = it; u["pic"] = "/files/pic/$sid" }
                u["name"] = "${u["first_name"].orEmpty()} ${u["last_name"].orEmpty()}".trim()
                respond("200", "user updated", u)
            }
            "forgot" -> {
                val email = r["email"].ifEmpty { return respond("400", "email is required") }
                if (users.values.any { it["email"].equals(email, true) }) respond("200", "A reset link was sent to $email")
                else respond("404", "email not found")
            }
            "payment_callback" -> payment(r)
            else -> respond("400", "unknown ac '${r["ac"]}'")
        }
    }

    /** Records the purchase and makes the buyer (iduser, the guest id) VIP for the plan's months. */
    private fun payment(r: Request): Reply {
        val id = r["iduser"]
        val receipt = r["callback"]
        if (id.isEmpty() || receipt.isEmpty()) return respond("400", "iduser and callback are required")
        val json = runCatching { gson.fromJson(receipt, JsonObject::class.java) }.getOrNull()
        val sku = json?.get("productId")?.asString
        val time = json?.get("purchaseTime")?.asLong ?: System.currentTimeMillis()
        purchases += Purchase(id, r["magazine"], r["os"], sku, receipt)
        val plan = StubData.plans[sku] ?: Plan(12, sku ?: "Yearly")
        val expired: LocalDate = Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().plusMonths(plan.months.toLong())
        val u = users.getOrPut(id) { newUser(id) }
        u += mapOf("vip_status" to "Y", "vip_package" to plan.label, "packages" to plan.label, "expired" to "$expired",
            "title_expired" to "Your ${plan.label} package ends on $expired",
            "detail_expired" to "Renew before $expired to keep reading every issue.")
        return respond("200", "payment recorded")
    }

    // ---- files the answers link to ----

    /** A solid PNG, its colour from the name; covers are portrait, brands square, the rest 16:9. */
    private fun image(name: String): Reply = Reply(200, "image/png", files.computeIfAbsent("img:$name") {
        val (w, h) = when (name.substringBefore("-")) {
            "cover" -> 300 to 400
            "coverlarge" -> 600 to 800
            "brand" -> 200 to 200
            else -> 480 to 270
        }
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color(Color.HSBtoRGB((name.hashCode() and 0xffff) / 65535f, 0.6f, 0.85f))
        g.fillRect(0, 0, w, h)
        g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    })

    /** The issue's PDF: one A5 page per [Magazine.pages], each with a coloured band and a line of text. */
    private fun pdf(ym: String): Reply {
        val m = StubData.magazines.find { it.ym == ym } ?: return notFound()
        return Reply(200, "application/pdf", files.computeIfAbsent("pdf:$ym") {
            PDDocument().use { doc ->
                for (i in 1..m.pages) {
                    val page = PDPage(PDRectangle.A5)
                    doc.addPage(page)
                    PDPageContentStream(doc, page).use { cs ->
                        cs.setNonStrokingColor(Color(Color.HSBtoRGB(i / 7f, 0.5f, 0.9f)))
                        cs.addRect(0f, 480f, page.mediaBox.width, 115f)
                        cs.fill()
                        cs.setNonStrokingColor(Color.BLACK)
                        cs.beginText()
                        cs.setFont(PDType1Font.HELVETICA_BOLD, 16f)
                        cs.newLineAtOffset(36f, 440f)
                        cs.showText("${m.title}, ${m.monthEn} ${m.year}: page $i of ${m.pages}")
                        cs.endText()
                    }
                }
                ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
            }
        })
    }

    /** The web pages links name (articles, news, ads, stores, checkout, privacy, terms). */
    private fun page(name: String): Reply {
        val title = when {
            name.startsWith("article/") -> articles.find { "${it.id}" == name.substringAfter("/") }?.title
            name.startsWith("news/") -> StubData.news.find { "${it.id}" == name.substringAfter("/") }?.title
            else -> name.replace('/', ' ')
        } ?: return notFound()
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head>" +
            "<body><h1>$title</h1><p><a href=\"$baseUrl/web/privacy\">Privacy</a></p></body></html>"
        return Reply(200, "text/html; charset=utf-8", html.toByteArray())
    }

    private fun json(body: Any, code: Int = 200) = Reply(code, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun notFound() = Reply(404, "text/plain; charset=utf-8", "not found".toByteArray())
}
