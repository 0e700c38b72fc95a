// Stand-in for the FFmpeg Android library, whose binaries run only on Android: see FFmpeg.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
