/*
 * Wraps the libffmpeg FFmpeg instance for one context and forwards command events to a single
 * listener. The constructor rejects a null listener, gets the instance and asks it to load its
 * binary right away; load problems are only logged, so construction still succeeds. execute runs
 * one argument array and, for each handler callback, logs it and then calls the matching listener
 * method. NoopFFmpegEventsListener ignores every event.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.content.Context;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.util.Arrays;

class FFmpegService {
    private static final String TAG = FFmpegService.class.getName();

    /**
     * Obtained through FFmpeg.getInstance rather than constructed, and used by both the binary
     * load and every execute call.
     */
    private final FFmpeg ffmpeg;
    private final FFmpegEventsListener listener;

    public FFmpegService(Context context, FFmpegEventsListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("FFmpeg events listener not provided");
        }

        this.listener = listener;

        ffmpeg = FFmpeg.getInstance(context);

        // Runs at the end of the constructor, after both fields are set, so the binary load is
        // requested before any execute call on this object.
        initialize();
    }

    private void initialize() {
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    Log.w(TAG, "Failed to load FFmpeg");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // Only logged: the service is still built, and later execute calls go to the same
            // instance.
            Log.e(TAG, "Could not load FFmpeg", e);
        }
    }

    /**
     * Execute the commands <code>command</code> and notifies events through provided {@link FFmpegEventsListener}
     *
     * @param command to be executed
     */
    public void execute(final String[] command) {
        // If a command is already running, the exception is logged and the listener is told that
        // this command failed and finished.
        try {
            // Each callback logs first and then calls exactly one listener method.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d(TAG, String.format("Failed: %s", s));
                    listener.onCommandFailed();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d(TAG, String.format("Succeeded: %s", s));
                    listener.onCommandSucceeded();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, String.format("Progressing: %s", s));
                    listener.onCommandProgressing();
                }

                @Override
                public void onStart() {
                    // Arrays.toString prints the arguments themselves; a plain String[] in the
                    // format would print only the array's type and hash.
                    Log.d(TAG, String.format("Started: %s", Arrays.toString(command)));
                    listener.onCommandStarted();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, String.format("Finished: %s", Arrays.toString(command)));
                    listener.onCommandFinished();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            Log.e(TAG, String.format("Command is already running: %s", Arrays.toString(command)), e);
            listener.onCommandFailed();
            listener.onCommandFinished();
        }
    }

    /**
     * Every method has an empty body, so it can be passed wherever a listener is required but no
     * events are needed.
     */
    static class NoopFFmpegEventsListener implements FFmpegEventsListener {
        @Override
        public void onCommandProgressing() {}

        @Override
        public void onCommandFinished() {}

        @Override
        public void onCommandStarted() {}

        @Override
        public void onCommandFailed() {}

        @Override
        public void onCommandSucceeded() {}
    }

    interface FFmpegEventsListener {
        void onCommandProgressing();

        void onCommandFinished();

        void onCommandStarted();

        void onCommandFailed();

        void onCommandSucceeded();
    }
}
