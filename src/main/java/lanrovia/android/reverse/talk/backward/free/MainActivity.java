/*
 * Drives a single screen that records a short clip to a fixed file, hands it to Reverser to make a
 * second file, and plays or shares either one. Recorder, Player and Reverser report back through
 * listener callbacks. These callbacks update the views and the two flags recording and playing.
 * Every click handler checks those flags first, so recording and playback never overlap. Each play
 * and share button keeps a Boolean view tag saying whether its file is ready; startup sets these
 * tags from file existence, and later the record and reverse callbacks set them. Finishing a
 * recording or playback adds weight toward showing an interstitial ad, and the main steps are sent
 * as analytics events.
 */
package lanrovia.android.reverse.talk.backward.free;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidsx.rateme.RateMeDialog;
import com.androidsx.rateme.RateMeDialogTimer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

public class MainActivity extends AppCompatActivity {

    /**
     * Recording length passed to the recorder; 10 seconds becomes 10000 milliseconds below.
     */
    private static final int DEFAULT_RECORD_LENGTH_IN_SECONDS = 10;
    private static final int DEFAULT_RECORD_LENGTH_IN_MILLISECONDS = DEFAULT_RECORD_LENGTH_IN_SECONDS * 1000;
    /**
     * File names inside the app's audio folder; the recorder writes the first, and the reverser
     * reads it and writes the second.
     */
    private static final String ORIGINAL_RECORD_FILENAME = "original.aac";
    private static final String REVERSED_RECORD_FILENAME = "reverted.aac";
    /**
     * Ad weight added per stopped recording and per finished playback; an ad is due once the
     * running sum reaches 1.0, so roughly five recordings or ten playbacks make one.
     */
    private static final float RECORD_AD_WEIGHT = 0.2F;
    private static final float PLAY_AD_WEIGHT = 0.1F;

    private View micImageView;
    private View progressView;
    private TextView progressLabel;
    private ImageView recordButton;
    /**
     * The four play and share buttons carry a Boolean tag: true means the matching file can be
     * played or shared, and a missing tag counts as false.
     */
    private View playButton;
    private View originalShareButton;
    private View reversePlayButton;
    private View activityIndicator;
    private View reversedShareButton;

    /**
     * Read and written on the UI thread by the callbacks and click handlers; while either is true,
     * taps are ignored, except that the record button stops a recording in progress.
     */
    private boolean recording;
    private boolean playing;

    private Recorder recorder;
    private Player player;
    private Reverser reverser;

    /**
     * Absolute paths built in onCreate and reused for every recording, reversal, playback and
     * share.
     */
    private String originalRecordFileName;
    private String reversedRecordFileName;

    private Tracker tracker;

    private InterstitialAd interstitialAd;
    /**
     * Running total of ad weights; only showAd changes it.
     */
    private float adWeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        recorder = new Recorder(new Recorder.RecorderEventsListener() {
            @Override
            public void onRecordingStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recording = true;

                        // All four tags go false because the recorder is writing the original path
                        // again and the reversed file will be redone, so no button acts on old
                        // files until later callbacks set the tags.
                        playButton.setTag(false);
                        originalShareButton.setTag(false);
                        reversePlayButton.setTag(false);
                        reversedShareButton.setTag(false);

                        recordButton.setImageResource(R.drawable.record_active);

                        // Each fade cancels any running fade on the same view first, so the last
                        // requested alpha is the one that sticks.
                        micImageView.animate().cancel();
                        micImageView.animate().alpha(0.1F).setDuration(100L);

                        progressView.animate().cancel();
                        progressView.animate().alpha(1.0F).setDuration(100L);

                        playButton.animate().cancel();
                        playButton.animate().alpha(0.05F).setDuration(100L);

                        originalShareButton.animate().cancel();
                        originalShareButton.animate().alpha(0.05F).setDuration(100L);

                        reversePlayButton.animate().cancel();
                        reversePlayButton.animate().alpha(0.05F).setDuration(100L);

                        reversedShareButton.animate().cancel();
                        reversedShareButton.animate().alpha(0.05F).setDuration(100L);
                    }
                });
            }

            @Override
            public void onRecordingFinished(boolean canReverse) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs at once on the UI thread; the rest of the idle restore waits 250 ms
                        // below.
                        recording = false;
                        recordButton.setImageResource(R.drawable.record);
                    }
                });

                // After 250 ms, if no new recording has started meanwhile, this restores the idle
                // look, enables the original buttons and, when canReverse is true, starts
                // reversing; if recording became true again, the whole step is skipped.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!recording) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    resetProgress();

                                    micImageView.animate().cancel();
                                    micImageView.animate().alpha(0.05F).setDuration(100L);

                                    progressView.animate().cancel();
                                    progressView.animate().alpha(0.2F).setDuration(100L);

                                    playButton.setTag(true);
                                    playButton.animate().cancel();
                                    playButton.animate().alpha(0.9F).setDuration(100L);

                                    originalShareButton.setTag(true);
                                    originalShareButton.animate().cancel();
                                    originalShareButton.animate().alpha(0.9F).setDuration(100L);

                                    recording = false;
                                }
                            });

                            // The reversal is started on the UI thread too. Its result comes back
                            // through the Reverser listener, which posts to the UI thread.
                            if (canReverse) {
                                activityIndicator.animate().cancel();
                                activityIndicator.animate().alpha(1.0F).setDuration(200L);

                                // The reverser reads the original path and writes the reversed
                                // one; its result comes back through onFinished further down.
                                reverser.reverse(originalRecordFileName, reversedRecordFileName);

                                logReverseStartedEvent();
                            }
                        }
                    }
                }, 250L);

                // Sent right away on every finish, independent of the delayed step and of whether
                // reversal follows.
                logRecordFinishedEvent();
            }

            @Override
            public void onRecordingProgressChanged(final int elapsedTime, int totalTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLabel.setText(Formatter.getTime(elapsedTime));
                    }
                });
            }

            @Override
            public void onRecordingAmplitudeChanged(int maxAmplitude) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Maps amplitude onto alpha with a floor: 16384 gives about 0.5, while
                        // 1000 gives about 0.03 and is raised to 0.1, so the mic never fully
                        // fades.
                        float alpha = Math.max(maxAmplitude / 32767.0F, 0.1F);

                        micImageView.animate().
                                alpha(alpha).
                                setDuration(50L);
                    }
                });
            }
        });

        player = new Player(new Player.PlayerEventsListener() {
            @Override
            public void onPlayingStarted() {
                progressView.animate().alpha(1.0F).setDuration(100L);
            }

            @Override
            public void onPlayingFinished() {
                // The reset waits 250 ms, and playing stays true until the end of it, so taps in
                // that window are still ignored.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resetProgress();

                        // Reverse buttons brighten only if the reversed file is ready, since
                        // reversal may still be running or may have failed.
                        Object tag = reversePlayButton.getTag();
                        final boolean isAudioAvailable = tag instanceof Boolean && (Boolean) tag;

                        micImageView.animate().alpha(0.05F).setDuration(100L);

                        progressView.animate().alpha(0.2F).setDuration(100L);

                        reversePlayButton.animate().
                                alpha(isAudioAvailable ? 0.9F : 0.05F).
                                setDuration(100L);

                        reversedShareButton.animate().
                                scaleX(1.0F).scaleY(1.0F).
                                alpha(isAudioAvailable ? 0.9F : 0.05F).
                                setDuration(100L);

                        // Scale 1.0 undoes the 1.05 and 0.98 scaling set by the play click
                        // handlers.
                        recordButton.animate().
                                scaleX(1.0F).scaleY(1.0F).
                                alpha(1.0F).
                                setDuration(100L);

                        playButton.animate().
                                scaleX(1.0F).scaleY(1.0F).
                                alpha(0.9F).
                                setDuration(100L);

                        originalShareButton.animate().
                                scaleX(1.0F).scaleY(1.0F).
                                alpha(0.9F).
                                setDuration(100L);

                        playing = false;
                    }
                }, 250L);

                // The ad weight is added immediately, before the delayed UI reset runs.
                showAd(PLAY_AD_WEIGHT);
            }

            @Override
            public void onPlayingProgressChanged(final int elapsedTime, int totalTime) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressLabel.setText(Formatter.getTime(elapsedTime));
                    }
                });
            }

            @Override
            public void onPlayingAmplitudeChanged(float maxAmplitude) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Player amplitude is used as alpha directly with a 0.1 floor: 0.05
                        // becomes 0.1, while 0.6 stays 0.6.
                        float alpha = Math.max(maxAmplitude, 0.1F);

                        micImageView.animate().
                                alpha(alpha).
                                setDuration(5L);
                    }
                });
            }
        });

        reverser = new Reverser(this, new Reverser.ReverserEventsListener() {
            @Override
            public void onFinished(final boolean success) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the spinner that was faded in when reversal started.
                        activityIndicator.animate().alpha(0.0F).setDuration(200L);

                        if (!success) {
                            reversePlayButton.setTag(false);
                            reversedShareButton.setTag(false);

                            logReverseFinishedEvent(false);
                        } else {
                            reversePlayButton.setTag(true);
                            // The tag is set even during recording or playback, but the buttons
                            // stay dim then; the playback-finished step later brightens them from
                            // this tag.
                            reversePlayButton.animate().alpha(recording || playing ? 0.05F : 0.9F).setDuration(100L);

                            reversedShareButton.setTag(true);
                            reversedShareButton.animate().alpha(recording || playing ? 0.05F : 0.9F).setDuration(100L);

                            logReverseFinishedEvent(true);
                        }
                    }
                });
            }
        });

        // Recordings live in an audio folder under internal app storage, and the two paths are the
        // same on every run.
        File appDirectory = getFilesDir();
        File audioDirectory = new File(appDirectory, "audio");

        if (!audioDirectory.exists()) {
            audioDirectory.mkdir();
        }

        originalRecordFileName = new File(audioDirectory, ORIGINAL_RECORD_FILENAME).getAbsolutePath();
        reversedRecordFileName = new File(audioDirectory, REVERSED_RECORD_FILENAME).getAbsolutePath();

        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        tracker.enableAdvertisingIdCollection(true);

        // The listeners above read the view fields only when called, so creating them before the
        // views exist works as long as no callback fires before onCreate finishes.
        setContentView(R.layout.activity_main);

        micImageView = findViewById(R.id.mic);
        micImageView.setAlpha(0.05F);

        progressView = findViewById(R.id.progress);
        progressLabel = findViewById(R.id.progress_time);

        recordButton = findViewById(R.id.original_record);
        playButton = findViewById(R.id.original_play);
        originalShareButton = findViewById(R.id.original_share);

        // Files left from an earlier run make their buttons usable at once; otherwise the tags
        // stay null, which the handlers treat as not available.
        if (new File(originalRecordFileName).exists()) {
            playButton.setAlpha(0.9F);
            playButton.setTag(true);

            originalShareButton.setAlpha(0.9F);
            originalShareButton.setTag(true);
        }

        reversePlayButton = findViewById(R.id.original_play_reverse);
        activityIndicator = findViewById(R.id.activity_indicator);
        reversedShareButton = findViewById(R.id.reversed_share);

        if (new File(reversedRecordFileName).exists()) {
            reversePlayButton.setAlpha(0.9F);
            reversePlayButton.setTag(true);

            reversedShareButton.setAlpha(0.9F);
            reversedShareButton.setTag(true);
        }

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps while playing are ignored; while recording, a tap stops it early and counts
                // toward the ad weight.
                if (playing) {
                    Log.d(getClass().getName(),
                            String.format("Record button clicked: playing = %b", playing));
                } else if (recording) {
                    recorder.stop();
                    showAd(RECORD_AD_WEIGHT);
                } else {
                    // android.Manifest is written out in full because this package has its own
                    // Manifest class, which the simple name would resolve to.
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 0 is not checked in onRequestPermissionsResult; recording
                        // starts from there once access is granted.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 0);
                    } else {
                        record();
                    }
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording || playing) {
                    Log.d(getClass().getName(),
                            String.format("Play button clicked: recording = %b, playing = %b",
                                    recording,
                                    playing));
                } else {
                    // A null tag, as at startup with no file, fails the instanceof check and
                    // counts as missing.
                    Object tag = playButton.getTag();
                    boolean isAudioAvailable = tag instanceof Boolean && (Boolean) tag;

                    if (!isAudioAvailable) {
                        Log.d(getClass().getName(), "Audio does not exist");
                    } else {
                        // playing is set before playback starts, so any further tap on these
                        // buttons is ignored until the finished callback clears it.
                        playing = true;

                        resetProgress();

                        // The chosen button grows to 1.05 at full alpha while the others shrink to
                        // 0.98 and fade to 0.05.
                        reversePlayButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        reversedShareButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        recordButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        playButton.animate().scaleX(1.05F).scaleY(1.05F).alpha(1.0F).setDuration(100L);

                        originalShareButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        player.play(originalRecordFileName);

                        logPlayForwardEvent();
                    }
                }
            }
        });

        reversePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording || playing) {
                    Log.d(getClass().getName(),
                            String.format("Reverse play button clicked: recording = %b, playing = %b",
                                    recording,
                                    playing));
                } else {
                    Object tag = reversePlayButton.getTag();
                    boolean isAudioAvailable = tag instanceof Boolean && (Boolean) tag;

                    if (!isAudioAvailable) {
                        Log.d(getClass().getName(), "Reversed audio does not exist");
                    } else {
                        // Same gating and highlighting as forward play, applied to the reversed
                        // file and its button.
                        playing = true;

                        resetProgress();

                        reversePlayButton.animate().scaleX(1.05F).scaleY(1.05F).alpha(1.0F).setDuration(100L);

                        reversedShareButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        recordButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        playButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        originalShareButton.animate().scaleX(0.98F).scaleY(0.98F).alpha(0.05F).setDuration(100L);

                        player.play(reversedRecordFileName);

                        logPlayBackwardEvent();
                    }
                }
            }
        });

        originalShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording || playing) {
                    Log.d(getClass().getName(),
                            String.format("Original share button clicked: recording = %b, playing = %b",
                                    recording,
                                    playing));
                } else {
                    Object tag = originalShareButton.getTag();
                    boolean isAudioAvailable = tag instanceof Boolean && (Boolean) tag;

                    if (!isAudioAvailable) {
                        Log.d(getClass().getName(), "Audio does not exist");
                    } else {
                        // Sharing is blocked during recording or playback and needs the ready tag,
                        // just like play.
                        share(originalRecordFileName);
                    }
                }
            }
        });

        reversedShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recording || playing) {
                    Log.d(getClass().getName(),
                            String.format("Reversed share button clicked: recording = %b, playing = %b",
                                    recording,
                                    playing));
                } else {
                    Object tag = reversedShareButton.getTag();
                    boolean isAudioAvailable = tag instanceof Boolean && (Boolean) tag;

                    if (!isAudioAvailable) {
                        Log.d(getClass().getName(), "Reversed audio does not exist");
                    } else {
                        share(reversedRecordFileName);
                    }
                }
            }
        });

        // The interstitial is loaded here and reloaded each time one is closed, so a shown ad is
        // always followed by a fresh load.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                prepareAd();
            }
        });

        prepareAd();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Any failure in the rate-me library's launch counting or dialog is logged instead of
        // breaking onStart.
        try {
            RateMeDialogTimer.onStart(this);

            // When the library's timer reports the dialog is due, a rate dialog themed with the
            // app colors, offering feedback and share, is built and shown.
            if (RateMeDialogTimer.shouldShowRateDialog(this, 2, 3)) {
                RateMeDialog.Builder builder = new RateMeDialog.Builder(getPackageName(),
                        getString(R.string.app_name)).
                        enableFeedbackByEmail("feedback@reverse-app.example").
                        setHeaderBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)).
                        setHeaderTextColor(ContextCompat.getColor(this, R.color.textColor)).
                        setBodyBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground)).
                        setBodyTextColor(ContextCompat.getColor(this, R.color.textColor)).
                        setRateButtonBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary)).
                        setRateButtonPressedBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimaryDark)).
                        setRateButtonTextColor(ContextCompat.getColor(this, R.color.textColor)).
                        setShowShareButton(true).
                        showAppIcon(R.mipmap.ic_launcher);
                builder.build().show(getFragmentManager(), "plain-dialog");
            }
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Grant results are scanned as a whole rather than by index: any granted entry starts
        // recording once, because the inner break ends the scan; if none is granted nothing
        // happens and the user can tap record again.
        for (String permission : permissions) {
            switch (permission) {
                case android.Manifest.permission.RECORD_AUDIO: {
                    for (int grantResult : grantResults) {
                        if (grantResult == PackageManager.PERMISSION_GRANTED) {
                            record();
                            break;
                        }
                    }

                    // Only the first audio permission entry is handled
                    return;
                }
            }
        }
    }

    private void record() {
        // Records to the original path with the default length; false means the recorder could not
        // start.
        boolean recordStarted = recorder.record(originalRecordFileName, DEFAULT_RECORD_LENGTH_IN_MILLISECONDS);

        if (!recordStarted) {
            View contentView = findViewById(android.R.id.content);

            Snackbar.make(contentView, "We couldn't start recording... :(", Snackbar.LENGTH_LONG).show();
        }

        // The started event is sent even when the start failed and the snackbar was shown.
        logRecordStartedEvent();
    }

    /**
     * Posts to the UI thread so callers on other threads can reset the label too.
     */
    private void resetProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLabel.setText("00:00.000");
            }
        });
    }

    private void prepareAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Weight accumulates across calls and resets only when an ad is actually shown, so while no ad
     * is loaded the total keeps rising and the first call after loading shows one; for example,
     * four recordings (about 0.8) plus three playbacks (about 1.1) show an ad on the third
     * playback if one is loaded.
     */
    private void showAd(float weight) {
        adWeight += weight;

        if (adWeight < 1.0F || !interstitialAd.isLoaded()) {
            return;
        }

        interstitialAd.show();

        adWeight = 0.0F;
    }

    /**
     * Each log method sends one analytics event in category audio and catches any Throwable into
     * the log, so analytics failures never interrupt recording, reversal or playback.
     */
    private void logRecordStartedEvent() {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("record").
                    setLabel("started").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * Sent from onRecordingFinished for every finished recording.
     */
    private void logRecordFinishedEvent() {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("record").
                    setLabel("finished").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * Sent when the delayed record-finished step hands the file to the reverser.
     */
    private void logReverseStartedEvent() {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("reverse").
                    setLabel("started").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * The label is succeeded or failed, taken from the reverser's result.
     */
    private void logReverseFinishedEvent(boolean success) {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("reverse").
                    setLabel(success ? "succeeded" : "failed").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * Marks a play of the original file.
     */
    private void logPlayForwardEvent() {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("play").
                    setLabel("forward").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * Marks a play of the reversed file.
     */
    private void logPlayBackwardEvent() {
        try {
            tracker.send(new HitBuilders.EventBuilder().
                    setCategory("audio").
                    setAction("play").
                    setLabel("backward").
                    build());
        } catch (Throwable th) {
            Log.e(getClass().getName(), th.getMessage(), th);
        }
    }

    /**
     * getUriForFile needs an authority matching a FileProvider declared for this app, or it
     * throws; the read-grant flag lets the receiving app open the URI, and the chooser lets the
     * user pick the target.
     */
    private void share(String audioFileName) {
        Uri audioFileUri = FileProvider.getUriForFile(this,
                "lanrovia.android.reverse.talk.backward.free.fileprovider",
                new File(audioFileName));

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, audioFileUri);

        String appName = getString(R.string.app_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, String.format("Having fun with %s", appName));
        intent.putExtra(Intent.EXTRA_TEXT, "I'm just goofing around! :)");
        intent.setType("audio/aac");

        startActivity(Intent.createChooser(intent, "Share..."));
    }
}
