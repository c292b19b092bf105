/*
 * Robolectric tests that feed small encoded frames to MediaWriter and AVMediaWriter and then
 * finish them. They check that the callback reports the file path and that the file length matches
 * the frames written.
 */
package api.natsuite.natcorder.internal

import android.media.MediaCodec
import android.media.MediaFormat
import api.natsuite.natcorder.MediaRecorder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MediaWriterTest {

    private val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240)
    private val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1)

    /**
     * Each frame is 16 bytes from offset 0, at the given time and with the given flags.
     */
    private fun frame(time: Long, flags: Int = 0) = MediaCodec.BufferInfo().apply { set(0, 16, time, flags) }

    private fun data() = ByteBuffer.wrap(ByteArray(16) { it.toByte() })

    private class Paths : MediaRecorder.Callback {
        val paths = mutableListOf<String>()
        override fun onRecording(path: String) {
            paths += path
        }
    }

    @Test
    fun writesAVideoOnlyMp4() {
        val file = File.createTempFile("video", ".mp4")
        val writer = MediaWriter(file.path)
        writer.appendVideoFrame(video, data(), frame(0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
        (1..3).forEach { writer.appendVideoFrame(video, data(), frame(it * 33_000L)) }
        val done = Paths()
        writer.finishWriting(done)
        assertEquals(listOf(file.path), done.paths)
        // Three 16-byte frames make 48 bytes; the codec config frame is not counted.
        assertEquals(3 * 16L, file.length())
    }

    @Test
    fun writesAnAudioAndVideoMp4WhenBothTracksFinish() {
        val file = File.createTempFile("avwriter", ".mp4")
        val writer = AVMediaWriter(file.path)
        writer.appendAudioFrame(audio, data(), frame(0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG))
        writer.appendAudioFrame(audio, data(), frame(1_000))  // before the video starts the muxer: dropped
        writer.appendVideoFrame(video, data(), frame(0))
        writer.appendAudioFrame(audio, data(), frame(23_000))
        val done = Paths()
        writer.finishWriting(done)
        // With two tracks, the first finishWriting reports nothing and only the second reports the
        // path.
        assertTrue(done.paths.isEmpty())
        writer.finishWriting(done)
        assertEquals(listOf(file.path), done.paths)
        // Two frames count: the video frame at 0 and the audio frame at 23000. The config frame
        // and the dropped audio frame do not.
        assertEquals(2 * 16L, file.length())
    }
}
