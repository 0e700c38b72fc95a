/*
 * Records audio from the default source into an MPEG-4 AAC file for at most maxLength
 * milliseconds, reporting start, progress, amplitude and finish to a required listener. record
 * configures and starts the MediaRecorder under a lock, then a single-thread executor polls about
 * every 10 ms. stop may be called by that loop once the limit is reached or from outside; it
 * clears the shared recording flag under the same lock, which ends the loop.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Recorder {
    private static final int DEFAULT_SAMPLING_RATE = 44100;
    private static final int DEFAULT_BITRATE = 128000;

    private final MediaRecorder mediaRecorder;
    private final ExecutorService executorService;
    private final Sleeper sleeper;
    private final Lock lock;
    private RecorderEventsListener listener;
    private boolean recording;

    public Recorder(RecorderEventsListener listener) {
        mediaRecorder = new MediaRecorder();
        executorService = Executors.newSingleThreadExecutor();
        sleeper = new Sleeper(getClass());
        lock = new ReentrantLock();

        if (listener == null)
            throw new IllegalArgumentException("Recording events listener not provided");

        this.listener = listener;
    }

    /**
     * maxLength is in milliseconds; with 5000 and a poll at 5012 ms, progress reads 5000 of 5000
     * and the next pass calls stop.
     */
    boolean record(final String path, final long maxLength) {
        lock.lock();

        try {
            if (recording) {
                Log.e(getClass().getName(), "Recording is already in progress");

                listener.onRecordingStarted();

                return false;
            }

            // The setters follow MediaRecorder's required order of source, format, encoder
            // settings and file, then prepare and start; an out-of-order call throws
            // IllegalStateException, caught below.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncodingBitRate(DEFAULT_BITRATE);
            mediaRecorder.setAudioSamplingRate(DEFAULT_SAMPLING_RATE);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setAudioChannels(2);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();

            recording = true;

            listener.onRecordingStarted();

            executorService.submit(new Runnable() {
                // Counts polls so the amplitude is read on the first poll and every tenth after
                // it.
                private int count;

                @Override
                public void run() {
                    long start = System.currentTimeMillis();
                    boolean shouldStop = false;

                    while (recording) {
                        // The stop runs one pass after the limit is reached, after a further 10 ms
                        // sleep.
                        if (shouldStop) {
                            stop();
                            break;
                        }

                        long now = System.currentTimeMillis();
                        long elapsed = now - start;
                        long elapsedOrMax = (elapsed > maxLength ? maxLength : elapsed);

                        lock.lock();

                        try {
                            // Rechecked under the lock because stop may have cleared the flag
                            // since the loop test.
                            if (recording) {
                                // Values beyond Integer.MAX_VALUE milliseconds wrap when cast.
                                listener.onRecordingProgressChanged((int) elapsedOrMax, (int) maxLength);

                                if (count++ % 10 == 0) {
                                    int maxAmplitude = mediaRecorder.getMaxAmplitude();

                                    listener.onRecordingAmplitudeChanged(maxAmplitude);
                                }
                            } else
                                break;
                        } finally {
                            lock.unlock();
                        }

                        if (elapsed >= maxLength)
                            shouldStop = true;

                        sleeper.sleep(10);
                    }
                }
            });

            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(getClass().getName(), String.format("Could not start recording audio: %s", path), e);

            // Leaves the error state, so that the next record can configure the recorder again.
            mediaRecorder.reset();

            recording = false;

            listener.onRecordingFinished(false);

            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * The recording flag is always cleared and the listener always notified, even when stopping or
     * resetting throws. The listener is told whether stopping left a usable file.
     */
    void stop() {
        lock.lock();
        boolean stopped = false;

        try {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example right after starting.
                mediaRecorder.stop();
                stopped = true;
            } catch (RuntimeException e) {
                Log.e(getClass().getName(), "No recorded file found", e);
            }

            mediaRecorder.reset();
        } catch (IllegalStateException e) {
            Log.e(getClass().getName(), "Could not stop recording", e);
        } finally {
            recording = false;

            listener.onRecordingFinished(stopped);

            lock.unlock();
        }
    }

    interface RecorderEventsListener {
        void onRecordingStarted();
        void onRecordingProgressChanged(int elapsed, int duration);
        void onRecordingFinished(boolean succeeded);
        /**
         * Receives the raw getMaxAmplitude value, the peak since the previous read.
         */
        void onRecordingAmplitudeChanged(int amplitude);
    }
}
