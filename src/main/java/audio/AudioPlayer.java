/*
 * Keeps one shared MediaPlayer behind a singleton and guards every call with the object lock.
 * Starting a file always releases the previous player first, so only one sound plays at a time.
 * The completion callback reports the player's position to whichever PlayCompleteListener is set
 * when playback ends.
 */
package audio;

import android.content.Context;
import android.media.MediaPlayer;

/** Plays one sound file at a time for pages: start, pause, resume, release; tells when it ends. */
public class AudioPlayer {
    public interface PlayCompleteListener {
        void playMusicComplete(int position);
    }

    private static final AudioPlayer INSTANCE = new AudioPlayer();
    private MediaPlayer mediaPlayer;
    private PlayCompleteListener completeListener;

    public static AudioPlayer getInstance() {
        return INSTANCE;
    }

    public void setPlayMusicCompleteListener(PlayCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Releases the current player before building the new one, so a failure leaves no player at
     * all.
     */
    public synchronized void startMediaPlayer(Context context, String path, boolean looping) throws Exception {
        releaseMediaPlayer();
        MediaPlayer player = new MediaPlayer();
        try {
        player.setDataSource(path);
        player.setLooping(looping);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The field is read when playback ends, so a listener set after the start is still
                // told.
                PlayCompleteListener l = completeListener;
                if (l != null) {
                    l.playMusicComplete(mp.getCurrentPosition());
                }
            }
        });
        player.prepare();
        player.start();
        } catch (Exception e) {
            player.release();
            throw e;
        }
        mediaPlayer = player;
    }

    public synchronized void pauseMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public synchronized void resumeMediaPlayer() {
        // Only a player that is not playing is started, so repeated resumes do nothing.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public synchronized void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
