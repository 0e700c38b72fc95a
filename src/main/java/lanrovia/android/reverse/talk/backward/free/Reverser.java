/*
 * Reverses an audio file by handing an FFmpeg command to FFmpegService and reporting one result
 * per command to its listener. The service calls back on this object, whose success and failure
 * callbacks set a flag that the finished callback passes on.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.content.Context;

public class Reverser extends FFmpegService.NoopFFmpegEventsListener {
    private final FFmpegService ffmpegService;
    private final ReverserEventsListener listener;
    private boolean lastExecutionSucceeded;

    public Reverser(Context context, ReverserEventsListener listener) {
        if (context == null)
            throw new IllegalArgumentException("Context not provided");

        if (listener == null)
            throw new IllegalArgumentException("Reverser events listener not provided");

        ffmpegService = new FFmpegService(context, this);

        this.listener = listener;
    }

    void reverse(String source, String destination) {
        String[] cmd = new String[]{
            "-i",
            source,
            "-af",
            "areverse",
            destination,
            "-y" // overwrite file without asking
        };

        // The output is overwritten if it already exists.
        ffmpegService.execute(cmd);
    }

    @Override
    public void onCommandFinished() {
        // Passes the flag last set by a success or failure callback; false if neither has run yet.
        listener.onFinished(lastExecutionSucceeded);
    }

    @Override
    public void onCommandFailed() {
        lastExecutionSucceeded = false;
    }

    @Override
    public void onCommandSucceeded() {
        lastExecutionSucceeded = true;
    }

    interface ReverserEventsListener {
        void onFinished(boolean succeeded);
    }
}
