/*
 * Before each test, sets a fixed list of static fields back to empty through the sandbox class
 * loader, then lets Robolectric run its usual setup.
 */
package cn.sydador.aideshenghuo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Robolectric keeps one class loader for all tests, so the app's process-wide singletons would
 * outlive the application that set them up: each test starts them empty, as a new process does.
 */
public class AppTestRunner extends RobolectricTestRunner {
    /**
     * Each entry is a fully qualified class name and a static field name joined by '#'; the field
     * may be private.
     */
    private static final String[] SINGLETONS = {
            "cn.sydador.aideshenghuo.util.AppContext#application",
            "cn.sydador.aideshenghuo.social.WeChatHelper#instance",
            "cn.sydador.aideshenghuo.social.QqLoginHelper#instance",
            "cn.sydador.aideshenghuo.location.LocationHelper#locationClient",
            "cn.sydador.aideshenghuo.location.LocationHelper#latitude",
            "cn.sydador.aideshenghuo.location.LocationHelper#longitude",
            "android.support.v4.content.LocalBroadcastManager#mInstance",
            "cn.jpush.android.api.JPushInterface#alias",
            "com.alipay.sdk.app.PayTask#answer",
            "com.alipay.sdk.app.AuthTask#answer"};

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        for (String singleton : SINGLETONS) {
            String[] parts = singleton.split("#");
            // Loaded through the sandbox's loader, because the test uses that loader's
            // instrumented copies of the classes, not the runner's own.
            Field field = sandbox.getRobolectricClassLoader().loadClass(parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            // Reference fields become null and double fields 0; a field of any other primitive
            // type would make set throw.
            field.set(null, field.getType() == double.class ? (Object) 0d : null);
        }
        // Clearing comes first, so anything the runner's own setup for this test stores in these
        // fields is kept.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
