package word.search.lexicon.sanity.fund.challenge;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.SparseIntArray;

import com.log.AppLog;

import java.io.IOException;

import word.search.lexicon.sanity.fund.AppController;

/**
 * Plays the game's short sound effects through one shared SoundPool, keyed by small fixed effect
 * ids. The first request for an effect only starts loading its asset file; the load-complete
 * listener plays the sample as soon as it is ready. Later requests play the cached sample
 * directly. playOrLoad ignores requests while LocaleSettings.isSoundEnabled() is false.
 */
public class SoundManager {
    private static class InstanceHolder
    {
        private static final SoundManager INSTANCE = new SoundManager();
    }

    private SoundPool soundPool;
    /**
     * Maps each effect id to the sample id returned by SoundPool.load; an absent id reads as 0.
     */
    private SparseIntArray soundIds; // all sound ids
    /**
     * These rate and volume values are used both for direct playback and for playback after a load
     * completes.
     */
    private float playbackRate = 1.0F;
    private float leftVolume = 1.0F;
    private float rightVolume = 1.0F;
    /**
     * Position in the four-step tail sequence; playTail advances it and resetTail sets it back to
     * 0.
     */
    private int tailIndex = 0;

    public SoundManager()
    {
        init();
    }

    public static SoundManager getInstance()
    {
        return InstanceHolder.INSTANCE;
    }

    public void init(){
        // The null check keeps the existing pool on repeated calls; release sets soundPool to null
        // first, so the next init builds a new pool.
        if (soundPool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                SoundPool.Builder builder = new SoundPool.Builder();
                // At most four effects can sound at the same time.
                builder.setMaxStreams(4);
                soundPool = builder.build();
            } else {
                soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            }

            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                    // Any sample that finishes loading is played right away; this is how the first
                    // request for an effect becomes audible.
                    int streamId = SoundManager.this.soundPool.play(sampleId, leftVolume, rightVolume, 1, 0, playbackRate);
                    AppLog.d("[SOUND] 2 - result = " + streamId);
                }
            });
            soundIds = new SparseIntArray();
        }
    }

    /**
     * Releases the sound pool, then re-initializes the shared instance.
     */
    public void release(){
        if (soundPool != null) {
            soundPool.release();
        }
        if (this.soundIds != null) {
            this.soundIds.clear();
        }
        soundPool = null;
        InstanceHolder.INSTANCE.init();
    }

    private void playOrLoad(int id, String fileName)
    {
        if (LocaleSettings.isSoundEnabled())
        {
            // SparseIntArray returns 0 for an unknown id, which sends the request down the load
            // path.
            int soundId = soundIds.get(id, 0);
            if (soundId == 0)
            {
                AppLog.d("[SOUND] load sound");
                loadSound(id, fileName);
            }
            else
            {
                int streamId = soundPool.play(soundId, leftVolume, rightVolume, 1, 0, playbackRate);
                AppLog.d("[SOUND] 1 - result = " + streamId);
                // SoundPool.play returns 0 when playback fails, so the file is loaded again and
                // then played by the load listener.
                if (streamId == 0)
                {
                    AppLog.d("[SOUND] load sound");
                    loadSound(id, fileName);
                }
            }
        }
    }

    private void loadSound(int id, String fileName) {
        try {
            AssetFileDescriptor descriptor = AppController.getInstance().getAssets().openFd(fileName);
            // load works asynchronously and returns the new sample id at once. If openFd throws an
            // IOException, the old mapping is left unchanged and nothing plays.
            this.soundIds.put(id, this.soundPool.load(descriptor, 1));
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void playTail() {
        // Successive calls play tails 1, 2, 3 and 4, then the counter returns to 0, so the fifth
        // call plays tail 1 again.
        tailIndex += 1;
        switch (tailIndex)
        {
            default:
                playOrLoad(1, "sounds/l_tail_1.ogg");
                return;
            case 1:
                playOrLoad(1, "sounds/l_tail_1.ogg");
                return;
            case 2:
                playOrLoad(2, "sounds/l_tail_2.ogg");
                return;
            case 3:
                playOrLoad(3, "sounds/l_tail_3.ogg");
                return;
            case 4:
                playOrLoad(4, "sounds/l_tail_4.ogg");
                tailIndex = 0;
                return;
        }
    }

    public void playOk() {
        playOrLoad(7, "sounds/ok.ogg");
    }

    public void playFailed() {
        playOrLoad(8, "sounds/failed.ogg");
    }

    /**
     * Pack sizes up to 3 play the first success sound and larger sizes play the second; for
     * example, 3 plays success_1 and 4 plays success_2.
     */
    public void playSuccess(int packSize) {
        if (packSize <= 3) {
            playOrLoad(5, "sounds/success_1.ogg");
            return;
        }
        playOrLoad(6, "sounds/success_2.ogg");
    }

    public void resetTail() {
        tailIndex = 0;
    }
}
