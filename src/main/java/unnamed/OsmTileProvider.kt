/*
 * Fetches map tiles over HTTP for a Google Maps tile overlay, picking one of three server
 * subdomains at random for each request. It returns the PNG bytes as a 256 by 256 tile.
 */
package unnamed

import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.net.URL
import kotlin.io.readBytes

class OsmTileProvider : TileProvider {

    override fun getTile(x: Int, y: Int, zoom: Int): Tile? {
        val servers = arrayOf("a", "b", "c").toList()
        val server = servers.random()
        val urlString = "https://$server.tile.osm.org/$zoom/$x/$y.png"

        with(URL(urlString).openConnection()) {
            setRequestProperty(
                "User-agent",
                "com.example.maps"
            )

            // Any exception while reading, such as a network error, yields null.
            return try {
                getInputStream().use { Tile(256, 256, it.readBytes()) }
            } catch (e: Exception) {
                null
            }
        }
    }
}
