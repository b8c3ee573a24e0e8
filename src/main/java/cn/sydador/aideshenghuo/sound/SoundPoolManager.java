/*
 * Plays the message sound by loading it into its own SoundPool and starting playback from the
 * load-complete callback, so one load leads to one playback.
 */
package cn.sydador.aideshenghuo.sound;

import android.media.AudioManager;
import android.media.SoundPool;

import cn.sydador.aideshenghuo.R;
import cn.sydador.aideshenghuo.util.AppContext;

public class SoundPoolManager implements SoundPool.OnLoadCompleteListener {

    private SoundPool soundPool;

    public SoundPoolManager() {
        soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
        soundPool.setOnLoadCompleteListener(this);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // A status of 0 means the load succeeded, and the sample then plays once because loop is 0
        // and rate is 1.
        if (status == 0 && sampleId > 0) {
            soundPool.play(sampleId, 2.0f, 2.0f, 0, 0, 1);
        }
    }

    public void loadMessageSound() {
        soundPool.load(AppContext.getApplication(), R.raw.msg, 0);
    }

}
