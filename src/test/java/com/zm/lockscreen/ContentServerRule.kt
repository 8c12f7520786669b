/*
 * A JUnit rule that runs the content server as a separate java process on a free local port before
 * each test and stops it afterwards, giving each run a fresh copy of the fixture data.
 */
package com.zm.lockscreen

import org.junit.rules.ExternalResource
import java.net.ServerSocket
import java.net.Socket

/** Runs `stubs/servers/Servers.java content` on 127.0.0.1 and points LockScreenApi at it. */
class ContentServerRule : ExternalResource() {
    private var process: Process? = null
    var url = ""

    override fun before() {
        val port = ServerSocket(0).use { it.localPort }
        url = "http://127.0.0.1:$port"
        System.setProperty("content.server.url", url)
        val dir = java.io.File("target/content-data")
        dir.deleteRecursively()
        java.io.File("stubs/servers/content-data").copyRecursively(dir)
        process = ProcessBuilder("java", "stubs/servers/Servers.java", "content", "$port",
            "target/content-data").inheritIO().start()
        repeat(300) {
            // Tries a throwaway connection every 100 ms, up to 300 times or about 30 seconds, and
            // returns as soon as one succeeds.
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("content server did not start")
    }

    override fun after() {
        process?.destroy()
        process?.waitFor()
    }
}
