/*
 * JUnit rule that gives each test a fresh copy of the server's data and starts the server as a
 * separate java process on a free port. It waits until the port accepts connections. serve()
 * rewrites update.json to choose what the server offers, and after() stops the process and waits
 * for it to exit.
 */
package app.update

import org.junit.rules.ExternalResource
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** Runs `stubs/servers/Servers.java update` on 127.0.0.1 with its own data and points the update URL at it. */
class UpdateServerRule : ExternalResource() {
    private var process: Process? = null
    val dir = File("target/update-data-test")

    /** The newest version the server knows, with its policy. */
    fun serve(policy: Int, versionCode: Int = 1600) {
        File(dir, "update.json").writeText("""{"apps":[{"packageName":"com.tallalix.lockscreen.levect",
            "versionCode":$versionCode,"title":"16.0.0","content":"news","policy":$policy,
            "apk":"files/levect-1600.apk","timeInterval":24}]}""")
    }

    override fun before() {
        dir.deleteRecursively()
        File("stubs/servers/update-data").copyRecursively(dir)
        // Binds port 0 to get a free port number, then closes the socket so the server process can
        // bind it.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("update.server.url", "http://127.0.0.1:$port/update")
        process = ProcessBuilder("java", "stubs/servers/Servers.java", "update", "$port", dir.path).inheritIO().start()
        // Tries to connect every 100 ms, for up to 300 tries (30 s), before failing.
        repeat(300) {
            if (runCatching { Socket("127.0.0.1", port).close() }.isSuccess) return
            Thread.sleep(100)
        }
        error("update server did not start")
    }

    override fun after() {
        process?.destroy()
        process?.waitFor()
    }
}
