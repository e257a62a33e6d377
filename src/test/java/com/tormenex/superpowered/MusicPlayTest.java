/*
 * Tests MusicPlay against generated WAV files under Robolectric, checking both return values and
 * the messages to Unity recorded in UnityPlayer.sent. Before each test, setUp writes a 2-second
 * 120 BPM click track with its first click at 0, clears that list and sets the context; tearDown
 * calls destroy after each test.
 */
package com.tormenex.superpowered;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest {
    private Context context;
    private String song;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        song = MusicPlayExample.writeClicks(new File(context.getCacheDir(), "song.wav"), 120, 0, 2000).getPath();
        // The list is cleared so that the message assertions see only this test's calls.
        UnityPlayer.sent.clear();
        MusicPlay.SetContext(context);
    }

    @After
    public void tearDown() {
        MusicPlay.onSuperpoweredDestroy();
    }

    @Test
    public void loadsASongAndTellsUnityItCanPlay() {
        MusicPlay.onSuperpoweredLoadMusic(song, false, true);
        // A good load gives 0, matching the onLoadMusicCallBack(0) message; a missing file gives 1
        // in the next test, and the end of the song gives 2 in the last one.
        assertEquals(0, MusicPlay.onSuperpoweredLoadMusicResult());
        // The duration is in milliseconds: the 2000 ms of samples written in setUp, within 0.1.
        assertEquals(2000, MusicPlay.onSuperpoweredGetDuration(), 0.1);
        assertEquals(Collections.singletonList("SuperpoweredSDK.onLoadMusicCallBack(0)"), UnityPlayer.sent);
    }

    @Test
    public void missingFileGivesTheLoadError() {
        String missing = new File(context.getCacheDir(), "none.wav").getPath();
        MusicPlay.onSuperpoweredLoadMusic(missing, false, true);
        assertEquals(1, MusicPlay.onSuperpoweredLoadMusicResult());
        assertEquals(Collections.singletonList("SuperpoweredSDK.onLoadMusicCallBack(1)"), UnityPlayer.sent);
        // The length lookup answers -1 when the file does not exist.
        assertEquals(-1, MusicPlay.onSuperpoweredGetLength(missing));
    }

    @Test
    public void transportControlsMoveThePlayer() throws Exception {
        MusicPlay.onSuperpoweredLoadMusic(song, false, true);
        // Starting at 500 ms at speed 2, 200 ms of real play moves about 400 ms of song, so a
        // paused position above 800 ms shows that both the seek and the speed took effect.
        MusicPlay.onSuperpoweredSetPosition(500, false, false);
        MusicPlay.onSuperpoweredSetSpeed(2);
        MusicPlay.onSuperpoweredPlay();
        assertTrue(MusicPlay.onSuperpoweredIsPlaying());
        Thread.sleep(200);
        MusicPlay.onSuperpoweredPause();
        assertFalse(MusicPlay.onSuperpoweredIsPlaying());
        float paused = MusicPlay.onSuperpoweredGetPosition();
        assertTrue(paused + " ms", paused > 800);
        // Once paused, the position must not move at all, hence the zero tolerance below.
        Thread.sleep(50);
        assertEquals(paused, MusicPlay.onSuperpoweredGetPosition(), 0);
        // PlayPause toggles: from paused it plays, and a second call pauses again.
        MusicPlay.onSuperpoweredPlayPause();
        assertTrue(MusicPlay.onSuperpoweredIsPlaying());
        MusicPlay.onSuperpoweredPlayPause();
        assertFalse(MusicPlay.onSuperpoweredIsPlaying());
    }

    @Test
    public void queriesGiveTheSongsLength() {
        MusicPlay.onSuperpoweredLoadMusic(song, false, true);
        // The loaded song's length comes back without help, while the lookup by path below needs
        // its media info registered with Robolectric first.
        assertEquals(2000, MusicPlay.onSuperpoweredGetCurrentLength());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(song)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        assertEquals(2000, MusicPlay.onSuperpoweredGetLength(song));
        // A freshly loaded song sits at position 0 and is not playing.
        assertEquals(0, MusicPlay.onSuperpoweredGetPosition(), 0);
        assertFalse(MusicPlay.onSuperpoweredIsPlaying());
    }

    @Test
    public void bpmIsEstimatedFromTheSamples() throws Exception {
        // At 100 BPM with the first click at 300 ms over 6 seconds, beats come every 600 ms,
        // giving ten clicks to estimate from.
        String beats = MusicPlayExample.writeClicks(new File(context.getCacheDir(), "beats.wav"), 100, 300, 6000).getPath();
        // The answer is one string holding the BPM and the first beat in ms, separated by a pipe,
        // checked within 1 BPM and 10 ms.
        String[] bpmAndFirstBeat = MusicPlay.onSuperpoweredGetBPM(beats).split("\\|");
        assertEquals(100, Float.parseFloat(bpmAndFirstBeat[0]), 1);
        assertEquals(300, Float.parseFloat(bpmAndFirstBeat[1]), 10);
    }

    @Test
    public void storageDirectoriesAndCountry() {
        String dirs = MusicPlay.onSuperpoweredSDCardDir();
        // The answer must be a prefix of the app's external files directory path.
        assertTrue(dirs, context.getExternalFilesDir(null).getPath().startsWith(dirs));
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        // With no network or SIM country set, the country falls back to the locale's; the network
        // country then overrides the locale, and the SIM country overrides the network's.
        assertEquals(context.getResources().getConfiguration().locale.getCountry(), MusicPlay.GetDeviceCountry());
        telephony.setNetworkCountryIso("fr");
        assertEquals("fr", MusicPlay.GetDeviceCountry());
        telephony.setSimCountryIso("vn");
        assertEquals("vn", MusicPlay.GetDeviceCountry());
    }

    @Test
    public void endOfSongReachesUnity() throws Exception {
        MusicPlay.onSuperpoweredLoadMusic(song, false, true);
        // From 1900 ms of 2000 at normal speed about 100 ms remain; the loop waits up to 100 times
        // 20 ms for the second message.
        MusicPlay.onSuperpoweredSetPosition(1900, false, false);
        MusicPlay.onSuperpoweredPlay();
        for (int i = 0; i < 100 && UnityPlayer.sent.size() < 2; i++) Thread.sleep(20);
        // Code 2 is sent when playback reaches the end, after which the player reports that it is
        // not playing.
        assertEquals(Arrays.asList("SuperpoweredSDK.onLoadMusicCallBack(0)", "SuperpoweredSDK.onLoadMusicCallBack(2)"), UnityPlayer.sent);
        assertFalse(MusicPlay.onSuperpoweredIsPlaying());
    }
}
