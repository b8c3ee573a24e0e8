/*
 * Shows a full-screen guide banner of three images. When the user taps enter or skip, it opens
 * WebActivity and finishes itself, so Back does not return here. Permissions are driven from
 * onResume: each time the screen becomes visible, EasyPermissions requests any of the four that
 * are missing. If some were permanently denied, an app-settings dialog appears, and coming back
 * from it triggers another request. hideSystemUi runs in both onCreate and onResume, so the
 * immersive flags are applied again whenever the screen returns.
 */
package cn.sydador.aideshenghuo;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.sydador.aideshenghuo.util.PermissionUtil;
import cn.sydador.aideshenghuo.web.WebActivity;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 0-纯静态
        // 1-混合
        // 2-滑动
        int type = 2;

        switch (type) {
            case 1:
                setContentView(R.layout.activity_splash_mix);
                break;

            case 2:
                setContentView(R.layout.activity_splash_slide);
                break;

            default:
                setContentView(R.layout.activity_splash_single);
                break;
        }

        initBanner();
        hideSystemUi();
    }

    private void initBanner() {
        BGABanner banner = findViewById(R.id.guide_banner);
        banner.setData(R.drawable.splash01, R.drawable.splash02, R.drawable.splash03);
        // The delegate fires for both the enter view and the skip view, so either one leads to the
        // web screen.
        banner.setEnterSkipViewIdAndDelegate(R.id.enter, R.id.skip, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                goToWebActivity();
            }
        });
    }

    private void hideSystemUi() {
        // LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the content from jumping when the bars
        // appear. IMMERSIVE_STICKY lets a swipe show the bars for a moment without clearing these
        // flags.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // 隐藏导航栏
                View.SYSTEM_UI_FLAG_FULLSCREEN;       // 全屏，让屏幕内容在状态栏之下
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private void goToWebActivity() {
        startActivity(new Intent(this, WebActivity.class));
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        //判断是否具有权限
        PermissionUtil.hasPermissions(this, PERMISSIONS);
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.permission_ask_title)
                    .setRationale(R.string.permission_ask_again)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the settings screen opened by onPermissionsDenied checks the permissions
        // again and requests any still missing. All other results go to the default handling.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            requestPermissionsIfNeeded();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUi();

        if (!PermissionUtil.hasPermissions(this, PERMISSIONS)) {
            requestPermissionsIfNeeded();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the system result on, so EasyPermissions can call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public void requestPermissionsIfNeeded() {
        if (!PermissionUtil.hasPermissions(this, PERMISSIONS)) {
            // The request code 245 comes back as requestCode in the callbacks above, which do not
            // look at it.
            EasyPermissions.requestPermissions(this,
                    getString(R.string.permission_ask),
                    245, PERMISSIONS);
        }
    }
}
