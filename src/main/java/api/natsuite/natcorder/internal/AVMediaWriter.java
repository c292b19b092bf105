/*
 * Muxes one encoded video stream and one encoded audio stream into a single file through the base
 * class's MediaMuxer. The audio path records the latest audio format, and writes samples only once
 * the muxer runs. The video path starts the muxer on its first frame: it waits until an audio
 * format exists, then adds the video and audio tracks. finishWriting must be called once per
 * stream before the muxer is stopped.
 */
package api.natsuite.natcorder.internal;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import api.natsuite.natcorder.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Media writer that writes both audio and video
 */
@SuppressWarnings("WeakerAccess")
public final class AVMediaWriter extends MediaWriter {

    /**
     * Create a media writer that writes both audio and video at a given path
     *
     * @param path Path to write to
     */
    public AVMediaWriter (final String path) throws IOException {
        super(path);
    }

    @Override
    public void appendVideoFrame (final MediaFormat inputFormat,
                                  final ByteBuffer outputBuffer,
                                  final MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) return;
        try {
            if (!muxerStarted) {
                // MediaMuxer accepts no tracks after start, so this polls every 10 ms until
                // appendAudioFrame has stored a format; an interrupt ends the wait early.
                waitUntil(() -> audioFormat != null);
                videoTrack = muxer.addTrack(inputFormat);
                audioTrack = muxer.addTrack(audioFormat);
                muxer.start();
                muxerStarted = true;
            }
            // Codec-config buffers are not written as samples, though the first one still starts
            // the muxer above.
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != MediaCodec.BUFFER_FLAG_CODEC_CONFIG)
                muxer.writeSampleData(videoTrack, outputBuffer, bufferInfo);
        } catch (final Exception ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write video frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    @Override
    public void appendAudioFrame(final MediaFormat inputFormat,
                                 final ByteBuffer outputBuffer,
                                 final MediaCodec.BufferInfo bufferInfo) {
        if (bufferInfo.size == 0) return;
        // Stored before the config check, so even a config-only audio buffer ends the wait in
        // appendVideoFrame.
        this.audioFormat = inputFormat;
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) return;
        // Audio samples that arrive before the video path starts the muxer are dropped, not
        // queued.
        if (!muxerStarted) return;
        try {
            muxer.writeSampleData(audioTrack, outputBuffer, bufferInfo);
        } catch (final Exception ex) {
            Log.e("NatSuite", "NatCorder Error: MediaWriter failed to write audio frame for time " + bufferInfo.presentationTimeUs, ex);
        }
    }

    @Override
    synchronized public void finishWriting (final MediaRecorder.Callback callback) {
        // Counter starts at 2, so the first call only drops it to 1 and the second reaches 0 and
        // stops and releases the muxer.
        if (--tracks <= 0) {
            super.finishWriting(callback);
        }
    }

    private static void waitUntil (final Predicate p) {
        try {
            while (!p.get())
                Thread.sleep(10);
        } catch (final InterruptedException ignored) {}
    }

    /**
     * Volatile because appendAudioFrame writes it while waitUntil polls it from another thread.
     */
    private volatile MediaFormat audioFormat;
    private volatile int videoTrack = -1, audioTrack = -1;
    private volatile boolean muxerStarted = false;
    private int tracks = 2;

    interface Predicate {
        boolean get ();
    }
}
