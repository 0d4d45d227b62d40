// Stands in for every server the app calls: one HTTPS server on 127.0.0.1:443 (stubs/hosts maps all
// their names there) with a certificate for those names, dispatching by host to BraveroStub,
// DrararenStub and AppBackendStub, whose state tests and the start command seed through this object.
package stubs.server

import java.io.File
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger
import javax.net.ssl.HttpsURLConnection
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object StubServers {
    const val PORT = 443
    const val BRAVERO_API_HOST = "doodapi.co"
    const val BRAVERO_SITE_HOST = "bravero.com"

    /** Every host name served (the same names as stubs/hosts). */
    val HOSTS: List<String> = listOf(BRAVERO_API_HOST, BRAVERO_SITE_HOST) +
        DrararenStub.API_HOSTS + DrararenStub.PAGE_HOSTS + AppBackendStub.HOSTS

    private const val CA_PROPERTY = "stubs.server.ca"
    private const val TRUST_STORE_PROPERTY = "stubs.server.truststore"
    private const val RUNNING_PROPERTY = "stubs.server.running"
    private const val TRUST_STORE_PASSWORD = "stubs-pass"

    val bravero = BraveroStub { titleOfLink(it) }
    val drararen = DrararenStub { titleOfLink(it) }
    val backend = AppBackendStub(listOf(BRAVERO_SITE_HOST) + DrararenStub.PAGE_HOSTS)

    private val downHosts = ConcurrentHashMap.newKeySet<String>()

    @Volatile private var server: MockWebServer? = null

    /**
     * Starts the server once per JVM and returns this object. The CA's file is named in a system property, so
     * a second class loader (another Robolectric sandbox) starting it again takes the port over with
     * the same CA and trust store; that copy starts with empty state.
     */
    @JvmStatic
    @Synchronized
    fun start(): StubServers {
        if (server != null) return this
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING
        val ca = System.getProperty(CA_PROPERTY)?.let { HeldCertificate.decode(File(it).readText()) } ?: HeldCertificate.Builder()
            .certificateAuthority(0)
            .commonName("Stub servers CA")
            .build()
            .also { ca ->
                val pem = File.createTempFile("stubs-ca", ".pem").apply { deleteOnExit(); writeText(ca.certificatePem() + ca.privateKeyPkcs8Pem()) }
                System.setProperty(CA_PROPERTY, pem.absolutePath)
            }
        val serverCertificate = HeldCertificate.Builder()
            .commonName(HOSTS.first())
            .apply { (HOSTS + "localhost").forEach { addSubjectAlternativeName(it) } }
            .signedBy(ca)
            .build()
        val serverCertificates = HandshakeCertificates.Builder().heldCertificate(serverCertificate, ca.certificate).build()

        trustCa(ca)

        // A server started by another class loader: shut it down and take its port.
        (System.getProperties()[RUNNING_PROPERTY] as? AutoCloseable)?.close()

        val webServer = MockWebServer()
        // HTTP/1.1 only: HTTP/2 would share one connection between all the hosts, so a host marked
        // down (its connection dropped) would take the others' requests with it.
        webServer.protocols = listOf(Protocol.HTTP_1_1)
        webServer.useHttps(serverCertificates.sslSocketFactory(), false)
        webServer.dispatcher = HostDispatcher()
        // The address the hosts file gives the served names (127.0.0.1 in stubs/hosts).
        webServer.start(java.net.InetAddress.getByName(BRAVERO_API_HOST), PORT)
        server = webServer
        System.getProperties()[RUNNING_PROPERTY] = AutoCloseable { stop() }
        return this
    }

    /** Stops the server (start() starts it again); the state is kept. */
    @JvmStatic
    @Synchronized
    fun stop() {
        server?.shutdown()
        server = null
    }

    /** Whether [host] is down: its connections are dropped without an answer, as a dead server. */
    @JvmStatic
    fun setHostDown(host: String, down: Boolean = true) {
        if (down) downHosts.add(host) else downHosts.remove(host)
    }

    /** Forgets all accounts, files, pages, tokens, settings and down hosts. */
    @JvmStatic
    fun reset() {
        bravero.clear()
        drararen.clear()
        backend.clear()
        downHosts.clear()
    }

    /** The PKCS12 trust store holding the CA, named in the javax.net.ssl trust-store properties read by OkHttp and HttpsURLConnection. */
    private fun trustCa(ca: HeldCertificate) {
        val path = System.getProperty(TRUST_STORE_PROPERTY) ?: File.createTempFile("stubs-ca", ".p12").apply {
            deleteOnExit()
            val store = KeyStore.getInstance("PKCS12")
            store.load(null, null)
            store.setCertificateEntry("stubs-ca", ca.certificate)
            outputStream().use { store.store(it, TRUST_STORE_PASSWORD.toCharArray()) }
        }.absolutePath.also { System.setProperty(TRUST_STORE_PROPERTY, it) }
        System.setProperty("javax.net.ssl.trustStore", path)
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        // HttpsURLConnection (ExoPlayer) keeps the default factory made at its first use: give it one trusting the CA.
        HttpsURLConnection.setDefaultSSLSocketFactory(
            HandshakeCertificates.Builder().addTrustedCertificate(ca.certificate).addPlatformTrustedCertificates().build().sslSocketFactory()
        )
    }

    /** The title the link's page has here (for a file added by URL), or null when it is no page of these stubs. */
    private fun titleOfLink(link: String): String? {
        val lower = link.lowercase()
        val code = Regex("/[dev]/([A-Za-z0-9_-]+)").find(link)?.groupValues?.get(1) ?: return null
        return when {
            lower.contains(BRAVERO_SITE_HOST) -> bravero.video(code)?.title
            DrararenStub.PAGE_HOSTS.any { lower.contains(it) } -> drararen.video(code)?.name
            else -> null
        }
    }

    private class HostDispatcher : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            // Over HTTP/1.1 requestUrl names the socket's address: the host is the Host header's.
            val host = (request.getHeader("Host") ?: request.getHeader(":authority"))?.substringBefore(':')?.lowercase()
            val url = request.requestUrl?.newBuilder()?.host(host ?: "")?.build() ?: return MockResponse().setResponseCode(400)
            // Unlike a server that is really down, which would refuse or never answer the
            // connection, this stub completes the TLS handshake and reads the whole request before
            // dropping the socket. A client therefore sees a connection closed after sending, not
            // a failed connect.
            if (host in downHosts) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            return try {
                when (host) {
                    BRAVERO_API_HOST -> bravero.api(url)
                    BRAVERO_SITE_HOST -> bravero.page(request, url)
                    in DrararenStub.API_HOSTS -> drararen.api(url)
                    in DrararenStub.PAGE_HOSTS -> drararen.page(request, url)
                    in AppBackendStub.HOSTS -> backend.handle(request, url)
                    else -> notFound()
                }
            } catch (e: Exception) {
                textResponse("Internal error: $e", 500)
            }
        }
    }
}
