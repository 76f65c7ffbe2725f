/*
 * A local HTTP server for the cache tests. Each request path is logged before the file lookup; a
 * known path gets 200 with its bytes, any other path 404 without a body. url builds addresses on
 * the port chosen at start, and close stops the server at once. wav supplies a small valid audio
 * body.
 */
package app.cache

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections

/** Serves the given files on 127.0.0.1 and records each request path and User-Agent. */
class TestHttpServer(private val files: Map<String, ByteArray>) : AutoCloseable {
    /**
     * Synchronized because the server thread appends while the test thread reads.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    @Volatile var userAgent: String? = null
    /**
     * Port 0 lets the system pick a free port; url reads it back.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            userAgent = exchange.requestHeaders.getFirst("User-Agent")
            val body = files[exchange.requestURI.path]
            if (body == null) {
                // A length of -1 sends no body.
                exchange.sendResponseHeaders(404, -1)
            } else {
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.write(body)
            }
            exchange.close()
        }
        start()
    }

    fun url(path: String) = "http://127.0.0.1:${server.address.port}$path"

    override fun close() = server.stop(0)

    companion object {
        /** A 0.1 s mono 16-bit 8 kHz PCM WAV file of silence. */
        fun wav(): ByteArray {
            // 0.1 s of 8000 samples per second at 2 bytes each is 1600 bytes after the 44-byte
            // header; the RIFF size is 36 + 1600, the byte rate 16000.
            val data = 1600
            return ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
                .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
                .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(data).array()
        }
    }
}
