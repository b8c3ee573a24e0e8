/*
 * Reacts to two JPush broadcast actions: a received notification plays the message sound, and an
 * opened notification brings up WebActivity from the application context.
 */
package cn.sydador.aideshenghuo.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.sydador.aideshenghuo.util.AppContext;
import cn.sydador.aideshenghuo.sound.SoundPoolManager;
import cn.sydador.aideshenghuo.web.WebActivity;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // 通知来了，播放声音
            SoundPoolManager manager = new SoundPoolManager();
            // Nothing plays during this call; SoundPoolManager starts playback from its
            // load-complete callback.
            manager.loadMessageSound();
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            // 通知打开时，打开应用程序
            Log.d("JPush", "用户点击打开了通知");
            Application app = AppContext.getApplication();
            // The activity is started from the Application instead of an activity context, so
            // FLAG_ACTIVITY_NEW_TASK is required.
            app.startActivity(new Intent(app, WebActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
