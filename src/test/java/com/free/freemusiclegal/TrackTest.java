/*
 * These tests drive a track from a listed row to download or playback. list() launches the app and
 * submits a query. tapRow waits for the row, clicks it and returns the newest dialog. play
 * registers the row's stream with ShadowMediaPlayer, presses Play and hands back the MusicPlayer
 * singleton's current player. state() and barText read that player and the player bar, so every
 * check goes through the same singleton and the activity's content frame.
 */
package com.free.freemusiclegal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

public class TrackTest extends AppTestBase {
    /** Launches the app and lists the tracks that match the query. */
    void list(String query) {
        launch();
        searchView().setQuery(query, true);
    }

    AlertDialog tapRow(int row) throws Exception {
        RecyclerView list = activity.findViewById(R.id.list_view);
        // The wait ensures at least row + 1 rows are laid out, so getChildAt(row) exists.
        await(() -> list.getChildCount() > row);
        list.getChildAt(row).performClick();
        // The click opens an AlertDialog, taken as the newest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Plays the row's track, with Robolectric's MediaPlayer knowing its stream. */
    MediaPlayer play(int row) throws Exception {
        AlertDialog dialog = tapRow(row);
        Uri stream = Uri.parse(activity.adapter.getAdapterItem(row).getStreamUrl());
        // MediaInfo(60000, 0) describes a 60-second track with no preparation delay. Robolectric's
        // player needs this entry for the source before it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // EMULATE makes calls made in the wrong state behave as on a real MediaPlayer. The
        // listener applies to players created after it is set.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(EMULATE));
        // The negative button is Play, and the positive button is Download.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idle runs the prepare callback, so playback has started before the player is returned.
        idle();
        return mediaPlayer();
    }

    MediaPlayer mediaPlayer() {
        // This reads the singleton's current player, which becomes null once playback is
        // cancelled.
        return (MediaPlayer) field(MusicPlayer.getInstance(activity), "mediaPlayer");
    }

    ShadowMediaPlayer.State state() {
        return shadowOf(mediaPlayer()).getState();
    }

    /** The text of the player bar, which sits over the content as the content frame's last child. */
    String barText(int id) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The bar is added after the layout, so it is the last child. With no bar, the last child
        // has no play_pause_button and the method returns null.
        View bar = content.getChildAt(content.getChildCount() - 1);
        return bar.findViewById(R.id.play_pause_button) == null ? null : ((TextView) bar.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARowOffersDownloadAndPlay() throws Exception {
        list("granite");
        AlertDialog dialog = tapRow(0);
        assertTrue(dialog.isShowing());
        // The dialog title is the track title.
        assertEquals("Granite", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Download", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Play", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void downloadEnqueuesTheStreamIntoTheMusicFolder() throws Exception {
        list("night");
        // The positive button enqueues the download.
        tapRow(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowDownloadManager downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager.class));
        // Exactly one request reached the system DownloadManager.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://stream.example/3.mp3", request.getUri().toString());
        // The request title keeps the slash.
        assertEquals("Night/Day Mix", request.getTitle().toString());
        assertEquals(activity.getString(R.string.app_name), request.getDescription().toString());
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // In the file name the slash in "Night/Day Mix" becomes an underscore and ".mp3" is added,
        // giving Night_Day Mix.mp3 in the public Music folder.
        assertEquals(new File(music, "Night_Day Mix.mp3").getPath(), request.getDestination().getPath());
    }

    @Test
    public void playShowsTheBarAndStartsOncePrepared() throws Exception {
        list("lena");
        MediaPlayer first = play(0);
        assertEquals("Morning Drive", barText(R.id.title));
        assertEquals("Lena Hart", barText(R.id.subtitle));
        // The player is STARTED after play's single idle because the registered preparation delay
        // is 0.
        assertEquals(STARTED, state());
        assertEquals(DataSource.toDataSource(activity, Uri.parse("https://stream.example/1.mp3")), shadowOf(mediaPlayer()).getDataSource());
        // Playback requested audio focus on the music stream.
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().streamType);

        MediaPlayer second = play(1);
        // Playing another row ends the old player instead of reusing it.
        assertEquals(END, shadowOf(first).getState());
        assertEquals("Night/Day Mix", barText(R.id.title));
        // The content frame still has only the layout and one bar, so no second bar was added.
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        assertEquals(STARTED, state());
        // Replaying the same row also ends the current player and starts a new one.
        play(1);
        assertEquals(END, shadowOf(second).getState());
        assertEquals(STARTED, state());
    }

    @Test
    public void aRecreatedScreenPlaysInItsOwnBar() throws Exception {
        list("lena");
        MediaPlayer first = play(0);
        // recreate destroys and rebuilds the activity, while the MusicPlayer singleton and its
        // player outlive it.
        controller.recreate();
        activity = controller.get();
        searchView().setQuery("lena", true);
        play(1);
        // Playing from the new screen ends the old player and shows the bar in the new activity's
        // content.
        assertEquals(END, shadowOf(first).getState());
        assertEquals("Night/Day Mix", barText(R.id.title));
        assertEquals(STARTED, state());
    }

    @Test
    public void playerBarPausesResumesFollowsFocusAndCancels() throws Exception {
        list("granite");
        play(0);
        ImageButton playPause = activity.findViewById(R.id.play_pause_button);
        // Each click toggles between pause and play and switches the icon to match the new state.
        playPause.performClick();
        assertEquals(PAUSED, state());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(STARTED, state());
        assertEquals(R.drawable.ic_pause_white_24dp, shadowOf(playPause.getDrawable()).getCreatedFromResId());

        // Pausing the activity pauses playback.
        controller.pause();
        assertEquals(PAUSED, state());
        controller.resume();
        playPause.performClick();

        AudioManager.OnAudioFocusChangeListener focus = shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss pauses playback and a later gain resumes it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PAUSED, state());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(STARTED, state());
        // After a permanent loss, a gain leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PAUSED, state());

        MediaPlayer player = mediaPlayer();
        // Cancel ends the player, removes the bar and clears the player field.
        activity.findViewById(R.id.cancel).performClick();
        assertEquals(END, shadowOf(player).getState());
        assertNull(barText(R.id.title));
        // A click on the detached button must not bring a player back.
        playPause.performClick();
        assertNull(mediaPlayer());
    }

    @Test
    public void theEndOfTheTrackRemovesTheBar() throws Exception {
        list("granite");
        MediaPlayer player = play(0);
        // Moving the clock 61 s, past the 60000 ms registered in play, completes the track.
        // Completion ends the player and removes the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(END, shadowOf(player).getState());
        assertNull(barText(R.id.title));
    }
}
