/*
 * Checks the splash screen. It covers the three-image guide and the two buttons that move on to
 * the web screen. It also covers the permission request made on resume, including a denial that
 * opens the settings dialog and a return from that dialog that asks again. Each test relaunches
 * the activity from the app's launch intent, and the runner clears shared statics between tests.
 */
package cn.sydador.aideshenghuo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.sydador.aideshenghuo.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import pub.devrel.easypermissions.AppSettingsDialog;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: the request is compared with assertArrayEquals, so these must match the
     * activity's request element by element.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Uses the package's launch intent, and setup runs through resume, where the permission
     * request is made.
     */
    private static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (SplashActivity) Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    @Test
    public void theGuideShowsThreeImagesAndEnterOrSkipOpensTheWebScreen() {
        SplashActivity activity = launch();
        BGABanner banner = (BGABanner) activity.findViewById(R.id.guide_banner);
        assertEquals(3, banner.getItemCount());
        int[] images = {R.drawable.splash01, R.drawable.splash02, R.drawable.splash03};
        // Each page's drawable must come from the matching splash resource, in this order.
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], shadowOf(banner.getItemImageView(i).getDrawable()).getCreatedFromResId());
        }
        // Moves to the last page before clicking enter.
        banner.setCurrentItem(2);
        activity.findViewById(R.id.enter).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After starting the web screen, the splash finishes itself.
        assertTrue(activity.isFinishing());

        // A fresh launch, because the first activity is finishing; skip must work from the first
        // page.
        activity = launch();
        activity.findViewById(R.id.skip).performClick();
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumingAsksForTheMissingPermissionsOnly() {
        PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        // The activity is expected to use 245 as its request code; the denial test sends its
        // result back with the same code.
        assertEquals(245, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        // With all four permissions granted, a fresh launch makes no request at all.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    /**
     * Reads a field declared on the object's own class; an inherited field is not found and throws
     * NoSuchFieldException.
     */
    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    @Test
    public void aPermissionDeniedForGoodOpensTheSettingsDialogAndComingBackAsksAgain() throws Exception {
        SplashActivity activity = launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result for each requested permission, all denied; the test expects this to end in
        // the settings dialog.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        activity.onRequestPermissionsResult(245, PERMISSIONS, denied);

        // The dialog is started as an activity for result, and the test reads it back from the
        // recorded intent instead of showing it.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);
        // the dialog's own activity is androidx's, which this support-library app cannot show here
        AppSettingsDialog dialog = settings.intent.getParcelableExtra("extra_app_settings");
        // Title and rationale are private fields of AppSettingsDialog, so they are read through
        // reflection.
        assertEquals(activity.getString(R.string.permission_ask_title), field(dialog, "mTitle"));
        assertEquals(activity.getString(R.string.permission_ask_again), field(dialog, "mRationale"));

        // Granting only the camera leaves three permissions missing, so coming back from settings
        // must ask again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Delivers the settings result as a cancel, as when the user backs out of the settings
        // screen.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A different request object shows that a new request was made, not that the first one was
        // read again.
        assertNotSame(request, again);
        assertEquals(245, again.requestCode);
    }
}
