// Stand-in for the FFmpeg Android library, whose binaries run only on Android: runs this machine's
// ffmpeg (Debian's package) instead, one command at a time, off the calling thread.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;

    private String binary;
    private boolean running;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null)
            instance = new FFmpeg();

        return instance;
    }

    /**
     * This searches PATH for an executable ffmpeg and calls the handler at once on the caller's
     * thread, where the library installs its bundled binary in an AsyncTask.
     */
    public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        String path = System.getenv("PATH");

        if (path == null)
            throw new FFmpegNotSupportedException("No PATH to look for ffmpeg in");

        for (String directory : path.split(File.pathSeparator)) {
            File file = new File(directory, "ffmpeg");

            if (file.canExecute()) {
                binary = file.getPath();
                handler.onSuccess();
                return;
            }
        }

        handler.onFailure();
    }

    public synchronized void execute(String[] command, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running)
            throw new FFmpegCommandAlreadyRunningException("An FFmpeg command is already running");

        running = true;

        final List<String> arguments = new ArrayList<>();
        arguments.add(binary);
        arguments.addAll(Arrays.asList(command));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every callback here runs on this worker thread, where the library's AsyncTask
                // calls them on the UI thread.
                handler.onStart();

                StringBuilder output = new StringBuilder();
                boolean succeeded = false;

                try {
                    Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
                    process.getOutputStream().close();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        handler.onProgress(line);
                    }

                    succeeded = process.waitFor() == 0;
                } catch (Exception e) {
                    output.append(e);
                }

                synchronized (FFmpeg.this) {
                    running = false;
                }

                if (succeeded)
                    handler.onSuccess(output.toString());
                else
                    handler.onFailure(output.toString());

                handler.onFinish();
            }
        }).start();
    }
}
