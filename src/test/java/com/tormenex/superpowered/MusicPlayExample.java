/*
 * Drives MusicPlay through a full session as a Unity caller would, under Robolectric, and prints
 * each call with its answer: set the context, load a generated click track, play, pause, seek,
 * change speed and volume, toggle, query length and tempo, go to background and foreground, and
 * finally seek near the end so the song finishes before destroy. writeClicks builds the audio and
 * is reused by MusicPlayTest.
 */
package com.tormenex.superpowered;

import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The start: does Unity's part with the plug-in (on the Robolectric main looper) and prints each answer. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The file is 4 seconds long at 120 BPM with the first click at 250 ms, so clicks fall at
        // 250, 750, 1250 ms and so on.
        String song = writeClicks(new File(context.getCacheDir(), "song.wav"), 120, 250, 4000).getPath();
        print("SetContext", MusicPlay.SetContext(context));
        print("onSuperpoweredLoadMusic", MusicPlay.onSuperpoweredLoadMusic(song, false, true));
        print("onSuperpoweredLoadMusicResult", MusicPlay.onSuperpoweredLoadMusicResult());
        print("onSuperpoweredPlay", MusicPlay.onSuperpoweredPlay());
        // The sleeps give the player real time to advance before the position and playing state
        // are read.
        Thread.sleep(300);
        print("onSuperpoweredIsPlaying", MusicPlay.onSuperpoweredIsPlaying());
        print("onSuperpoweredGetPosition", MusicPlay.onSuperpoweredGetPosition());
        print("onSuperpoweredPause", MusicPlay.onSuperpoweredPause());
        print("onSuperpoweredIsPlaying", MusicPlay.onSuperpoweredIsPlaying());
        print("onSuperpoweredSetPosition(1500)", MusicPlay.onSuperpoweredSetPosition(1500, true, false));
        print("onSuperpoweredSetSpeed(2)", MusicPlay.onSuperpoweredSetSpeed(2));
        print("onSuperpoweredSetVolume(0.5)", MusicPlay.onSuperpoweredSetVolume(0.5f));
        print("onSuperpoweredPlayPause", MusicPlay.onSuperpoweredPlayPause());
        Thread.sleep(300);
        print("onSuperpoweredPlayPause", MusicPlay.onSuperpoweredPlayPause());
        print("onSuperpoweredGetPosition", MusicPlay.onSuperpoweredGetPosition());
        print("onSuperpoweredGetDuration", MusicPlay.onSuperpoweredGetDuration());
        print("onSuperpoweredGetCurrentLength", MusicPlay.onSuperpoweredGetCurrentLength());
        // Robolectric's MediaPlayer decodes nothing: tell it the length of the file written above.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(song)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        print("onSuperpoweredGetLength", MusicPlay.onSuperpoweredGetLength(song));
        print("onSuperpoweredGetBPM", MusicPlay.onSuperpoweredGetBPM(song));
        print("onSuperpoweredPlaySFX", MusicPlay.onSuperpoweredPlaySFX(song));
        print("onSuperpoweredBackground", MusicPlay.onSuperpoweredBackground());
        print("onSuperpoweredForeground", MusicPlay.onSuperpoweredForeground());
        print("onSuperpoweredSDCardDir", MusicPlay.onSuperpoweredSDCardDir());
        print("GetDeviceCountry", MusicPlay.GetDeviceCountry());
        // 3800 ms of 4000 leaves 200 ms of song; at the speed of 2 set earlier that is about 100
        // ms of real time, well inside the 300 ms sleep below.
        print("onSuperpoweredSetPosition(3800)", MusicPlay.onSuperpoweredSetPosition(3800, false, false));
        print("onSuperpoweredPlay", MusicPlay.onSuperpoweredPlay());
        Thread.sleep(300);   // at speed 2 the song ends: Unity is told (2)
        print("onSuperpoweredIsPlaying", MusicPlay.onSuperpoweredIsPlaying());
        print("onSuperpoweredDestroy", MusicPlay.onSuperpoweredDestroy());
    }

    private static void print(String call, Object answer) {
        System.out.println(call + " -> " + answer);
    }

    /** Writes a mono 16-bit 44.1 kHz WAV of lengthMs with a short click on every beat at bpm, the first at firstMs. */
    static File writeClicks(File file, double bpm, int firstMs, int lengthMs) throws IOException {
        // The product is taken in long so that rate times lengthMs cannot overflow int: 4000 ms
        // gives 44100 * 4000 / 1000 = 176400 samples.
        int rate = 44100, samples = (int) ((long) rate * lengthMs / 1000);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            // WAV numbers are little-endian while DataOutputStream writes big-endian, so every
            // number goes through reverseBytes; the chunk tags are written as plain ASCII.
            out.writeBytes("RIFF");
            // The RIFF size counts everything after its first 8 bytes: 36 header bytes plus 2
            // bytes per sample, 352836 for 4000 ms.
            out.writeInt(Integer.reverseBytes(36 + samples * 2));
            out.writeBytes("WAVEfmt ");
            // 16 is the byte size of the fmt chunk body that follows.
            out.writeInt(Integer.reverseBytes(16));
            // Two 16-bit fields are packed in one int; after reversal the low half is written
            // first, as the format's field order needs.
            out.writeInt(Integer.reverseBytes(1 | 1 << 16));        // PCM, mono
            out.writeInt(Integer.reverseBytes(rate));
            // The byte rate is 2 bytes per mono 16-bit sample, 88200 per second.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeInt(Integer.reverseBytes(2 | 16 << 16));       // block 2, 16 bits
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(samples * 2));
            // Samples per beat: 44100 * 60 / 120 = 22050, that is 500 ms at 120 BPM.
            double beat = rate * 60 / bpm;
            for (int i = 0; i < samples; i++) {
                // Distance in samples past the latest beat; before firstMs the % of a negative
                // value stays negative, so no click sounds there (250 ms gives -11025 at i = 0).
                double sinceBeat = (i - rate / 1000.0 * firstMs) % beat;
                // A click lasts rate / 50 = 882 samples (20 ms): a sine that decays with a time
                // constant of 200 samples, with silence elsewhere.
                double v = sinceBeat >= 0 && sinceBeat < rate / 50 ? Math.sin(i * 0.3) * Math.exp(-sinceBeat / 200) : 0;
                // Scaling by 30000 keeps a peak of magnitude 1 inside the range of a short.
                out.writeShort(Short.reverseBytes((short) (v * 30000)));
            }
        }
        return file;
    }
}
