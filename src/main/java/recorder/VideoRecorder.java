/*
 * Holds recorder state; finalizeRecording marks the in-progress recording finalized and stores the
 * error code and cause it is given.
 */
package recorder;

public class VideoRecorder {
    public Object output;
    public Recording inProgressRecording;
    public int pendingError;
    public Throwable pendingCause;

    /**
     * Needs inProgressRecording to be set; each call overwrites error and cause.
     */
    public void finalizeRecording(int error, Throwable cause) {
        inProgressRecording.isFinalized = true;
        inProgressRecording.error = error;
        inProgressRecording.cause = cause;
    }

    public static class Recording {
        public boolean isFinalized;
        public int error;
        public Throwable cause;
    }
}
