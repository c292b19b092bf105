/*
 * Stand-in for the ad service (ads are not rebuilt here): it answers a gallery's tile-ad request,
 * ads/gallery_tile?major=…&minor=GALLERY, with the tile ad that stubs/data/ads/gallery_tiles.json
 * books for that gallery, and with no content when it books none.
 */
package com.belravel.stubs

import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder

class AdsService(private val backend: StubBackend) : StubBackend.Handler {

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (path != "/ads/gallery_tile") return null
        val minor = exchange.requestURI.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
            .firstOrNull { it[0] == "minor" }?.getOrNull(1)?.let { URLDecoder.decode(it, "UTF-8") }
        val ad = JsonParser.parseString(backend.dataText("ads/gallery_tiles.json")).asJsonObject.get(minor) ?: return StubBackend.Reply(204, ByteArray(0))
        return StubBackend.Reply(200, ad.toString().toByteArray())
    }
}
