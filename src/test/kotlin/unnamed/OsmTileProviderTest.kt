/*
 * Checks that OsmTileProvider.getTile gives null when the tile cannot be fetched, and which URL it
 * asks for. A ProxySelector set as the process default records every URI and routes it to a closed
 * port. The original selector is saved at construction and restored after the test.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.ServerSocket
import java.net.SocketAddress
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class OsmTileProviderTest {

    private val defaultSelector = ProxySelector.getDefault()

    @After
    fun restoreProxySelector() = ProxySelector.setDefault(defaultSelector)

    @Test
    fun tileIsNullWhenTheTileServerCannotBeReached() {
        // The way out is a proxy on a loopback port that nothing listens on, so the request for
        // the tile host never leaves this machine (nor asks a name server) and fails.
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val asked = mutableListOf<URI>()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> {
                asked.add(uri)
                return listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress(InetAddress.getLoopbackAddress(), closedPort)))
            }

            override fun connectFailed(uri: URI, sa: SocketAddress, ioe: IOException) {}
        })

        assertNull(OsmTileProvider().getTile(3, 5, 4))

        val uri = asked.first()
        // Any of the a, b or c hosts is accepted, because the test does not fix which one is
        // picked.
        assertTrue(uri.host, uri.host.matches(Regex("[abc]\\.tile\\.osm\\.org")))
        assertEquals("https", uri.scheme)
        // getTile(3, 5, 4) is fetched as 4/3/5, so the third argument comes first in the z/x/y
        // order of OSM tile paths.
        assertEquals("/4/3/5.png", uri.path)
    }
}
