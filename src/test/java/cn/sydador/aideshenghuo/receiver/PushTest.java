/*
 * Tests the push side. The bridge sets and clears the push alias and keeps it in PrefsUtil, and
 * the application's onCreate applies a stored alias again. A received notification plays the
 * message sound, and an opened one starts the web screen. Notifications are sent as broadcasts
 * scoped to the app's package and delivered by idling the main looper.
 */
package cn.sydador.aideshenghuo.receiver;

import static cn.sydador.aideshenghuo.web.WebActivityTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;
import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.R;
import cn.sydador.aideshenghuo.bridge.HybridBridge;
import cn.sydador.aideshenghuo.util.PrefsUtil;
import cn.sydador.aideshenghuo.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(AppTestRunner.class)
public class PushTest {

    /** Keeps the sound pool that last loaded a sound, so a test can finish its loading. */
    @Implements(SoundPool.class)
    public static class ShadowLoadingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it outlives a test; the test that uses it sets it to null first.
         */
        static ShadowLoadingSoundPool last;

        @Implementation
        @Override
        protected int load(Context context, int resId, int priority) {
            // Records this pool when it loads a sound, so the test can reach the instance the app
            // created.
            last = this;
            return super.load(context, resId, priority);
        }
    }

    @Test
    public void aliasIsSetClearedAndGivenAgainAtStart() {
        // The runner clears JPushInterface's alias before each test, so it starts null.
        assertNull(JPushInterface.getAlias());
        HybridBridge bridge = bridge(Robolectric.setupActivity(WebActivity.class));
        bridge.setAlias("u-1");
        assertEquals("u-1", PrefsUtil.getString("alias"));
        assertEquals("u-1", JPushInterface.getAlias());

        bridge.cleanAlias("u-1");
        // Clearing stores an empty string in PrefsUtil while the push alias goes back to null.
        assertEquals("", PrefsUtil.getString("alias"));
        assertNull(JPushInterface.getAlias());

        PrefsUtil.putString("alias", "u-2");
        // Running onCreate again acts as a new start: it reads the stored alias and sets it.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("u-2", JPushInterface.getAlias());
    }

    private static Application push(String action) {
        Application app = RuntimeEnvironment.getApplication();
        // Scoped to this app's package, with the package name added as the category.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName()));
        // Broadcasts are delivered through the main looper, so the receiver runs only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        return app;
    }

    @Test
    @Config(shadows = ShadowLoadingSoundPool.class)
    public void aReceivedNotificationPlaysTheMessageSound() {
        ShadowLoadingSoundPool.last = null;
        push("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        // The sound is not played on receipt; playback waits until loading completes.
        assertFalse(ShadowLoadingSoundPool.last.wasResourcePlayed(R.raw.msg));
        // Reporting the load as complete is what makes the sound play.
        ShadowLoadingSoundPool.last.notifyResourceLoaded(R.raw.msg, true);
        assertTrue(ShadowLoadingSoundPool.last.wasResourcePlayed(R.raw.msg));
    }

    @Test
    public void anOpenedNotificationStartsTheWebScreen() {
        Intent started = shadowOf(push("cn.jpush.android.intent.NOTIFICATION_OPENED")).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        // The start comes from a receiver, outside any activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
