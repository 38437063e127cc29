/*
 * Application that keeps a static handle to itself and sets up Bugly crash reporting after the
 * base libraries are initialised. The report strategy carries the version code and package name.
 * Uploads are enabled only when this process's name equals the package name, or when the name
 * cannot be read. The process name comes from the /proc cmdline file for this pid.
 */
package com.calmevel.yunying;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calmevel.morecore.utils.StringUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 全局上下文类
 */
public class MainApplication extends BaseApplication {
    /**
     * Null until onCreate assigns it; volatile so other threads see the assignment.
     */
    private static volatile MainApplication mApp = null;
    private String buglyAppId;
    public static MainApplication getApp() {
        return mApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so getApp still returns null while BaseApplication's
        // library initialisation runs.
        mApp = this;

        //初始化bugly

        try {
            // If the package lookup fails, buglyAppId stays null and is still passed to
            // CrashReport.
            buglyAppId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("BUGLY_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Context context = getApplicationContext();
        // 获取当前包名
        String packageName = context.getPackageName();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            // If the lookup fails, the strategy has no version or package set, and initialisation
            // still continues.
            strategy.setAppVersion(String.valueOf(packageInfo.versionCode));
            strategy.setAppPackageName(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 获取当前进程名
        String processName = MainApplication.getProcessName(android.os.Process.myPid());
        // 设置是否为上报进程
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
        CrashReport.initCrashReport(getApplicationContext(), buglyAppId, false, strategy);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // For example, pid 1234 reads /proc/1234/cmdline.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!StringUtils.INSTANCE.isEmpty(processName)) {
                // trim also removes NUL padding, since those characters are below the space
                // character.
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // Any failure yields null, which onCreate treats as the upload process.
        return null;
    }



}
