/*
 * Controls MusicPlayService only by broadcasting ACTION plus a command name and reading the
 * broadcasts it sends back under the same prefix. startService registers each path's duration and
 * preparation delay with ShadowMediaPlayer before the service can load it. A create listener
 * captures the service's MediaPlayer and its shadow, so tests can check the real player state.
 * send idles the main looper after every broadcast, so the receiver and whatever it posts have run
 * before the next assertion. Timed events are reached with idleFor, and the progress thread needs
 * real sleep.
 */
package com.solvito.tiku.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayServiceTest {

    private static final String ACTION = "com.solvito.jiaoshiZP.tiku.action.";
    private static final String LOCAL = "/sdcard/lesson.mp3";
    private static final String STREAM = "http://localhost/lesson.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicPlayService> service;
    private MediaPlayer player;
    private ShadowMediaPlayer shadowPlayer;

    @Before
    public void startService() {
        // MediaInfo takes a duration and a preparation delay in ms: the local file lasts 60 s and
        // is ready at once, and the stream lasts 200 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LOCAL), new MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new MediaInfo(200000, 0));
        // Fires for every MediaPlayer created, so player and shadowPlayer always hold the latest
        // one.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> {
            player = created;
            shadowPlayer = shadow;
        });
        service = Robolectric.buildService(MusicPlayService.class,
                new Intent(app, MusicPlayService.class)).create().startCommand(0, 1);
    }

    @After
    public void stopService() {
        service.destroy();
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // idle runs only tasks already due; anything scheduled later needs idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(String path) {
        send(new Intent(ACTION + "PLAY").putExtra("newmediapath", path));
    }

    private void seekTo(int millis) {
        send(new Intent(ACTION + "SEEKTO").putExtra("currentProgress", millis));
    }

    /** Copies the list first: the progress thread may add to it meanwhile. */
    private List<Intent> sent(String action) {
        return new ArrayList<>(shadowOf(app).getBroadcastIntents()).stream()
                .filter(intent -> (ACTION + action).equals(intent.getAction())).collect(Collectors.toList());
    }

    @Test
    public void playsALocalFileUnderBroadcastCommands() throws Exception {
        play(LOCAL);
        Intent prepared = sent("PLAY_STATE").get(0);
        assertEquals(1, prepared.getIntExtra("playState", 0));
        // The reported duration is the 60000 registered for LOCAL in startService.
        assertEquals(60000, prepared.getIntExtra("playduration", 0));
        assertTrue(player.isPlaying());

        // Progress broadcasts come from a separate thread, so real time must pass before idling
        // delivers them.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sent("PLAY_UPDATE_PROGRESS").isEmpty());

        send(new Intent(ACTION + "PAUSE"));
        assertEquals(State.PAUSED, shadowPlayer.getState());
        // newmedia false resumes the current player rather than loading a path.
        send(new Intent(ACTION + "PLAY").putExtra("newmedia", false));
        assertEquals(State.STARTED, shadowPlayer.getState());

        // Advancing the looper clock 61 s passes the 60 s duration, so the shadow completes
        // playback and the service should report state 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        List<Intent> states = sent("PLAY_STATE");
        assertEquals(4, states.get(states.size() - 1).getIntExtra("playState", 0));
    }

    @Test
    public void streamSeeksOnlyWithinTheBufferAndReportsIt() {
        play(STREAM);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200000, sent("PLAY_STATE").get(0).getIntExtra("playduration", 0));
        // Reads the listener the service registered from MediaPlayer's private field and calls it
        // directly, so the test can set how much is buffered.
        MediaPlayer.OnBufferingUpdateListener buffering =
                ReflectionHelpers.getField(player, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(player, 40);
        assertEquals(40, sent("CURRENT_MUSIC_CHANGED").get(0).getIntExtra("secondaryProgress", 0));

        // 40% of 200000 ms buffered is 80000 ms. A seek to 90000 lies beyond that and is refused,
        // while 70000 lies inside and lands exactly.
        seekTo(90000);
        assertTrue(player.getCurrentPosition() < 80000);
        seekTo(70000);
        assertEquals(70000, player.getCurrentPosition());
    }

    @Test
    public void secureStreamIsPreparedInTheBackground() {
        String secure = "https://localhost/lesson.mp3";
        // A 1000 ms preparation delay keeps an asynchronous prepare pending until the looper clock
        // moves.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(secure), new MediaInfo(200000, 1000));
        play(secure);
        // Still PREPARING right after play, which shows prepareAsync was used rather than a
        // blocking prepare.
        assertEquals(State.PREPARING, shadowPlayer.getState());
        // One second on the clock completes preparation, and the service's prepared callback
        // starts playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(State.STARTED, shadowPlayer.getState());
    }

    @Test
    public void analysisClipStartsAtItsOffsetAndSeeksWithinItsEnd() {
        // The clip is 30000 ms long and starts at 10000, so it spans 10000 to 40000 ms of the
        // file.
        send(new Intent(ACTION + "PLAY").putExtra("newmediapath", LOCAL).putExtra("fromanaly", true)
                .putExtra("playduration", 30000).putExtra("playstartmills", 10000));
        assertEquals(10000, player.getCurrentPosition());
        // The service should not report playduration for a clip.
        assertFalse(sent("PLAY_STATE").get(0).hasExtra("playduration"));

        // 41000 is past the clip's end at 40000 and is refused, while 39000 lies inside and is
        // applied.
        seekTo(41000);
        assertTrue(player.getCurrentPosition() < 41000);
        seekTo(39000);
        assertEquals(39000, player.getCurrentPosition());
    }

    @Test
    public void emptyPathPlaysNothingAndStopServiceStopsIt() {
        play("");
        assertFalse(player.isPlaying());
        // An empty path must not reach the player, so no PLAY_STATE is broadcast.
        assertTrue(sent("PLAY_STATE").isEmpty());

        send(new Intent(ACTION + "PLAY_STOP_SERVICE"));
        // ShadowService records that the service called stopSelf on this command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }
}
