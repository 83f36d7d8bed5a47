package brinoria.samayalkurippu

import org.junit.rules.ExternalResource
import samayal.server.StubServer

/** Starts the app's server stand-in on a free port and points the app at it (samayal.server). */
class ServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer.start(0)
        System.setProperty("samayal.server", server.base())
    }

    override fun after() {
        System.clearProperty("samayal.server")
        server.stop()
    }
}

/** Waits up to ten seconds for a background thread's work to show. */
fun waitUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out")
        Thread.sleep(20)
    }
}
