// A stand-in for the app's backend (".../v2/api/"), which can't be had: a small in-memory server
// on 127.0.0.1 (free port) that the tests and the start command run. It serves exactly the paths
// of shared/API.md, keeps users, referrals and notifications in memory, and reads its content
// (intro pages, news, services, about, contact, androidVersion) from one JSON file on every
// request. Image names in that file are answered as URLs on this server, which serves a small
// solid-colour PNG made in code for each, so no other host is ever reached.
package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/**
 * A registered account; name, phone and password are changed in place by updateProfile,
 * updatePhone and changePassword, while a social account is stored with an empty password.
 */
data class User(
    val id: String, var name: String, val email: String, var phone: String, var password: String,
    val referralCode: String, val referredBy: String, val loginType: String, val uniqueId: String
)

/**
 * One referral made by a user; status and approvedDate change only through setReferralStatus, and
 * services holds service codes, not names.
 */
data class Referral(
    val id: String, val userId: String, val name: String, val phone: String, val address: String,
    val phoneHome: String, val organisation: String, val services: List<String>, val notes: String,
    val image: ByteArray?, var status: String, val date: String, var approvedDate: String?
)

/**
 * An inbox entry; read turns true the first time the notifications path returns it.
 */
data class Notification(val title: String, val message: String, val time: String, var read: Boolean)

/**
 * Serves the app's API paths from in-memory state, guarded by one lock and reset only by building
 * a new instance.
 */
class BackendStub(private val contentFile: File) {
    companion object {
        /**
         * The only statuses setReferralStatus accepts; new referrals start at the first one.
         */
        val STATUSES = listOf("Pending Approval", "Under Review", "Awaiting Response", "Approved", "Denied")
        /**
         * Paths that are answered without a signed-in user; every other path needs a userId field
         * naming a stored user, or it gets 401.
         */
        private val OPEN = setOf("appIntro", "userLogin", "registerUser", "socialLogin", "forgotPassword")
        /**
         * Paths that accept only POST; calling any of them with another method gives 405, as does
         * appIntro with anything but GET.
         */
        private val POSTS = setOf(
            "userLogin", "registerUser", "socialLogin", "updatePhone", "forgotPassword", "notificationCount",
            "getNews", "pointHistory", "getContacts", "allServices", "allServicesArabic", "referContact",
            "referralStatus", "notifications", "about", "contact", "userProfile", "updateProfile", "changePassword"
        )
        /**
         * Every API path is read relative to this prefix; a request outside it leaves an empty
         * name, which falls through to 404.
         */
        private const val PREFIX = "/v2/api/"
    }

    // The content file's shape; every field has a default so a missing key reads as empty.
    private class Item(val title: String = "", val content: String = "", val date: String = "", val image: String = "")
    /**
     * The date is sent with the intro pages.
     */
    private class Intro(val date: String = "", val pages: List<Item> = emptyList())
    /**
     * points is summed per approved referral in pointHistory and sent as a string by categories.
     */
    private class Service(val serviceCode: String = "", val service: String = "", val points: Int = 0)
    private class Category(val category: String = "", val services: List<Service> = emptyList())
    private class Content(
        val androidVersion: String = "", val intro: Intro = Intro(), val news: List<Item> = emptyList(),
        val services: List<Category> = emptyList(), val servicesArabic: List<Category> = emptyList(),
        val about: Map<String, String> = emptyMap(), val contact: Map<String, String> = emptyMap()
    )

    /**
     * A missing field reads as an empty string, so the checks below test for blank values rather
     * than null.
     */
    private class Req(val fields: Map<String, String>, val files: Map<String, ByteArray>) {
        operator fun get(key: String) = fields[key].orEmpty()
    }

    /**
     * The HTTP code plus the object that Gson writes as the JSON body.
     */
    private class Reply(val code: Int, val body: Any)

    /**
     * HTML escaping is off, so characters such as < and ' reach the app as written in messages and
     * content.
     */
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    /**
     * The server runs handlers on four threads; each read or change of users, referrals, inbox and
     * images holds this lock.
     */
    private val lock = Any()
    private val users = mutableListOf<User>()
    private val referrals = mutableListOf<Referral>()
    /**
     * Notifications per user id, oldest first; readers reverse them to give newest first.
     */
    private val inbox = mutableMapOf<String, MutableList<Notification>>()
    /**
     * Generated PNGs by image name, so each name is drawn only once.
     */
    private val images = mutableMapOf<String, ByteArray>()
    private val random = SecureRandom()
    /**
     * User ids count up from this value as strings, so "" or any unknown userId never matches one.
     */
    private var nextUser = 1001
    private var nextReferral = 1
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    private var base = ""

    /** Starts the server on a free loopback port; returns the base URL `http://127.0.0.1:<port>/v2/api/`. */
    fun start(): String {
        // ImageIO and BufferedImage are used to draw the PNGs, which in headless mode works
        // without a display.
        System.setProperty("java.awt.headless", "true")
        // Port 0 lets the system choose a free port, and the real one is read back after binding.
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        pool = Executors.newFixedThreadPool(4)
        s.executor = pool
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        base = "http://127.0.0.1:${s.address.port}$PREFIX"
        return base
    }

    /**
     * stop(0) does not wait for exchanges in progress, and shutdownNow interrupts pool threads
     * still running.
     */
    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    /** The server's own move of a referral to another status; "Approved" stamps approvedDate. */
    fun setReferralStatus(referalId: String, status: String): Unit = synchronized(lock) {
        require(status in STATUSES) { "Unknown referral status: $status" }
        val r = referrals.find { it.id == referalId } ?: throw IllegalArgumentException("Unknown referral: $referalId")
        // Moving away from Approved clears the date; approving an already approved referral keeps
        // its first date.
        if (status != "Approved") r.approvedDate = null
        else if (r.status != "Approved") r.approvedDate = today()
        r.status = status
    }

    // Read access for tests (copies, so they don't change under the caller).
    fun user(email: String): User? = synchronized(lock) { byEmail(email)?.copy() }
    fun referrals(userId: String): List<Referral> = synchronized(lock) { referrals.filter { it.userId == userId }.map { it.copy() } }
    /** Newest first, as the app lists them. */
    fun notifications(userId: String): List<Notification> = synchronized(lock) { inbox[userId].orEmpty().asReversed().map { it.copy() } }

    /**
     * Reads and checks the path, chooses a Reply and always writes it as JSON, except for images,
     * then closes the exchange in every case.
     */
    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            val name = if (path.startsWith(PREFIX)) path.substring(PREFIX.length) else ""
            // Any name made of the allowed characters gets a PNG, whether or not the content file
            // mentions it; other names get 404.
            if (name.startsWith("images/") && ex.requestMethod == "GET") {
                val img = name.removePrefix("images/")
                if (img.matches(Regex("[A-Za-z0-9._-]+"))) send(ex, 200, "image/png", png(img))
                else json(ex, Reply(404, mapOf("message" to "No such image")))
                return
            }
            val reply = when {
                name == "appIntro" && ex.requestMethod == "GET" -> synchronized(lock) { route(name, Req(emptyMap(), emptyMap())) }
                // The body is read outside the lock, so a slow upload does not hold up other
                // requests.
                name in POSTS && ex.requestMethod == "POST" -> parse(ex).let { synchronized(lock) { route(name, it) } }
                name in POSTS || name == "appIntro" -> Reply(405, mapOf("message" to "Method not allowed"))
                else -> Reply(404, mapOf("message" to "Not found"))
            }
            json(ex, reply)
        } catch (e: Exception) {
            // An unexpected exception becomes a 500 whose message carries the exception text.
            json(ex, Reply(500, mapOf("message" to "Server error: $e")))
        } finally {
            ex.close()
        }
    }

    private fun route(path: String, f: Req): Reply {
        // A missing userId reads as "", which matches no user, so those paths answer 401.
        val u = if (path in OPEN) null
        else users.find { it.id == f["userId"] } ?: return Reply(401, mapOf("message" to "Your session has expired, please sign in again"))
        return when (path) {
            "appIntro" -> {
                val intro = content().intro
                ok("status" to "true", "date" to intro.date, "data" to intro.pages.map {
                    mapOf("title" to it.title, "content" to it.content, "image" to img(it.image))
                })
            }
            "userLogin" -> {
                val found = byEmail(f["email"])
                // An empty stored password is rejected, so an account made by socialLogin can
                // never sign in with a password, even an empty one.
                if (found == null || found.password.isEmpty() || found.password != f["password"]) fail("Invalid email or password")
                else ok("status" to "true", "message" to "Login successful", "data" to mapOf("memberId" to found.id, "name" to found.name))
            }
            "registerUser" -> register(f)
            "socialLogin" -> socialLogin(f)
            "forgotPassword" ->
                if (byEmail(f["email"]) == null) fail("No account is registered with this email")
                else ok("status" to "true", "message" to "A link to reset your password has been sent to ${f["email"].trim()}")
            else -> signedIn(path, u!!, f)
        }
    }

    private fun signedIn(path: String, u: User, f: Req): Reply {
        // Lazy, so paths such as updatePhone or userProfile never read the content file.
        val c by lazy { content() } // read only by the paths that need it
        return when (path) {
            "updatePhone" -> if (f["phoneNo"].isBlank()) fail("Phone number is required") else {
                u.phone = f["phoneNo"].trim()
                ok("status" to "true", "message" to "Phone number updated")
            }
            "notificationCount" -> ok(
                "count" to inbox[u.id].orEmpty().count { !it.read },
                "referralCode" to u.referralCode, "androidVersion" to c.androidVersion
            )
            "getNews" -> ok("status" to "true", "data" to c.news.map {
                mapOf("title" to it.title, "content" to it.content, "date" to it.date, "image" to img(it.image))
            })
            "allServices" -> ok("status" to "true", "data" to categories(c.services))
            "allServicesArabic" -> ok("status" to "true", "data" to categories(c.servicesArabic))
            "referContact" -> referContact(u, f, c)
            "getContacts" -> ok("status" to "true", "data" to mine(u).map { mapOf("contactId" to it.id, "name" to it.name) })
            "referralStatus" -> ok("status" to "true", "data" to mine(u).map {
                mapOf("status" to it.status, "name" to it.name, "date" to it.date, "phone" to it.phone,
                    "service" to serviceNames(it, c), "referalId" to it.id)
            })
            "pointHistory" -> {
                // Points come from the non-Arabic services only; a referral code not listed there
                // adds 0. Example: services A (10) and B (5) on an approved referral give 15, and
                // totalPoints sums that over all approved referrals.
                val points = c.services.flatMap { it.services }.associate { it.serviceCode to it.points }
                val approved = mine(u).filter { it.status == "Approved" }.map { it to it.services.sumOf { s -> points[s] ?: 0 } }
                ok("status" to "true", "totalPoints" to approved.sumOf { it.second }, "data" to approved.map { (r, p) ->
                    mapOf("service" to serviceNames(r, c), "points" to p.toString(), "approvedDate" to r.approvedDate.orEmpty(),
                        "name" to r.name, "company" to r.organisation, "referredDate" to r.date)
                })
            }
            "notifications" -> {
                val list = inbox[u.id].orEmpty()
                // The list is built before the entries are marked read, so a first call reports
                // "unread" and a second call "read" for the same entry.
                val data = list.asReversed().map {
                    mapOf("title" to it.title, "message" to it.message, "time" to it.time, "status" to if (it.read) "read" else "unread")
                }
                list.forEach { it.read = true }
                ok("status" to "true", "data" to data)
            }
            "about" -> ok("status" to "true", "data" to mapOf("about" to c.about["about"].orEmpty(), "image" to img(c.about["image"].orEmpty())))
            "contact" -> ok("status" to "true", "data" to listOf("address", "email", "phone").associateWith { c.contact[it].orEmpty() })
            "userProfile" -> ok("status" to "true", "data" to mapOf("name" to u.name, "email" to u.email, "phoneNo" to u.phone, "userId" to u.id))
            "updateProfile" -> when {
                // Name is checked before phone, so only the first missing field is reported.
                f["userName"].isBlank() -> fail("Name is required")
                f["phoneNo"].isBlank() -> fail("Phone number is required")
                else -> {
                    u.name = f["userName"].trim(); u.phone = f["phoneNo"].trim()
                    ok("status" to "true", "message" to "Profile updated successfully")
                }
            }
            "changePassword" -> when {
                // The checks run in order; a wrong current password is reported even when the new
                // ones are also bad.
                f["password"] != u.password -> fail("Current password is incorrect")
                f["newPassword"].length < 6 -> fail("New password must have at least 6 characters")
                f["newPassword"] != f["cPassword"] -> fail("Passwords do not match")
                else -> {
                    u.password = f["newPassword"]
                    ok("status" to "true", "message" to "Password changed successfully, please sign in again")
                }
            }
            else -> Reply(404, mapOf("message" to "Not found"))
        }
    }

    /**
     * Checks run in order and the first failure is answered; on success nothing is returned but a
     * message, so the client must then call userLogin.
     */
    private fun register(f: Req): Reply {
        val email = f["email"].trim()
        val ref = f["referralCode"].trim()
        return when {
            f["name"].isBlank() || email.isEmpty() || f["password"].isEmpty() -> fail("Name, email and password are required")
            !email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) -> fail("Invalid email")
            byEmail(email) != null -> fail("This email is already registered")
            f["password"] != f["cPassword"] -> fail("Passwords do not match")
            // Referral codes match without regard to case and are stored upper-cased in
            // referredBy; an empty code is allowed.
            ref.isNotEmpty() && users.none { it.referralCode.equals(ref, true) } -> fail("Invalid referral code")
            else -> {
                newUser(f["name"].trim(), email, f["phoneNo"].trim(), f["password"], ref.uppercase(), "normal", "")
                ok("status" to "true", "message" to "Registration successful, please sign in")
            }
        }
    }

    private fun socialLogin(f: Req): Reply {
        val email = f["email"].trim()
        if (email.isEmpty()) return fail("Email is required")
        // An existing email is reused whatever its loginType; a new account starts with no phone,
        // so the reply below asks for one until updatePhone sets it.
        val u = byEmail(email) ?: newUser(f["name"].trim(), email, "", "", "", f["loginType"].ifEmpty { "social" }, f["uniqueId"])
        // Both replies carry the user id, under "userid" rather than the "memberId" of userLogin.
        return if (u.phone.isBlank()) ok("status" to "false", "message" to "Please add your phone number to continue", "userid" to u.id, "username" to u.name)
        else ok("status" to "true", "message" to "Login successful", "userid" to u.id, "username" to u.name)
    }

    private fun referContact(u: User, f: Req, c: Content): Reply {
        // The codes are comma-separated, with blanks and empty pieces dropped; for example "A, ,B"
        // gives [A, B].
        val codes = f["services"].split(",").map { it.trim() }.filter { it.isNotEmpty() }
        val known = (c.services + c.servicesArabic).flatMap { it.services }.map { it.serviceCode }.toSet()
        return when {
            f["name"].isBlank() -> fail("Contact name is required")
            f["phoneNo"].isBlank() -> fail("Contact phone number is required")
            codes.isEmpty() -> fail("Please select a service")
            // A code counts as known if either service list has it; each unknown code is named in
            // the message.
            codes.any { it !in known } -> fail("Unknown service: ${codes.filter { it !in known }.joinToString(",")}")
            else -> {
                // The image comes from a file part named "addressimage" and is null when none was
                // sent.
                val r = Referral((nextReferral++).toString(), u.id, f["name"].trim(), f["phoneNo"].trim(), f["address"],
                    f["phoneHome"], f["organisation"], codes, f["notes"], f.files["addressimage"], "Pending Approval", today(), null)
                referrals += r
                notify(u.id, "Referral sent", "Your referral of ${r.name} has been received and is pending approval")
                ok("status" to "true", "message" to "Referral submitted successfully")
            }
        }
    }

    /**
     * Adds the user and a welcome notification; the referral code is unique among stored users.
     */
    private fun newUser(name: String, email: String, phone: String, password: String, referredBy: String, loginType: String, uniqueId: String): User {
        val letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        var code: String
        // Codes are "RL" followed by six characters drawn from a 32-character set that omits I, O,
        // 0 and 1; a clash draws again.
        do code = "RL" + (1..6).map { letters[random.nextInt(letters.length)] }.joinToString("")
        while (users.any { it.referralCode == code })
        val u = User((nextUser++).toString(), name, email, phone, password, code, referredBy, loginType, uniqueId)
        users += u
        notify(u.id, "Welcome", "Welcome, $name! Refer your contacts to earn points.")
        return u
    }

    private fun notify(userId: String, title: String, message: String) {
        // Local server time to the minute.
        val time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"))
        inbox.getOrPut(userId) { mutableListOf() } += Notification(title, message, time, false)
    }

    private fun byEmail(email: String) = users.find { it.email.equals(email.trim(), ignoreCase = true) }
    private fun mine(u: User) = referrals.filter { it.userId == u.id }
    private fun today() = LocalDate.now().toString()
    /**
     * A LinkedHashMap keeps the JSON keys in the order given.
     */
    private fun ok(vararg pairs: Pair<String, Any>) = Reply(200, linkedMapOf(*pairs))
    /**
     * Failures are still HTTP 200; the client must look at status "false" and the message.
     */
    private fun fail(message: String) = ok("status" to "false", "message" to message)

    private fun serviceNames(r: Referral, c: Content): String {
        val names = c.services.flatMap { it.services }.associate { it.serviceCode to it.service }
        // A code missing from the non-Arabic list is shown as the code itself.
        return r.services.joinToString(",") { names[it] ?: it }
    }

    private fun categories(list: List<Category>) = list.map { cat ->
        mapOf("category" to cat.category, "services" to cat.services.map {
            // Points are sent as strings.
            mapOf("serviceCode" to it.serviceCode, "service" to it.service, "points" to it.points.toString())
        })
    }

    /**
     * The file is read on every call, so edits to it show on the next request; a missing file
     * raises an error that handle turns into a 500.
     */
    private fun content(): Content = contentFile.reader(Charsets.UTF_8).use { gson.fromJson(it, Content::class.java) }
    /**
     * Empty names stay empty, names starting with "http" are passed through, and others become
     * URLs on this server.
     */
    private fun img(name: String) = if (name.isEmpty() || name.startsWith("http")) name else "${base}images/$name"

    private fun png(name: String): ByteArray = synchronized(lock) {
        images.getOrPut(name) {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            val g = image.createGraphics()
            // The name's hash, masked to its low 24 bits, gives the RGB colour, so one name always
            // gets the same colour.
            g.color = Color(name.hashCode() and 0xFFFFFF)
            g.fillRect(0, 0, 64, 64)
            g.dispose()
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }

    // Form bodies (URL-encoded UTF-8) and multipart/form-data, text parts as fields, file parts as bytes.
    private fun parse(ex: HttpExchange): Req {
        val body = ex.requestBody.readBytes()
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        // Multipart bodies go to multipart; anything else is parsed as URL-encoded, whatever the
        // type says.
        if (type.startsWith("multipart/", ignoreCase = true)) return multipart(body, type)
        fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
        // A pair without "=" becomes a field with an empty value; for "a=1&b" the fields are a="1"
        // and b="". A repeated key keeps its last value.
        val fields = String(body, Charsets.UTF_8).split("&").filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) dec(it) to "" else dec(it.substring(0, i)) to dec(it.substring(i + 1))
        }
        return Req(fields, emptyMap())
    }

    private fun multipart(body: ByteArray, type: String): Req {
        val fields = LinkedHashMap<String, String>()
        val files = LinkedHashMap<String, ByteArray>()
        // Without a boundary in the header the request carries no fields at all.
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: return Req(fields, files)
        val s = String(body, Charsets.ISO_8859_1) // one char per byte, so indices are byte offsets
        val delim = "--$boundary"
        var pos = s.indexOf(delim)
        // The loop stops at the closing delimiter, which is the boundary followed by "--".
        while (pos >= 0 && !s.startsWith("--", pos + delim.length)) {
            // The part's headers start on the line after the delimiter.
            val start = s.indexOf("\r\n", pos) + 2
            val end = s.indexOf("\r\n$delim", start)
            val headEnd = s.indexOf("\r\n\r\n", start)
            // A part with no following delimiter or no blank line ending its headers stops the
            // parse; the parts read so far are kept.
            if (end < 0 || headEnd < 0 || headEnd > end) break
            val disposition = s.substring(start, headEnd).split("\r\n")
                .firstOrNull { it.startsWith("content-disposition", ignoreCase = true) }.orEmpty()
            val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
            // The data starts after the blank line (+4 skips its CRLFCRLF) and ends before the
            // CRLF that precedes the next delimiter.
            val data = body.copyOfRange(headEnd + 4, end)
            if (name != null) {
                // A part whose disposition has a filename is kept as bytes; any other part is
                // decoded as UTF-8 text.
                if (disposition.contains("filename=")) files[name] = data else fields[name] = String(data, Charsets.UTF_8)
            }
            // Skipping the CRLF lands on the next delimiter.
            pos = end + 2
        }
        return Req(fields, files)
    }

    private fun json(ex: HttpExchange, r: Reply) = send(ex, r.code, "application/json; charset=utf-8", gson.toJson(r.body).toByteArray(Charsets.UTF_8))

    private fun send(ex: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        // The exact length is sent up front, so the body must be written in full.
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
