/**
 * Stand-in for the course site server, used by the tests and the start example. It answers the
 * app's calls (version check, sign-in, password reset, catalogue, curriculum, completion, files and
 * module pages) from the data file stubs/site/data/site.json and the files in stubs/site/files.
 */
@file:Suppress("UNCHECKED_CAST")

package coursesite

import com.squareup.moshi.Moshi
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.security.SecureRandom
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

private typealias Obj = Map<String, Any?>

private fun Obj.str(key: String) = this[key] as String? ?: ""
private fun Obj.int(key: String) = (this[key] as Number?)?.toInt() ?: 0
private fun Obj.obj(key: String) = this[key] as Obj? ?: emptyMap()
private fun Obj.list(key: String) = this[key] as List<Obj>? ?: emptyList()

class CourseSite(dataFile: File = File("stubs/site/data/site.json")) {
    private val jsonAdapter = Moshi.Builder().build().adapter(Any::class.java)
    private val data = jsonAdapter.fromJson(dataFile.readText()) as Obj
    private val filesDir = File(dataFile.absoluteFile.parentFile.parentFile, "files")
    private val site = data.obj("site")
    private val categories = data.list("categories")
    private val courses = data.list("courses")
    private val users = data.list("users").map(::User)
    private val tokens = mutableMapOf<String, User>()
    private val sessions = mutableMapOf<String, User>()
    private val random = SecureRandom()
    private val server = MockWebServer()

    @Volatile var version: String? = data.obj("settings").str("version")
    @Volatile var forceUpdate: Boolean = data.obj("settings")["forceUpdate"] == true
    @Volatile var message: String = data.obj("settings").str("message")
    @Volatile var available: Boolean = true

    /** The OTPs the site has e-mailed, by address. */
    val mailed = mutableMapOf<String, String>()

    val url: String get() = "http://127.0.0.1:${server.port}"

    private class User(m: Obj) {
        val id = m.int("id")
        val username = m.str("username")
        val email = m.str("email")
        val fullname = m.str("fullname")
        var password = m.str("password")
        val enrolled = m["enrolled"].let { it as List<Number>? ?: emptyList() }.map { it.toInt() }.toSet()
        val completed = m["completed"].let { it as List<Number>? ?: emptyList() }.map { it.toInt() }.toMutableSet()
        var otp: String? = null
    }

    fun start(): CourseSite = apply {
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@CourseSite) {
                runCatching { answer(request) }.getOrElse { json(mapOf("error" to it.toString()), 500) }
            }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    fun shutdown() = server.shutdown()

    private fun answer(request: RecordedRequest): MockResponse {
        val u = request.requestUrl
        val path = u.encodedPath().trimStart('/')
        return when {
            !available -> page("Maintenance", "<p>The site is down for maintenance.</p>").setResponseCode(503)
            path == "check_app_version.php" ->
                json(mapOf("version" to version, "update" to if (forceUpdate) "1" else "0", "message" to message))
            // Issues a token from username and password alone, whereas Moodle's login/token.php
            // also requires a service parameter and answers with an error without it.
            path == "login/token.php" -> form(request.body.readUtf8()).let { token(it["username"], it["password"]) }
            path == "signup_webservice/forget_password.php" -> forgotPassword(request.body.readUtf8())
            path == "webservice/rest/server.php" -> rest(u)
            path == "activity_completion_from_app.php" -> completion(u)
            path == "pluginfile.php" -> file(u)
            path == "login/index.php" && request.method == "POST" -> webLogin(form(request.body.readUtf8()))
            path == "login/index.php" -> page("Log in", LOGIN_FORM)
            path.matches(Regex("mod/\\w+/view\\.php")) -> modulePage(u, request.getHeader("Cookie"))
            else -> json(mapOf("error" to "Not found", "path" to "/$path"), 404)
        }
    }

    private fun findUser(name: String?) = users.find { it.username == name?.trim()?.lowercase() }

    private fun token(username: String?, password: String?): MockResponse {
        val user = findUser(username)?.takeIf { it.password == password }
            ?: return json(mapOf("error" to "Invalid login, please try again", "errorcode" to "invalidlogin"))
        // Each successful sign-in adds a new token here, while Moodle hands back the user's
        // existing valid token for the service.
        val token = randomHex(16).also { tokens[it] = user }
        return json(mapOf("token" to token, "fullname" to user.fullname, "mdl_id" to user.id.toString()))
    }

    private fun forgotPassword(body: String): MockResponse {
        val request = runCatching { jsonAdapter.fromJson(body) as Obj }.getOrNull() ?: emptyMap()
        val who = request.str("email").trim()
        val user = users.find { who.isNotEmpty() && (it.email.equals(who, true) || it.username == who.lowercase()) }
        val unknown = json(mapOf("user" to mapOf("exist" to 0)))
        return when (request.str("ws_end_point")) {
            "forget_password_generate_email_otp" -> if (user == null) unknown else {
                "%06d".format(random.nextInt(1_000_000)).also { user.otp = it; mailed[user.email] = it }
                val insert = mapOf(
                    "creation_time" to (System.currentTimeMillis() / 1000).toString(),
                    "email" to user.email, "userid" to user.id.toString(),
                )
                json(mapOf("insert" to insert, "user" to mapOf("exist" to 1)))
            }
            "forget_password_update_email_otp" -> {
                val newPassword = request.str("new_password")
                if (user?.otp == null || user.otp != request.str("otp") || newPassword.isEmpty()) unknown else {
                    user.password = newPassword
                    user.otp = null
                    json(mapOf("user" to mapOf("exist" to 1)))
                }
            }
            else -> unknown
        }
    }

    private fun rest(u: HttpUrl): MockResponse {
        val token = u.queryParameter("wstoken")
        val user = token?.let(tokens::get) ?: return json(
            mapOf("exception" to "moodle_exception", "errorcode" to "invalidtoken", "message" to "Invalid token - token not found")
        )
        // Replies here are always JSON, whereas Moodle's REST server answers in XML unless
        // moodlewsrestformat=json is passed.
        return when (u.queryParameter("wsfunction")) {
            "bodhiappws_get_courses" -> json(catalogue(user))
            "bodhiappws_get_all_courses" -> json(courses.map { courseItem(it, user) })
            "bodhiappws_get_curriculum" -> json(curriculum(u.queryParameter("courseid")?.toIntOrNull(), user, token))
            else -> json(mapOf(
                "exception" to "dml_missing_record_exception", "errorcode" to "invalidrecord",
                "message" to "Can't find data record in database table external_functions.",
            ))
        }
    }

    private fun courseItem(course: Obj, user: User) = mapOf(
        "id" to course.int("id"),
        "shortname" to course.str("shortname"),
        "fullname" to course.str("fullname"),
        "summary" to course.str("summary"),
        "courseimage" to "$url/pluginfile.php?file=${course.str("image")}",
        "status" to if (course.int("id") in user.enrolled) 1 else 0,
    )

    private fun catalogue(user: User): List<Obj> {
        val front = mapOf(
            "categoryid" to 0, "categoryname" to "", "courseimage" to "", "fullname" to site.str("fullname"),
            "id" to site.int("id"), "self" to 1, "shortname" to site.str("shortname"), "status" to 0,
            "summary" to site.str("summary"), "summaryvideo" to "",
        )
        return listOf(mapOf("course" to listOf(front))) + categories.mapNotNull { category ->
            courses.filter { it.int("category") == category.int("id") }.ifEmpty { null }?.let { inCategory ->
                mapOf("course" to inCategory.map {
                    courseItem(it, user) + mapOf(
                        "categoryid" to category.int("id"), "categoryname" to category.str("name"),
                        "self" to 0, "summaryvideo" to it.str("summaryvideo"),
                    )
                })
            }
        }
    }

    private fun curriculum(courseId: Int?, user: User, token: String): List<Obj> {
        val course = courses.find { it.int("id") == courseId } ?: return emptyList()
        return course.list("sections").mapIndexed { index, section ->
            mapOf(
                "datetime" to course.str("updated"), "id" to section.int("id"), "indexid" to index,
                "modules" to section.list("modules").mapIndexed { i, m -> module(m, i + 1, user, token) },
                "name" to section.str("name"), "pid" to course.int("id").toString(),
                "summary" to section.str("summary"), "visible" to 1,
            )
        }
    }

    private fun module(m: Obj, position: Int, user: User, token: String): Obj {
        val done = m.int("id") in user.completed
        val restriction = m.str("availableinfo")
        return mapOf(
            "available" to if (restriction.isEmpty()) 0 else 1,
            "availableinfo" to restriction,
            "completionimage" to "$url/pluginfile.php?file=${if (done) "completed" else "notcompleted"}.png&token=$token",
            "completioninfo" to if (done) "Completed" else "Not completed",
            "contenttype" to m.int("type"),
            "fileurl_log" to onSite(m.str("fileurl_log")),
            "id" to m.int("id"),
            "name" to m.str("name"),
            "ques_count" to m.str("ques_count").ifEmpty { "0" },
            "subindexid" to position,
            "timelimit" to m.int("timelimit"),
            "url" to onSite(m.str("url")),
            "visible" to "1",
        )
    }

    private fun modules() = courses.flatMap { it.list("sections") }.flatMap { it.list("modules") }

    private fun completion(u: HttpUrl): MockResponse {
        val user = users.find { it.id.toString() == u.queryParameter("user_id") }
        val moduleId = u.queryParameter("topic_id")?.toIntOrNull()
        if (user == null || modules().none { it.int("id") == moduleId }) {
            return json(mapOf("status" to false, "message" to "Unknown user or activity"))
        }
        user.completed += moduleId!!
        return json(mapOf("status" to true))
    }

    private fun file(u: HttpUrl): MockResponse {
        // Any token this site has issued opens any file, while Moodle checks the file's context
        // and the user's access before serving it.
        if (listOf("token", "wstoken").none { key -> u.queryParameterValues(key).any { it in tokens } }) {
            return json(mapOf("error" to "Access to this file requires a valid token"), 403)
        }
        val name = u.queryParameter("file").orEmpty()
        val file = File(filesDir, name)
        if (name.isEmpty() || name != file.name || !file.isFile) return json(mapOf("error" to "File not found"), 404)
        val type = mapOf("png" to "image/png", "pdf" to "application/pdf", "mp4" to "video/mp4")[file.extension]
        return MockResponse().setHeader("Content-Type", type ?: "application/octet-stream")
            .setBody(Buffer().write(file.readBytes()))
    }

    private fun webLogin(fields: Map<String, String>): MockResponse {
        val user = findUser(fields["username"])?.takeIf { it.password == fields["password"] }
            ?: return page("Log in", "<p>Invalid login, please try again</p>$LOGIN_FORM")
        val session = randomHex(16).also { sessions[it] = user }
        return page("Dashboard", "<p>You are logged in as ${user.fullname}.</p>")
            .addHeader("Set-Cookie", "MoodleSession=$session; Path=/; HttpOnly")
    }

    private fun modulePage(u: HttpUrl, cookies: String?): MockResponse {
        val session = cookies.orEmpty().split(';').map { it.trim() }
            .firstOrNull { it.startsWith("MoodleSession=") }?.substringAfter('=')
        val user = session?.let(sessions::get)
            ?: return MockResponse().setResponseCode(302).setHeader("Location", "$url/login/index.php")
        val id = u.queryParameter("id")?.toIntOrNull()
        val module = modules().find { it.int("id") == id && HttpUrl.parse(onSite(it.str("url")))?.encodedPath() == u.encodedPath() }
            ?: return page("Not found", "<p>Activity not found.</p>").setResponseCode(404)
        return page(module.str("name"), "<h1>${module.str("name")}</h1><p>Signed in as ${user.fullname}.</p>")
    }

    private fun onSite(text: String) = text.replace("{site}", url)

    private fun randomHex(bytes: Int) = ByteArray(bytes).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun form(body: String) = body.split('&').filter { '=' in it }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun json(body: Any, code: Int = 200) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json; charset=utf-8").setBody(jsonAdapter.toJson(body))

    private fun page(title: String, body: String) = MockResponse()
        .setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<!DOCTYPE html><html><head><title>$title</title></head><body>$body</body></html>")

    private companion object {
        const val LOGIN_FORM = "<form method=\"post\" action=\"/login/index.php\">" +
            "<input name=\"username\"><input name=\"password\" type=\"password\"><button>Log in</button></form>"
    }
}
