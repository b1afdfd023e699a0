/*
 * Plays one streamed item at a time and shows a bar with its title, user name and artwork over the
 * activity's content view. A single instance lives in a static field; getInstance swaps it for a
 * new one when a different activity asks. setCurrentItem attaches the bar, releases any earlier
 * player and starts asynchronous preparation, and onPrepared starts playback. Completion, a
 * playback error, a failed data source and the cancel button all end in cancel, which releases the
 * player, gives up audio focus and detaches the bar. play requests transient audio focus, and the
 * focus listener pauses on loss and resumes after a transient loss.
 */
package com.free.freemusiclegal;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.freemusiclegal.models.Item;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class MusicPlayer implements View.OnClickListener {
    /**
     * volatile lets the unlocked first read in getInstance see a fully built instance.
     */
    private static volatile MusicPlayer Instance = null;

    /**
     * Listens to its own events and forwards each one to the MusicPlayer set by setMusicPlayer,
     * which must run before setDataSourceAndPrepare because it supplies the activity used as the
     * data-source context.
     */
    private static class PreviewPlayer extends MediaPlayer implements
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnErrorListener,
            MediaPlayer.OnCompletionListener {

        private MusicPlayer musicPlayer;
        private Activity mActivity;

        public PreviewPlayer() {
        }

        /**
         * Re-pointing the listeners here lets a retained player be adopted by a new MusicPlayer,
         * as in the else branch of setCurrentItem.
         */
        public void setMusicPlayer(MusicPlayer musicPlayer) {
            this.musicPlayer = musicPlayer;
            this.mActivity = musicPlayer.activity;

            setOnPreparedListener(this);
            setOnErrorListener(this);
            setOnCompletionListener(this);
        }

        public void setDataSourceAndPrepare(Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {

            setDataSource(mActivity, uri);
            prepareAsync();
        }

        @Override
        public void onPrepared(MediaPlayer mp) {

            musicPlayer.onPrepared(mp);

        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            musicPlayer.onCompletion(mp);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            return musicPlayer.onError(mp, what, extra);
        }
    }

    /**
     * Set only when a transient loss pauses a playing track, so a later focus gain resumes that
     * track but not one the user paused.
     */
    private boolean pausedByTransientLossOfFocus;
    /**
     * Keeps setCurrentItem from adding the bar to parent twice; cancel clears it once the bar is
     * removed.
     */
    private boolean isPlayerAttachedToWindow = false;
    private ViewGroup parent;
    private View musicPlayerView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageButton playPauseButton;
    private ImageButton cancelButton;
    private ImageView imageView;
    private PreviewPlayer mediaPlayer;
    private Item currentItem;
    private Handler handler;

    /**
     * Reset to false before each fresh preparation and set true in onPrepared; play starts the
     * player only when it is true.
     */
    private boolean prepared = false;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Once cancel has nulled the player, any later focus event just gives focus up.
            if (mediaPlayer == null) {
                audioManager.abandonAudioFocus(this);
                return;
            }
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (pausedByTransientLossOfFocus) {
                        pausedByTransientLossOfFocus = false;
                        play();
                    }
                    break;
                // Ducking is handled like a transient loss: the track pauses instead of playing
                // quieter.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (mediaPlayer.isPlaying()) {
                        pausedByTransientLossOfFocus = true;
                        mediaPlayer.pause();
                    }
                    break;
                // Permanent loss pauses and clears the flag, so a later gain does not resume
                // playback.
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausedByTransientLossOfFocus = false;
                    mediaPlayer.pause();
                    break;
            }
        }
    };


    private Activity activity;

    /**
     * Reachable only through getInstance. The bar is inflated against the content frame without
     * attaching it, so it stays hidden until setCurrentItem adds it.
     */
    private MusicPlayer(Activity activity) {
        setActivity(activity);

        parent = getActivity().findViewById(android.R.id.content);
        musicPlayerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player, parent, false);

        titleView = musicPlayerView.findViewById(R.id.title);
        subtitleView = musicPlayerView.findViewById(R.id.subtitle);
        playPauseButton = musicPlayerView.findViewById(R.id.play_pause_button);
        cancelButton = musicPlayerView.findViewById(R.id.cancel);
        imageView = musicPlayerView.findViewById(R.id.player_image_view);

        playPauseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Hardware volume keys now change the music stream while this activity is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);

        handler = new Handler();


    }

    public static MusicPlayer getInstance(Activity activity) {
        MusicPlayer localInstance = Instance;
        // Compares by identity, so a new activity object, even one of the same class, gets a new
        // MusicPlayer and the old one is cancelled.
        if (localInstance == null || localInstance.getActivity() != activity) {
            synchronized (MusicPlayer.class) {
                // Re-read under the lock so that two threads passing the first check do not both
                // build an instance.
                localInstance = Instance;
                if (localInstance == null || localInstance.getActivity() != activity) {
                    // A new activity, such as after rotation, gets its own bar. The old one's
                    // player is released with its bar.
                    if (localInstance != null) {
                        localInstance.cancel();
                    }
                    Instance = localInstance = new MusicPlayer(activity);
                }
            }
        }
        return localInstance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public MusicPlayer setCurrentItem(Item item) {


        // The previous player, of this item or another, is released, so that only one plays.
        if (mediaPlayer != null) {
            mediaPlayer.release();

        }
        // The bar is appended last to the content frame, so it draws above the other views.
        if (!isPlayerAttachedToWindow) {
            parent.addView(musicPlayerView);
            isPlayerAttachedToWindow = true;
        }

        this.currentItem = item;

        titleView.setText(item.getTitle());
        subtitleView.setText(item.getUser().getUsername());
        Picasso.with(imageView.getContext()).load(item.getArtworkUrl()).into(imageView);
        // Reuse a player retained across a configuration change, if any
        PreviewPlayer retainedPlayer = (PreviewPlayer) activity.getLastNonConfigurationInstance();
        // Without a retained player a fresh one is made and prepared asynchronously; prepared is
        // reset so play waits for onPrepared.
        if (retainedPlayer == null) {
            mediaPlayer = new PreviewPlayer();
            mediaPlayer.setMusicPlayer(this);
            prepared = false;

            try {
                // On IOException the player is released and the bar removed, as on a stream error.
                mediaPlayer.setDataSourceAndPrepare(Uri.parse(item.getStreamUrl()));
            } catch (IOException e) {
                e.printStackTrace();
                // cancel nulls mediaPlayer, but prepared stays false, so a chained play() only
                // requests focus and never touches the missing player.
                cancel();
            }
        } else {
            // A retained player keeps its playback state; only its listeners and activity move to
            // this instance, and prepared keeps its current value.
            mediaPlayer = retainedPlayer;
            mediaPlayer.setMusicPlayer(this);
        }
        return this;
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        mediaPlayer = (PreviewPlayer) mp;
        // Playback starts as soon as the stream is ready. MainActivity chains play() right after
        // setCurrentItem, so focus has already been requested by then.
        mediaPlayer.start();
    }

    private void onCompletion(MediaPlayer mp) {
        cancel();
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void play() {

        // Focus is requested on every call, including resumes from the button and from the focus
        // listener.
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // A player that is still preparing is started by onPrepared.
        if (prepared) {
            mediaPlayer.start();
        }


    }

    public void pause() {

        // mediaPlayer is null before the first item and after cancel.
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    public void cancel() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;

            // Focus is given up only when a player existed, which happens inside this branch.
            audioManager.abandonAudioFocus(audioFocusChangeListener);
        }
        // Removes the bar through its actual parent, so this also works when the bar is not
        // attached.
        ViewGroup viewGroup = (ViewGroup) musicPlayerView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(musicPlayerView);
            isPlayerAttachedToWindow = false;
        }
    }

    /**
     * Reads isPlaying right after a toggle; before preparation it is false, so the icon shows the
     * play arrow.
     */
    private void updatePausePlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                playPauseButton.setImageResource(R.drawable.ic_pause_white_24dp);
            } else {
                playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.play_pause_button) {
            if (mediaPlayer == null)
                return;
            // While preparing, isPlaying is false, so play() runs and only requests focus; the
            // sound then begins from onPrepared.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                play();
            }
            updatePausePlay();
        } else if (view.getId() == R.id.cancel) {
            cancel();
        }
    }

    /**
     * Releases the player and removes the bar. Returning true marks the error as handled, so
     * MediaPlayer does not go on to call onCompletion.
     */
    private boolean onError(MediaPlayer mp, int what, int extra) {
        cancel();
        return true;
    }
}
