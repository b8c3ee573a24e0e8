/*
 * Drives the bridge's location and QR scan calls on a real WebActivity and reads back the
 * JavaScript the activity last ran on its page. Location comes from a faked last-known GPS
 * location. Scans are answered by passing the scanner intent a result, with a cancel standing for
 * an empty scan.
 */
package cn.sydador.aideshenghuo.bridge;

import static cn.sydador.aideshenghuo.web.WebActivityTest.bridge;
import static cn.sydador.aideshenghuo.web.WebActivityTest.lastJs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.sydador.aideshenghuo.AppTestRunner;
import cn.sydador.aideshenghuo.web.WebActivity;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LocationScanTest {

    /**
     * Takes longitude first, the order in which the page's setAddress receives them.
     */
    private static void deviceAt(double longitude, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(longitude);
        location.setLatitude(latitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void requestAddressSendsTheDeviceLocationThenTheCachedOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        deviceAt(116.40, 39.90);
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        bridge(activity).requestAddress();
        // Idle runs anything the bridge posted to the main looper before the page is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 116.40 reaches the page as 116.4, the default text form of the double.
        assertEquals("setAddress(116.4,39.9)", lastJs(activity));

        // The device moves, but the page still gets the first location: it is read once and then
        // reused for the rest of the test.
        deviceAt(121.47, 31.23);
        bridge(activity).requestAddress();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("setAddress(116.4,39.9)", lastJs(activity));
    }

    /** Starts a scan from the page and answers it with content (null: nothing scanned). */
    private static WebActivity scan(String remarkId, String content) {
        WebActivity activity = Robolectric.setupActivity(WebActivity.class);
        // A null remark id means a plain QR scan; any other value starts a remark scan carrying
        // that id.
        if (remarkId == null) {
            bridge(activity).getQrcode();
        } else {
            bridge(activity).getRemark(remarkId);
        }
        // Idle lets any posted work that starts the scanner run before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The scanner must be limited to QR codes.
        assertEquals("QR_CODE", scan.getStringExtra(Intents.Scan.FORMATS));
        Intent result = new Intent().putExtra(Intents.Scan.RESULT, content);
        // Null content is answered as a cancel, with a null extra in the result intent.
        shadowOf(activity).receiveResult(scan, content == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        return activity;
    }

    @Test
    public void scansComeBackToThePage() {
        assertEquals("setQrcode('ABC-123')", lastJs(scan(null, "ABC-123")));
        // The scanned content comes first and the remark id second.
        assertEquals("setRemark('R-9','42')", lastJs(scan("42", "R-9")));
    }

    @Test
    public void anEmptyScanFailsWithAToast() {
        // A cancelled scan runs no JavaScript on the page and shows only the failure toast.
        assertNull(lastJs(scan(null, null)));
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }
}
