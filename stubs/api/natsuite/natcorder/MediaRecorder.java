/*
 * Stand-in for NatCorder's recorder interface (a Unity plug-in library that no registry serves):
 * only the completion callback that the media writers call.
 */
package api.natsuite.natcorder;

public interface MediaRecorder {

    /** Receives the path of the finished recording, or "" when writing failed. */
    interface Callback {
        void onRecording(String path);
    }
}
