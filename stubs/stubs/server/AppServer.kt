// Stand-in for the app's server: the two endpoints that the screens call through UserService
// (POST user/reset-password) and SupportService (POST support/report). It keeps its own data in
// memory: seeded accounts (e-mail, token), the password resets it has sent and the reports it has
// stored. Replies are JSON {"data": {...}} or {"error": "<name>"}, with the error names that the
// app's network.api.model.Error lists. It listens on this machine (loopback) only.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class AppServer(private val port: Int) {

    class Account(val email: String, val token: String)

    /** A stored report, filed under the e-mail of the account that sent it. */
    class Report(
        val email: String,
        val subject: String,
        val message: String,
        val app: String,
        val version: String,
        val build: String
    )

    val accounts = listOf(
        Account("driver@example.com", "token-driver-1"),
        Account("office@example.com", "token-office-2")
    )

    /** The paths of all requests received, in order. */
    val received: MutableList<String> = CopyOnWriteArrayList()

    /** The e-mail addresses a password reset was sent to, in order. */
    val resetsSent: MutableList<String> = CopyOnWriteArrayList()

    val reports: MutableList<Report> = CopyOnWriteArrayList()

    private val gson = Gson()
    private var server: HttpServer? = null

    fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0).apply {
            createContext("/user/reset-password") { answer(it, ::resetPassword) }
            createContext("/support/report") { answer(it, ::report) }
            start()
        }
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Sends a reset to the account with this e-mail (any letter case); no such account is invalid data. */
    private fun resetPassword(request: JsonObject): JsonObject {
        val email = request.text("email")
        val account = accounts.find { it.email.equals(email, ignoreCase = true) }
            ?: return error("invalid_data")
        resetsSent.add(account.email)
        return data(JsonObject())
    }

    /** Stores the report of the account with this token; an unknown token is an auth error. */
    private fun report(request: JsonObject): JsonObject {
        val account = accounts.find { it.token == request.text("token") } ?: return error("auth_error")
        reports.add(
            Report(
                account.email, request.text("subject"), request.text("message"),
                request.text("app"), request.text("version"), request.text("build")
            )
        )
        return data(JsonObject().apply { addProperty("id", reports.size) })
    }

    private fun answer(exchange: HttpExchange, handle: (JsonObject) -> JsonObject) {
        received.add(exchange.requestURI.path)
        val request = gson.fromJson(exchange.requestBody.reader().readText(), JsonObject::class.java)
        val reply = gson.toJson(handle(request)).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, reply.size.toLong())
        exchange.responseBody.use { it.write(reply) }
    }

    private fun JsonObject.text(name: String): String =
        get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

    private fun data(data: JsonObject) = JsonObject().apply { add("data", data) }

    private fun error(name: String) = JsonObject().apply { addProperty("error", name) }

    companion object {
        /** Runs the server by hand: AppServer [port], by default on the port of R.string.server_url. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = AppServer(args.firstOrNull()?.toInt() ?: 18080)
            server.start()
            println("Stand-in server on http://127.0.0.1:${server.port}/ with accounts:")
            server.accounts.forEach { println("  ${it.email}  token ${it.token}") }
        }
    }
}
