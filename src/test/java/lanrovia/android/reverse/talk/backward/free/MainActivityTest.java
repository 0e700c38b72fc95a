/*
 * Drives MainActivity under Robolectric through its record, stop, reverse, play and share buttons,
 * and checks the screen and the logged events that each step should leave. Before every test,
 * setUp clears the FileProvider's cached roots and names the two audio files in the app's files
 * folder, original.aac and reverted.aac. Each test then launches a fresh activity, which is
 * expected to mark a button usable through a Boolean view tag only when that button's file exists.
 * Recording and reversal run on worker threads, so the tests move the main looper's clock with
 * advance and poll with waitFor until the Tracker log shows the expected hits. Analytics hits and
 * interstitial ads are read back from ShadowLog under the tags their libraries log with, and the
 * host's ffmpeg both writes test audio and decodes the results.
 */
package lanrovia.android.reverse.talk.backward.free;

import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The app's and the rate dialog's own classes are instrumented, so that their clock is the host's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"lanrovia.android.reverse.talk.backward.free", "com.androidsx.rateme"})
public class MainActivityTest {
    // These four buttons need a saved file: the first two act on the original take, the last two
    // on the reversed one.
    private static final int[] FILE_BUTTONS = {
            R.id.original_play, R.id.original_share, R.id.original_play_reverse, R.id.reversed_share};

    // The activity is expected to keep the take and its reversal at these paths, and the names
    // must match the content URIs that assertShares checks.
    private File original;
    private File reversed;
    // Each launch replaces this field, so the helpers always look at the most recently built
    // activity.
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The FileProvider keeps its roots for the process, and each test has data folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is not public, hence setAccessible, and get(null) reads it as a static field.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        File audio = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio");
        // The folder must exist before createNewFile or ffmpeg writes into it, ahead of any
        // launch.
        audio.mkdirs();
        original = new File(audio, "original.aac");
        // The reversed file is named reverted.aac, which matches the URI that shareReversed
        // expects.
        reversed = new File(audio, "reverted.aac");
    }

    @Test
    public void startOffersOnlyFilesLeftByAnEarlierRun() throws Exception {
        launch();
        assertEquals("00:00.000", time());
        assertNotNull(((ImageView) view(R.id.mic)).getDrawable());
        for (int button : FILE_BUTTONS)
            assertFalse(available(button));

        // Empty files are enough, because the second launch only checks that they exist; it must
        // mark all four buttons usable and draw them at alpha 0.9.
        original.createNewFile();
        reversed.createNewFile();
        launch();
        for (int button : FILE_BUTTONS) {
            assertTrue(available(button));
            assertEquals(0.9F, view(button).getAlpha(), 0.001F);
        }
    }

    @Test
    public void recordAsksForPermissionThenRecordsAndCounts() throws Exception {
        launch();
        tap(R.id.original_record);
        // The first tap comes before the permission is granted, so it must only request
        // RECORD_AUDIO and not start recording.
        assertArrayEquals(new String[]{RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Robolectric does not answer the request by itself, so the test grants the permission and
        // then calls the callback by hand; that callback is what must start the recording.
        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        activity.onRequestPermissionsResult(0, new String[]{RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(R.drawable.record_active, recordImage());

        // After 1.5 s of clock, the timer must show at least one second and still be below the
        // ten-second limit.
        advance(1500);
        assertTimeBetween("00:01.000", "00:10.000");

        stopAndWaitForReversal();
    }

    /**
     * Like a device's recorder, one that failed to start takes no settings until it is reset.
     */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        /**
         * This is static so the test can switch every recorder shadow at once without holding the
         * recorder itself.
         */
        static boolean busy;
        private boolean failed;

        @Implementation
        @Override
        protected void setAudioSource(int audioSource) {
            if (failed)
                throw new IllegalStateException("Not reset after a failure");
            super.setAudioSource(audioSource);
        }

        @Implementation
        @Override
        protected void start() {
            // failed is set before the throw, so the same recorder that refused to start also
            // rejects setAudioSource until reset is called.
            failed = busy;
            if (busy)
                throw new IllegalStateException("The microphone is in use");
            super.start();
        }

        @Implementation
        @Override
        protected void reset() {
            failed = false;
            super.reset();
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recordingThatCannotStartShowsSnackbarAndTheNextTapRecords() throws Exception {
        BusyMicrophone.busy = true;
        launchRecording();
        // This runs what is queued on the main looper, so the snackbar view exists before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        TextView snackbar = (TextView) view(android.support.design.R.id.snackbar_text);
        assertEquals("We couldn't start recording... :(", snackbar.getText().toString());
        assertEquals(R.drawable.record, recordImage());

        BusyMicrophone.busy = false;
        // This tap can record only if the activity reset its recorder after the failure, because
        // otherwise the shadow throws from setAudioSource.
        tap(R.id.original_record);
        assertEquals(R.drawable.record_active, recordImage());
        tap(R.id.original_record);
        // The shadow recorder wrote no audio, so the reversal is expected to fail, and waiting for
        // that hit leaves no ffmpeg run going.
        waitFor(() -> hits().contains(hit("reverse", "failed")));
    }

    @Test
    public void secondTapStopsAndOffersTheOriginal() throws Exception {
        launchRecording();
        tap(R.id.original_record);
        // The buttons come back on the UI thread 250 ms after the stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        assertEquals(R.drawable.record, recordImage());
        assertTrue(available(R.id.original_play));
        assertTrue(available(R.id.original_share));
        assertFalse(available(R.id.original_play_reverse));
        waitFor(() -> hits().size() == 4);
    }

    @Test
    public void recordingStopsAfterTenSeconds() throws Exception {
        // The start time is taken before launch, so stoppedAfter also holds the launch and the
        // frames run meanwhile; the 11500 bound allows 1.5 s for that.
        long start = SystemClock.uptimeMillis();
        launchRecording();
        // Frames move the clock on a little too, so the stop is seen a little after it happens.
        advance(9000);
        // Stepping 250 ms at a time finds the stop to within one step, plus the frame time that
        // advance adds.
        while (recordImage() == R.drawable.record_active)
            advance(250);
        long stoppedAfter = SystemClock.uptimeMillis() - start;
        assertTrue(String.valueOf(stoppedAfter), stoppedAfter >= 10000 && stoppedAfter < 11500);

        // The buttons return after the stop on the UI thread, so this waits for them instead of
        // checking once.
        waitFor(() -> available(R.id.original_play));
        waitFor(() -> hits().size() == 4);
    }

    @Test
    public void stoppedTakeIsReversed() throws Exception {
        launchRecording();
        // What the microphone took: half a second of tone, then half a second of silence.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=0.5,apad=pad_dur=0.5", "-c:a", "aac",
                "-f", "mp4", original.getPath());
        stopAndWaitForReversal();

        assertTrue(available(R.id.original_play_reverse));
        assertTrue(available(R.id.reversed_share));
        assertEquals(hit("reverse", "succeeded"), hits().get(3));

        byte[] take = decode(original);
        byte[] backwards = decode(reversed);
        // The lengths may differ by a few encoder frames, so take.length / 20 allows 5%, for
        // example 4410 bytes on an 88200-byte take.
        assertEquals(take.length, backwards.length, take.length / 20);
        int half = backwards.length / 2;
        // Reversed, the silence comes first: the summed amplitude of the first half must be under
        // a tenth of the second half's, where the tone now is.
        assertTrue(loudness(backwards, 0, half) * 10 < loudness(backwards, half, backwards.length));
    }

    @Test
    public void takeThatIsNotAudioFailsToReverseAndUsageEventsAreSent() throws Exception {
        launchRecording();
        // Plain text where AAC is expected makes ffmpeg fail, which must leave both reversed-file
        // buttons unusable.
        Files.write(original.toPath(), "not audio".getBytes());
        stopAndWaitForReversal();

        assertFalse(available(R.id.original_play_reverse));
        assertFalse(available(R.id.reversed_share));
        assertEquals(Arrays.asList(hit("record", "started"), hit("record", "finished"),
                hit("reverse", "started"), hit("reverse", "failed")), hits());
    }

    @Test
    public void playOriginalCountsLocksTheOtherButtonsAndRestoresThem() throws Exception {
        startPlaying(original, R.id.original_play);
        assertEquals(Arrays.asList(hit("play", "forward")), hits());

        // While a file plays, taps on share and record must be ignored: no chooser starts and the
        // record image stays idle.
        tap(R.id.original_share);
        tap(R.id.original_record);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(R.drawable.record, recordImage());

        finishPlaying(R.id.original_share);
        // Once playback has ended, the timer is back at zero.
        assertEquals("00:00.000", time());
    }

    @Test
    public void playReversedCounts() throws Exception {
        startPlaying(reversed, R.id.original_play_reverse);
        assertEquals(Arrays.asList(hit("play", "backward")), hits());

        finishPlaying(R.id.reversed_share);
    }

    @Test
    public void unavailableFilePlaysNothing() throws Exception {
        launch();
        // With no files present, the play taps must neither move the timer nor log a play hit,
        // even after half a second.
        tap(R.id.original_play);
        tap(R.id.original_play_reverse);
        advance(500);

        assertEquals("00:00.000", time());
        assertTrue(hits().isEmpty());
    }

    @Test
    public void shareOriginal() throws Exception {
        original.createNewFile();
        launch();
        assertShares(R.id.original_share, "original.aac");
    }

    @Test
    public void shareReversed() throws Exception {
        reversed.createNewFile();
        launch();
        assertShares(R.id.reversed_share, "reverted.aac");
    }

    @Test
    public void everyFifthStoppedRecordingShowsAnInterstitial() throws Exception {
        // The permission is granted before launch, so every first tap records straight away.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        launch();
        for (int stops = 1; stops <= 10; stops++) {
            tap(R.id.original_record);
            tap(R.id.original_record);
            // Two taps record and stop. Integer division expects 0 ads for stops 1 to 4, 1 ad from
            // stop 5, and 2 ads at stop 10.
            assertEquals(stops / 5, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
        // Each stop asked for a reversal, and each fails: no take was written, or another one runs.
        waitFor(() -> Collections.frequency(hits(), hit("reverse", "failed")) == 10);
    }

    @Test
    public void rateDialogShowsFromTheThirdLaunchTwoDaysAfterTheFirst() {
        launch();
        // Two days of looper time pass between the first launch and the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(2));
        launch();
        // The second launch comes late enough, but only the third counts, so no dialog may be
        // shown yet.
        assertNull(activity.getFragmentManager().findFragmentByTag("plain-dialog"));

        launch();
        // Idling lets the dialog's fragment transaction commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("plain-dialog");
        assertTrue(dialog.getDialog().isShowing());
        // The header is the first child of the dialog's view and carries the app's name.
        TextView header = (TextView) ((ViewGroup) dialog.getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.app_name), header.getText().toString());
    }

    private void launch() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so
        // each call is a fresh launch that reads the files again.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void launchRecording() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO);
        launch();
        tap(R.id.original_record);
    }

    /**
     * Stops the recording and waits for the reversal that follows, so that none is left running.
     */
    private void stopAndWaitForReversal() throws InterruptedException {
        tap(R.id.original_record);
        waitFor(() -> hits().size() == 4);
    }

    /**
     * Plays a five-second file, as a device would know it, and checks that the timer counts.
     */
    private void startPlaying(File file, int button) throws Exception {
        file.createNewFile();
        // MediaInfo(5000, 0) sets a duration of 5000 ms with no preparation delay, so playback
        // ends after five seconds of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        launch();

        tap(button);
        advance(500);
        // After 500 ms of clock, the timer must be past 250 ms but must not have reached the
        // five-second end.
        assertTimeBetween("00:00.250", "00:05.000");
    }

    /**
     * Lets the playback end, and the 250 ms after it, on the UI thread; then the given share button
     * takes taps again.
     */
    private void finishPlaying(int shareButton) {
        // 5500 ms covers the 5000 ms of play and the 250 ms that follow, with 250 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
        tap(shareButton);
        // A started chooser shows that the share button takes taps again.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    private void assertShares(int button, String fileName) {
        tap(button);

        // The share is wrapped in a chooser, and its inner ACTION_SEND carries the content URI
        // built from the provider authority and the audio root.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/aac", send.getType());
        assertEquals(Uri.parse("content://lanrovia.android.reverse.talk.backward.free.fileprovider/audio/" + fileName),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Having fun with " + activity.getString(R.string.app_name),
                send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private boolean available(int id) {
        // A null tag or any tag other than Boolean TRUE counts as unusable.
        return Boolean.TRUE.equals(view(id).getTag());
    }

    private String time() {
        return ((TextView) view(R.id.progress_time)).getText().toString();
    }

    private void assertTimeBetween(String from, String to) {
        // Plain string order works because each time has the fixed mm:ss.SSS shape; for example,
        // 00:01.502 sorts between 00:01.000 and 00:10.000.
        assertTrue(time(), time().compareTo(from) >= 0 && time().compareTo(to) < 0);
    }

    private int recordImage() {
        // This reads back the drawable resource the image was made from, so record and
        // record_active can be told apart.
        return shadowOf(((ImageView) view(R.id.original_record)).getDrawable()).getCreatedFromResId();
    }

    private static String hit(String action, String label) {
        // The format matches the Tracker's log line, which prints the hit map in category, action,
        // label order.
        return String.format("Hit: {category=audio, action=%s, label=%s}", action, label);
    }

    private static List<String> hits() {
        List<String> hits = new ArrayList<>();
        // Each call reads the whole log again, so polling also sees hits that worker threads
        // logged since the last call.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            hits.add(item.msg);
        return hits;
    }

    /**
     * Gives the worker threads real time to start, moves the app's clock on, then gives them real
     * time to report while the main looper runs.
     */
    private static void advance(long millis) throws InterruptedException {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Fifteen rounds of 20 ms give the worker threads about 300 ms of real time, and the
        // looper idles after each round so their posted results run.
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // There are at most 500 tries of 20 ms, about ten seconds of real time, and each try also
        // moves the looper 20 ms; the final assert reports a timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static byte[] ffmpeg(String... arguments) throws Exception {
        // -v error limits ffmpeg's output to errors, and -y lets it overwrite a file that already
        // exists.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // stdout is read to the end before waitFor, so a large decode cannot stall on a full pipe.
        try (InputStream input = process.getInputStream()) {
            input.transferTo(output);
        }
        // A non-zero exit code fails the test.
        assertEquals(0, process.waitFor());
        return output.toByteArray();
    }

    private static byte[] decode(File file) throws Exception {
        // ffmpeg writes mono, signed 16-bit little-endian PCM to stdout, so byte lengths compare
        // directly with sample counts.
        return ffmpeg("-i", file.getPath(), "-ac", "1", "-f", "s16le", "-");
    }

    private static long loudness(byte[] pcm, int from, int to) {
        long sum = 0;
        // from & ~1 starts on an even byte so that each pair is one sample, and i + 1 < to drops a
        // trailing odd byte.
        for (int i = from & ~1; i + 1 < to; i += 2)
            sum += Math.abs((short) ((pcm[i] & 0xFF) | (pcm[i + 1] << 8)));
        return sum;
    }
}
