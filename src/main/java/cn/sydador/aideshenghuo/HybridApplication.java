/*
 * Performs one-time setup when the application process starts, but only in the main process; any
 * other process of the app returns right after super.onCreate and gets none of these services.
 * Order matters: AppContext and PrefsUtil are set up before the saved push alias is read, and
 * before JPushInterface.setAlias uses AppContext.getApplication(). An alias saved earlier by the
 * web bridge is applied again on every start. The social, location and version helpers are set up
 * last.
 */
package cn.sydador.aideshenghuo;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sydador.aideshenghuo.location.LocationHelper;
import cn.sydador.aideshenghuo.social.QqLoginHelper;
import cn.sydador.aideshenghuo.social.WeChatHelper;
import cn.sydador.aideshenghuo.util.AppContext;
import cn.sydador.aideshenghuo.util.AppUtils;
import cn.sydador.aideshenghuo.util.PrefsUtil;
import cn.sydador.aideshenghuo.util.VersionChecker;

import com.lotty520.mango.Mango;
import com.lotty520.mango.MangoConfig;

public class HybridApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 只在主进程中初始化
        String processName = AppUtils.getProcessName(this);
        // Application.onCreate runs in every process of the app, so this name check stops the
        // setup below from running again in extra processes.
        if (!"cn.sydador.aideshenghuo".equals(processName)) {
            return;
        }

        AppContext.init(this);

        Mango.init(new MangoConfig.Builder()
                .openLog(false)
                .baseUrl("http://www.baidu.com/")
                .initDownloader(true)
                .build());

        PrefsUtil.init(this);

        JPushInterface.setDebugMode(false); 	// 关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;  //设置为震动与呼吸灯
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        String alias = PrefsUtil.getString("alias");
        if (!TextUtils.isEmpty(alias)) {
            JPushInterface.setAlias(AppContext.getApplication(), AppUtils.getMaxCount(), alias);
        }

        WeChatHelper.init(this);
        QqLoginHelper.init(this);
        LocationHelper.init(this);
        VersionChecker.checkVersion();
    }
}
