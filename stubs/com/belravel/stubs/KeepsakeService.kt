/*
 * Stand-in for the keepsake image service: a photo posted to keepsake/submit/ID comes back as a
 * JPEG of template ID (stubs/data/keepsake/templates/ID.png, the feed's Preview) drawn over the
 * photo, which fills the template's size.
 */
package com.belravel.stubs

import com.sun.net.httpserver.HttpExchange
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlin.math.roundToInt

class KeepsakeService : StubBackend.Handler {

    override fun handle(exchange: HttpExchange, path: String, body: ByteArray): StubBackend.Reply? {
        if (exchange.requestMethod != "POST" || !path.startsWith(SUBMIT)) return null
        val id = path.removePrefix(SUBMIT)
        val template = javaClass.getResourceAsStream("/stubdata/keepsake/templates/$id.png")?.use { ImageIO.read(it) }
            ?: return StubBackend.Reply(404, "{\"message\":\"No keepsake $id\"}".toByteArray())
        val photo = ImageIO.read(ByteArrayInputStream(body))
            ?: return StubBackend.Reply(400, "{\"message\":\"Not an image\"}".toByteArray())
        val keepsake = BufferedImage(template.width, template.height, BufferedImage.TYPE_INT_RGB)
        val graphics = keepsake.createGraphics()
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR)
        val scale = maxOf(template.width.toDouble() / photo.width, template.height.toDouble() / photo.height)
        val width = (photo.width * scale).roundToInt()
        val height = (photo.height * scale).roundToInt()
        graphics.drawImage(photo, (template.width - width) / 2, (template.height - height) / 2, width, height, null)
        graphics.drawImage(template, 0, 0, null)
        graphics.dispose()
        val jpeg = ByteArrayOutputStream().also { ImageIO.write(keepsake, "jpg", it) }.toByteArray()
        return StubBackend.Reply(200, jpeg, "image/jpeg")
    }

    companion object {
        const val SUBMIT = "/keepsake/submit/"
    }
}
