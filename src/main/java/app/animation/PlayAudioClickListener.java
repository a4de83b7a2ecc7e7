/*
 * A click toggles playback through fragment.mediaPlayer, which is non-null only while a player
 * started here has not been released. Each click either stops the current sound or starts a new
 * player from the beginning.
 */
package app.animation;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;

import com.calroren.facemorphing.FirstFragment;

import java.io.IOException;

/**
 * Plays the session's sound with the fragment's MediaPlayer, or stops it while it plays. A loaded
 * sound is a file in the session folder; any other label names a bundled file under "Audio/".
 */
public final class PlayAudioClickListener implements View.OnClickListener {
    public final FirstFragment fragment;

    public PlayAudioClickListener(FirstFragment firstFragment) {
        this.fragment = firstFragment;
    }

    @Override
    public final void onClick(View view) {
        MediaPlayer player = fragment.mediaPlayer;
        if (player != null) {
            // A playing sound is stopped; a finished one is released before it is played again.
            boolean playing = player.isPlaying();
            if (playing) {
                player.stop();
            }
            player.release();
            fragment.mediaPlayer = null;
            // Trace: while playing, the player is stopped, released, set to null and the method
            // returns; when finished, it is released and set to null, then a new player starts;
            // with no player, a new one starts.
            if (playing) {
                return;
            }
        }
        MorphDocument session = SessionHolder.currentSession;
        String audio = session.label;
        player = new MediaPlayer();
        try {
            // indexOf equal to 0 means the label begins with the session folder path, so it is
            // opened as a file path rather than as an asset.
            if (audio.indexOf(session.folder) == 0) {
                player.setDataSource(audio);
            } else {
                AssetFileDescriptor asset = fragment.requireContext().getAssets().openFd("Audio/".concat(audio));
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
                // MediaPlayer allows the descriptor to be closed once setDataSource has returned.
                asset.close();
            }
            player.prepare();
            player.start();
            fragment.mediaPlayer = player;
        } catch (IOException e) {
            // On failure the new player is released and mediaPlayer stays null, so the next click
            // starts again from scratch.
            player.release();
        }
    }
}
