/*
 * Helpers shared by the Robolectric tests. One starts an AppServer on the port of the server_url
 * resource, so Retrofit's requests reach it; server_url must name an explicit port, since URI.port
 * is -1 without one. The JUnit rule starts and stops a server around each test. waitOnMainLooper
 * pumps the main looper until a condition holds.
 */
package com.lanmenia.app

import android.os.Looper
import com.lanmenia.app.app.App
import gr.onlinegps.R
import java.net.URI
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.server.AppServer

/** Starts the stand-in server on the port of the app's setting R.string.server_url. */
fun startStandInServer(): AppServer =
    AppServer(URI(App.instance.getString(R.string.server_url)).port).apply { start() }

/** The stand-in server around each test of a class: `@get:Rule val standIn = StandInServerRule()`. */
class StandInServerRule : ExternalResource() {
    /**
     * Set in before, so it is only usable inside a test, not in field initializers.
     */
    lateinit var server: AppServer

    override fun before() {
        server = startStandInServer()
    }

    override fun after() {
        server.stop()
    }
}

/** Runs the main looper until [done] holds: use cases answer there from another thread. */
fun waitOnMainLooper(done: () -> Boolean) {
    // Ten-second limit; when it passes, check throws IllegalStateException with the message below.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "no answer within 10 s" }
        // The short sleep gives the pool thread time to reach the server before the looper is
        // idled again.
        Thread.sleep(10)
        // Runs everything posted to the main looper so far, including callbacks that
        // MainThreadCallback posted.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
