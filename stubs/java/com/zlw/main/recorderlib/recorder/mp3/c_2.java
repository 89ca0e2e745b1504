// Stand-in for the audio recorder library's MP3 recorder under its shipped short name recorder.mp3.c: a microphone device, not in this build, so it never starts.
package com.zlw.main.recorderlib.recorder.mp3;

public class c_2 {
    /** setOutputFile */
    public void a(String path) {
    }

    /** start: false, no microphone is opened here. */
    public boolean d() {
        return false;
    }

    /** stop */
    public void e() {
    }

    /** amplitude of the last buffer */
    public int b() {
        return 0;
    }
}
