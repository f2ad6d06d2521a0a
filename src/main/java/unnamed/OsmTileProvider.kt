package unnamed

import java.net.URL
import kotlin.io.readBytes

class OsmTileProvider : RZ0 {

    override fun loadTile(x: Int, y: Int, zoom: Int): MZ0? {
        // Picks one of the a/b/c tile hosts at random for each tile.
        val servers = CollectionUtils.toList(arrayOf("a", "b", "c"))
        val server = servers.random()
        val urlString = "https://$server.tile.osm.org/$zoom/$x/$y.png"

        with(URL(urlString).openConnection()) {
            setRequestProperty(
                "User-agent",
                "com.example.maps"
            )

            // Any failure, such as a network or HTTP error, yields null instead of throwing.
            return try {
                MZ0(256, 256, getInputStream().readBytes())
            } catch (e: Exception) {
                null
            }
        }
    }
}
