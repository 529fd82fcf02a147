// Stand-in for the app's servers (not served): the IIS host (ashx/asmx), backend2 and the notify host
// answered by ONE local HTTP server (the JDK's HttpServer on the loopback address); the paths tell the
// hosts apart. It answers from its own data (StandInData, Market) and from what earlier requests stored
// (members, tokens, groups, monitors, notifications, community posts).
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.TreeMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** A request refused for its member identity: unknown, revoked or expired token. */
class Refused(message: String) : Exception(message)

/** A malformed request: missing or unreadable parameters, or an unknown action or path. */
class Bad(message: String) : Exception(message)

/** A handler's answer that is not JSON-encoded again (raw text). */
class Raw(val text: String)

/** One request: its path, parameters from query, form, JSON or multipart body (names ignore case). */
class Call(val method: String, val path: String, val headers: Map<String, String>) {
    val params = TreeMap<String, MutableList<String>>(String.CASE_INSENSITIVE_ORDER)
    var json: JsonObject? = null
    val files = HashMap<String, Int>()
    /** The path segments after a prefix route, e.g. a quota key or channel list. */
    var rest: List<String> = emptyList()

    fun add(name: String, value: String) = params.getOrPut(name) { ArrayList() }.add(value)
    fun p(name: String): String? = params[name]?.firstOrNull()
    fun list(name: String): List<String> = params[name] ?: emptyList()
    fun need(name: String): String = p(name)?.takeIf { it.isNotEmpty() } ?: throw Bad("missing $name")
    fun int(name: String): Int = need(name).toIntOrNull() ?: throw Bad("$name is not a number")
    fun long(name: String): Long = need(name).toLongOrNull() ?: throw Bad("$name is not a number")
    fun intOr(name: String, default: Int): Int = p(name)?.toIntOrNull() ?: default
    fun flag(name: String): Boolean = p(name).equals("true", true) || p(name) == "1"
    /** A comma-joined list parameter. */
    fun csv(name: String): List<String> = p(name)?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()
}

class StandInServer {
    private var server: HttpServer? = null
    private var pool: ExecutorService? = null
    var baseUrl: String = ""
        private set

    val members = Members()
    private val routes = HashMap<String, (Call) -> Any?>()

    init {
        Accounts(members).register(routes)
        Groups(members).register(routes)
        Quotes(members).register(routes)
        Monitors(members).register(routes)
        Community(members).register(routes)
    }

    /** Starts listening on the loopback address ([port] 0 picks a free one); gives the base URL. */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        pool = Executors.newCachedThreadPool { Thread(it, "stand-in-server").apply { isDaemon = true } }
        http.executor = pool
        http.start()
        server = http
        baseUrl = "http://${InetAddress.getLoopbackAddress().hostAddress}:${http.address.port}/"
        return baseUrl
    }

    /** The verify code last "sent" to [phone] (country code, '-', number without its leading 0): no SMS goes out. */
    fun verifyCodeOf(phone: String): String? = synchronized(members) { members.verifyCodeOf(phone) }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body) = try {
            val call = read(exchange)
            val handler = find(call) ?: throw Bad("no such service: ${call.path}")
            200 to encode(synchronized(members) { handler(call) })
        } catch (e: Refused) {
            200 to encode(error(101, e.message ?: "auth failed"))
        } catch (e: Bad) {
            400 to encode(error(400, e.message ?: "bad request"))
        } catch (e: Exception) {
            500 to encode(error(500, e.toString()))
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** An exact path, a path with its `action`, or the longest prefix route (a key ending in a star). */
    private fun find(call: Call): ((Call) -> Any?)? {
        val action = (call.p("action"))?.lowercase()
        routes["${call.path}#$action"]?.let { return it }
        routes[call.path]?.let { return it }
        if (action != null && routes.keys.any { it.startsWith(call.path + "#") }) throw Bad("unknown action $action")
        val prefix = routes.keys.filter { it.endsWith("/*") && call.path.startsWith(it.dropLast(1)) }.maxByOrNull { it.length }
            ?: return null
        call.rest = call.path.removePrefix(prefix.dropLast(1)).split('/').filter { it.isNotEmpty() }
        return routes[prefix]
    }

    private fun read(exchange: HttpExchange): Call {
        val path = exchange.requestURI.rawPath.replace(Regex("/+"), "/").trim('/').lowercase()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to (it.value.firstOrNull() ?: "") }
        val call = Call(exchange.requestMethod, path, headers)
        exchange.requestURI.rawQuery?.let { form(call, it) }
        val bytes = exchange.requestBody.readBytes()
        val type = headers["content-type"] ?: ""
        val text = String(bytes, Charsets.UTF_8).trim()
        when {
            type.startsWith("multipart/") -> multipart(call, bytes, type)
            text.startsWith("{") -> {
                val json = try { JsonParser.parseString(text).asJsonObject } catch (e: Exception) { throw Bad("unreadable JSON") }
                call.json = json
                json.entrySet().forEach { (k, v) -> if (v.isJsonPrimitive) call.add(k, v.asString) }
            }
            text.isNotEmpty() -> form(call, text)
        }
        return call
    }

    private fun form(call: Call, text: String) = text.split('&').filter { it.isNotEmpty() }.forEach {
        val name = URLDecoder.decode(it.substringBefore('='), "UTF-8")
        call.add(name, URLDecoder.decode(it.substringAfter('=', ""), "UTF-8"))
    }

    private fun multipart(call: Call, bytes: ByteArray, type: String) {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"')
        String(bytes, Charsets.ISO_8859_1).split(boundary).forEach { part ->
            val headEnd = part.indexOf("\r\n\r\n")
            if (headEnd < 0) return@forEach
            val head = part.substring(0, headEnd)
            val content = part.substring(headEnd + 4).removeSuffix("\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            if (head.contains("filename=")) call.files[name] = content.length
            else call.add(name, String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8))
        }
    }

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        fun encode(answer: Any?): String = when (answer) {
            is Raw -> answer.text
            null -> "{}"
            else -> gson.toJson(answer)
        }

        /** The error shape every host's code reads: `Error{Code, Message}` and `ResponseCode`/`ResponseMsg`. */
        fun error(code: Int, message: String) = mapOf(
            "Error" to mapOf("Code" to code, "Message" to message),
            "ResponseCode" to code, "ResponseMsg" to message, "IsSuccess" to false
        )
    }
}
