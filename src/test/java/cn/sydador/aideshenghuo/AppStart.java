/*
 * Walks the app's launch path once. It starts the launcher activity, clicks its enter button, then
 * starts whatever activity that click asked for. For each screen it prints the visible text and
 * the web page URL, and saves a PNG of the window. The launch intent comes from the package
 * manager, so the first class is whichever one the manifest names as launcher. show returns the
 * activity so the click can run on it.
 */
package cn.sydador.aideshenghuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does (README: the start command); not part of the test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through resume, so the window is laid out and has a size
        // before show draws it.
        Activity guide = show(Robolectric.buildActivity(SplashActivity.class, launch).setup().get());
        guide.findViewById(R.id.enter).performClick();
        // Robolectric only records the next activity's intent; that intent is passed to
        // buildActivity below. If the click started nothing, this is null and the next line
        // throws.
        Intent next = shadowOf(guide).getNextStartedActivity();
        System.out.println("clicked enter: " + next.getComponent().getClassName());
        show(Robolectric.buildActivity(cn.sydador.aideshenghuo.web.WebActivity.class, next).setup().get());
    }

    private static Activity show(Activity activity) throws Exception {
        System.out.println("activity up: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        // Sized from the laid-out decor view; a zero width or height would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written under target relative to the working directory, one file per activity class,
        // replacing the file from an earlier run.
        File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream output = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
        return activity;
    }

    private static void print(View view) {
        // Hidden text views are skipped. A WebView is also a ViewGroup, so it is checked first,
        // printing its last loaded URL instead of walking its children.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  text: " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
