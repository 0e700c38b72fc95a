/*
 * Plays an audio file through a MediaPlayer and reports start, progress, waveform amplitude and
 * finish to a required listener. play resets and prepares the player asynchronously under the
 * lock. The prepared callback starts playback, and a single background thread polls the position
 * about every 10 ms while playing is set. A Visualizer on the player's audio session turns
 * waveform captures into an intensity. The playing and prepared flags are shared by these threads
 * and change under one lock, so events are forwarded only while a prepared file plays.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Player {
    private final MediaPlayer mediaPlayer;
    private final ExecutorService executorService;
    private final Sleeper sleeper;
    private final Lock lock;
    private final PlayerEventsListener listener;
    /**
     * Recreated on each play for the player's audio session; null until a play has created one.
     */
    private Visualizer visualizer;
    /**
     * Set by play and cleared on completion, ending the polling loop.
     */
    private boolean playing;
    /**
     * True only from onPrepared until completion or the next play, so the poller queries position
     * only on a loaded file.
     */
    private boolean prepared;

    Player(PlayerEventsListener listener) {
        mediaPlayer = new MediaPlayer();
        executorService = Executors.newSingleThreadExecutor();
        sleeper = new Sleeper(getClass());
        lock = new ReentrantLock();

        if (listener == null)
            throw new IllegalArgumentException("Player events listener not provided");

        this.listener = listener;

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                lock.lock();

                try {
                    prepared = true;

                    mediaPlayer.start();
                } finally {
                    lock.unlock();
                }

                listener.onPlayingStarted();
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                lock.lock();

                try {
                    playing = false;
                    // Reset returns the player to idle so the next play can set a new data source.
                    mediaPlayer.reset();
                    prepared = false;
                } finally {
                    lock.unlock();
                }

                listener.onPlayingFinished();
            }
        });
    }

    boolean play(final String path) {
        try {
            lock.lock();

            try {
                playing = true;
                // Cleared until the new file is prepared, so the progress loop doesn't query the
                // player while it is reset and prepared again.
                prepared = false;

                initializeVisualizer();
                // setDataSource needs the idle state, which reset reaches from any earlier state.
                mediaPlayer.reset();

                mediaPlayer.setDataSource(path);
                // Returns at once; the prepared listener sets prepared and starts playback when
                // loading ends.
                mediaPlayer.prepareAsync();
            } finally {
                lock.unlock();
            }

            // With one worker thread, a loop submitted by a later play starts only after the
            // earlier loop exits.
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (visualizer != null)
                        visualizer.setEnabled(true);

                    while (playing) {
                        if (!prepared) {
                            sleeper.sleep(200);

                            continue;
                        }

                        int totalDuration = mediaPlayer.getDuration();

                        // A non-positive duration ends the loop and disables the visualizer while
                        // playing stays true.
                        if (totalDuration <= 0)
                            break;

                        int currentDuration = mediaPlayer.getCurrentPosition();

                        lock.lock();

                        try {
                            // Rechecked under the lock because completion or a new play may have
                            // cleared the flags after the reads above.
                            if (prepared && playing)
                                listener.onPlayingProgressChanged(currentDuration, totalDuration);
                        } finally {
                            lock.unlock();
                        }

                        sleeper.sleep(10);
                    }

                    if (visualizer != null)
                        visualizer.setEnabled(false);
                }
            });

            return true;
        } catch (IOException e) {
            Log.e(getClass().getName(), String.format("Could not start playing audio: %s", path), e);
        }

        // Only an IOException from setDataSource leads here, and the listener is not told.
        return false;
    }

    private void initializeVisualizer() {
        try {
            if (visualizer != null)
                visualizer.release();

            visualizer = new Visualizer(mediaPlayer.getAudioSessionId());

            // The flags ask for waveform data only, at the fastest rate allowed, so the FFT
            // callback stays empty.
            visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
                public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                    if (bytes == null || bytes.length == 0)
                        return;

                    // Starting outside 0..255 lets the first byte set both bounds.
                    long minVolume = Integer.MAX_VALUE;
                    long maxVolume = Integer.MIN_VALUE;

                    for (byte b : bytes) {
                        int unsigned = b & 0xFF;

                        if (unsigned < minVolume)
                            minVolume = unsigned;

                        if (unsigned > maxVolume)
                            maxVolume = unsigned;
                    }

                    // Spread between highest and lowest sample scaled by 256, so from 0 up to
                    // 255/256; bytes spanning 100 to 164 give 64 / 256 = 0.25.
                    float intensity = Math.abs(maxVolume - minVolume) / 256f;

                    lock.lock();

                    try {
                        if (prepared && playing)
                            listener.onPlayingAmplitudeChanged(intensity);
                    } finally {
                        lock.unlock();
                    }
                }

                public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                }
            }, Visualizer.getMaxCaptureRate(), true, false);
        } catch(Throwable e) {
            Log.e(getClass().getName(), "Could not create visualiser", e);
        }
    }

    /**
     * Progress values are in milliseconds as MediaPlayer reports them.
     */
    interface PlayerEventsListener {
        void onPlayingStarted();
        void onPlayingProgressChanged(int elapsed, int duration);
        void onPlayingFinished();
        void onPlayingAmplitudeChanged(float intensity);
    }
}
