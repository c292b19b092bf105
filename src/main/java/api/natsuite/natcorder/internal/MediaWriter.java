package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Media writer that can write video-only or audio-only frames
 */
@SuppressWarnings("WeakerAccess")
public class MediaWriter {

    /**
     * Package-visible so that AVMediaWriter can add two tracks to the same muxer.
     */
    final MediaMuxer muxer;

    /**
     * Create a media writer that writes media at a given path
     *
     * @param path Path to write to
     */
    public MediaWriter (final String path) throws IOException {
        this.recordingPath = path;
        // The constructor fails with IOException if the output file cannot be created.
        this.muxer = new MediaMuxer(recordingPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * Write a video frame
     *
     * @param inputFormat Output media format from the encoder
     * @param outputBuffer Encoded frame byte buffer
     * @param bufferInfo Encoded frame buffer info
     */
    public void appendVideoFrame (final MediaFormat inputFormat,
                                  final ByteBuffer outputBuffer,
                                  final MediaCodec.BufferInfo bufferInfo) {
        appendFrame(inputFormat, outputBuffer, bufferInfo);
    }

    /**
     * Write an audio frame
     *
     * @param inputFormat Output media format from the encoder
     * @param outputBuffer Encoded frame byte buffer
     * @param bufferInfo Encoded frame buffer info
     */
    public void appendAudioFrame (final MediaFormat inputFormat,
                                  final ByteBuffer outputBuffer,
                                  final MediaCodec.BufferInfo bufferInfo) {
        appendFrame(inputFormat, outputBuffer, bufferInfo);
    }

    /**
     * Finish writing the media
     *
     * @param callback Completion callback
     */
    public void finishWriting (final MediaRecorder.Callback callback) {
        try {
            // stop() must come before release(). It throws IllegalStateException if the muxer was
            // never started, for example when no frame was written.
            muxer.stop();
            muxer.release();
            callback.onRecording(recordingPath);
        } catch (final IllegalStateException ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to finish writing media", ex);
            // The callback still fires on failure, but with an empty path instead of the recording
            // path.
            callback.onRecording("");
        }
    }

    /**
     * This is a single-track writer. The first non-empty buffer adds its format as the only track
     * and starts the muxer, so later frames all go to that track whatever their type.
     */
    private void appendFrame (final MediaFormat inputFormat,
                              final ByteBuffer outputBuffer,
                              final MediaCodec.BufferInfo bufferInfo) {
        // Buffers with no data, such as flag-only end-of-stream buffers, never add a track or
        // write anything.
        if (bufferInfo.size == 0) return;
        try {
            // Initialize the track and muxer if needed
            final boolean writerInitialized = track >= 0;
            // A track of -1 means the muxer has not been started yet. Codec config buffers are
            // used only to start the muxer and are never written as samples.
            if (!writerInitialized) {
                track = muxer.addTrack(inputFormat);
                muxer.start();
            }
            // Write sample data
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                muxer.writeSampleData(track, outputBuffer, bufferInfo);
        } catch (final Exception ex) {
            // A failing frame is logged and dropped. Writing continues with the next frame.
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    private final String recordingPath;
    private int track = -1;
}
