/*
 * Gets a classroom-service APK that ships in the app's assets installed on the device. install()
 * first calls initInstallApk(), which copies a matching asset into the external cache as
 * classroom.apk. It then hands that file to the system package installer through a view intent.
 * checkInstalled() and isVersionMatch() query the package manager for the service package, so
 * callers can decide whether an install is needed. One shared instance is exposed through
 * getInstance().
 */
package cn.galsalor.classinsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkTools {

    // 待安装的apk文件
    private File getInstallApk(Context appContext) {
        // initInstallApk() writes to this same directory and file name, so both must agree or
        // install() finds no file.
        return new File(appContext.getExternalCacheDir(), "classroom.apk");
    }

    private final static ApkTools INSTANCE = new ApkTools();

    public static ApkTools getInstance(){
        return INSTANCE;
    }

    private String getRoomServiceVersion(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        try {
            // Returns null, after printing the stack trace, when the package is not installed.
            return packageManager.getPackageInfo("cn.galsalor.classroom", PackageManager.GET_ACTIVITIES).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    // 初始化安装文档
    private boolean initInstallApk(Context appContext) {
        try {
            // 文档是否准备成功
            boolean isPrepared = false;
            // 获取assets资源管理器
            AssetManager assetManager = appContext.getAssets();
            // 获取APK文件名称
            String installApk = null;
            // 遍历获得目录下所有的文件
            String[] apkFiles = assetManager.list("");

            // 必须以classroom开头 && 以.apk结尾
            for (String fileName : apkFiles) {
                // Later matches overwrite earlier ones, so when several assets qualify, the last
                // name in listing order is copied.
                if (fileName.endsWith(".apk") && fileName.startsWith("classroom")) {
                    installApk = fileName;
                }
            }

            if (!TextUtils.isEmpty(installApk)) {
                // 指定安装文件目录
                File installDir = appContext.getExternalCacheDir();
                File installFile = new File(installDir, "classroom.apk");
                if (installFile.exists()) {
                    installFile.delete();
                }
                // Try-with-resources closes both streams even if copying fails; an IOException
                // goes on to the outer catch.
                try (InputStream is = assetManager.open(installApk);
                     OutputStream os = new FileOutputStream(installFile)) {
                    byte[] buffer = new byte[1024];
                    int len;
                    // read() returns -1 at end of stream, so the loop copies 1 KiB chunks until
                    // the asset is exhausted.
                    while ((len = is.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
                isPrepared = true;
            } else {
                Log.e("ClassInSdk", "没有在assets目录找到目标apk");
            }
            return isPrepared;
        } catch (Throwable t) {
            // sneakyThrow hands the original exception, including a checked IOException, to the
            // caller unchanged; ClassInSdkProxyActivity catches IOException around install() for
            // this reason.
            throw sneakyThrow(t);
        }
    }


    /**
     * 检查下载的教室服务apk是否已经安装
     */
    public boolean checkInstalled(Context appContext) {
        try {
            // Throws NameNotFoundException when no such package is known, which is turned into
            // false.
            appContext.getPackageManager()
                    .getApplicationInfo("cn.galsalor.classroom", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * 安装教室服务
     */
    public void install(Activity activity) {
        // 检查安装前的预处理过程
        if (!initInstallApk(activity)) {
            return;
        }

        File installFile = getInstallApk(activity);
        if (installFile.exists()) {
            Uri fileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(activity,
                        activity.getPackageName() + ".fileprovider", installFile);
            } else {
                fileUri = Uri.fromFile(installFile);
            }


            if (fileUri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer read the content URI without holding any storage permission
                // of its own.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The result is delivered to the given activity's onActivityResult under request
                // code 100.
                activity.startActivityForResult(intent, 100);
            }
        } else {
            Log.e("ClassInSdk", "Apk文件不存在");
        }
    }

    /**
     * 检查本地apk是否与当前版本一致
     */
    public boolean isVersionMatch(Context appContext) {
        try {
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo("cn.galsalor.classroom", PackageManager.GET_ACTIVITIES);

            // 已安装的教室服务版本号
            String version = null;
            if (packageInfo != null) {
                version = packageInfo.versionName;
            }

            // 检查内置的apk版本号
            AssetManager assetManager = appContext.getAssets();
            // 获取APK文件名称
            String installApk = null;
            // 遍历获得目录下所有的文件
            String[] apkFiles = assetManager.list("");

            // 必须以classroom开头 && 以.apk结尾
            for (String fileName : apkFiles) {
                if (fileName.endsWith(".apk") && fileName.startsWith("classroom")) {
                    installApk = fileName;
                }
            }

            // True only when the installed versionName equals SdkVersion.VERSION exactly: "3.1.4"
            // matches, "3.1.5" does not. A missing package throws NameNotFoundException and ends
            // in false.
            if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(SdkVersion.VERSION)) {
                return TextUtils.equals(version, SdkVersion.VERSION);
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the throwable is thrown as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
        // sees the path end.
        throw (T) thrown;
    }
}
