/*
 * Plays one audio source through a MediaPlayer that is prepared asynchronously. The setters must
 * all be called before setPlayer, because setPlayer and its listeners use the button, seek bar,
 * time label and media block. While audio plays, a main-thread runnable updates the seek bar and
 * the time every 500 ms. stopPlayer releases the player; the next tap on the button builds a new
 * one and starts it as soon as it is ready.
 */
package appfor.city.classes;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * MediaPlayer bound to a play/pause button, a seek bar and a time label. The media block is shown
 * once the audio is ready, the no-media block (optional) when it cannot be played. After
 * stopPlayer the button prepares the audio again and plays it.
 */
public class AudioPlayer {
    private String audio;
    private ImageView buttonPlayPause;
    private SeekBar seekBar;
    private TextView time;
    private View mediaBlock;
    private View noMediaBlock;
    private MediaPlayer player;
    /**
     * Set by a tap after stopPlayer, so the new player starts in the prepared callback. play()
     * clears it again.
     */
    private boolean playWhenReady = false;
    /**
     * Bound to the main looper, so the progress updates can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Repeats itself every 500 ms until removeCallbacks stops it. It must run only while player is
     * non-null.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(player.getCurrentPosition());
            showTime();
            handler.postDelayed(this, 500);
        }
    };

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setButtonPlayPause(ImageView buttonPlayPause) {
        this.buttonPlayPause = buttonPlayPause;
    }

    public void setSeekBarProgress(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setTime(TextView time) {
        this.time = time;
    }

    public void setMediaBlock(View mediaBlock) {
        this.mediaBlock = mediaBlock;
    }

    public void setNoMediaBlock(View noMediaBlock) {
        this.noMediaBlock = noMediaBlock;
    }

    /**
     * Creates and configures a new player and starts preparing it. It must run after every setter,
     * because it uses buttonPlayPause and seekBar right away.
     */
    public void setPlayer() {
        player = new MediaPlayer();
        try {
            player.setDataSource(audio);
        } catch (Exception e) {
            // An unusable source shows the no-media block and skips every listener and the
            // preparation.
            showMedia(false);
            return;
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        player.setOnErrorListener((mp, what, extra) -> {
            stopPlayer();
            showMedia(false);
            return true;
        });
        // At the end the loop stops and the button shows play again, while the player is kept for
        // the next play.
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
        });
        player.setOnPreparedListener(mp -> {
            // The seek bar range is the duration in milliseconds, the same unit as the positions
            // set by the progress loop.
            seekBar.setMax(mp.getDuration());
            seekBar.setProgress(0);
            showTime();
            showMedia(true);
            // This is true only when the player was rebuilt by a tap after stopPlayer.
            if (playWhenReady) play();
        });
        buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
        // The tap has three cases: a null player (stopped) is rebuilt and plays when ready, a
        // playing player pauses, and a paused or finished player resumes.
        buttonPlayPause.setOnClickListener(v -> {
            if (player == null) {
                playWhenReady = true;
                setPlayer();
            } else if (player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(progress);
                buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
            } else {
                play();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // Only user drags seek. The progress loop's own setProgress calls arrive with
                // fromUser false, so they cause no seek.
                if (fromUser && player != null) player.seekTo(position);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Preparation is asynchronous, and the prepared listener above continues the setup.
        player.prepareAsync();
    }

    private void play() {
        playWhenReady = false;
        player.start();
        buttonPlayPause.setImageResource(android.R.drawable.ic_media_pause);
        // post starts the progress loop at once; the runnable then schedules each next step
        // itself.
        handler.post(progress);
    }

    private void showMedia(boolean ok) {
        mediaBlock.setVisibility(ok ? View.VISIBLE : View.GONE);
        if (noMediaBlock != null) noMediaBlock.setVisibility(ok ? View.GONE : View.VISIBLE);
    }

    private void showTime() {
        time.setText(format(player.getCurrentPosition()) + " / " + format(player.getDuration()));
    }

    private static String format(int ms) {
        // Minutes and seconds, for example 125000 ms gives 125000 / 60000 = 2 and 125000 / 1000 %
        // 60 = 5, shown as "2:05".
        return String.format(Locale.US, "%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    public void stopPlayer() {
        // The loop is stopped before the null check, so it stops even when no player exists.
        handler.removeCallbacks(progress);
        if (player == null) return;
        player.release();
        // A null player is the signal for the button to build and prepare a new one.
        player = null;
        buttonPlayPause.setImageResource(android.R.drawable.ic_media_play);
        seekBar.setProgress(0);
    }
}
