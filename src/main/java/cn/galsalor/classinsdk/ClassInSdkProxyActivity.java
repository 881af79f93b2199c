/*
 * Bridges the host app and the separately installed classroom service. onCreate registers one
 * receiver for the open-success broadcast and for package-added events. It then either launches
 * the service's open action with the extras from ClassInSdkManager, or, if the service is missing
 * or its version differs from SdkVersion.VERSION, starts installing the bundled APK. The success
 * broadcast calls onEnterSuccess, and onActivityResult for request 100024 reports failure or exit
 * and then finishes. onDestroy unregisters the receiver and clears the shared listener.
 */
package cn.galsalor.classinsdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class ClassInSdkProxyActivity extends Activity {

    private final static String TAG = "ClassInSdk";

    // 打开教室用
    private final static String ACTION_CLASSROOM_OPEN = "cn.galsalor.classroom.Open";
    // 打开教室成功回调
    private final static String ACTION_CLASSROOM_OPEN_SUCCESS = "cn.galsalor.classroom.open.success";


    /**
     * One receiver serves both registrations, so onReceive checks the action to tell an
     * open-success broadcast from a package install.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // 判断是否成功进入教室
            if (!TextUtils.isEmpty(action) && action.equals(ACTION_CLASSROOM_OPEN_SUCCESS)) {
                if (ClassInSdkManager.onEnterRoomStateListener != null) {
                    Log.i(TAG,"教室进入成功！");
                    ClassInSdkManager.onEnterRoomStateListener.onEnterSuccess();
                }
            }

            if(!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_PACKAGE_ADDED)){
                Uri uri = intent.getData();
                if(uri != null){
                    // Package broadcasts carry a "package:<name>" URI, so the scheme-specific part
                    // is the installed package name.
                    String pkgName = uri.getSchemeSpecificPart();
                    if(!TextUtils.isEmpty(pkgName) && pkgName.equals("cn.galsalor.classroom")){
                        Toast.makeText(context,"安装成功",Toast.LENGTH_SHORT).show();
                        // Nothing here relaunches the classroom after the install, so the caller
                        // must call openClassRoom again.
                        ClassInSdkProxyActivity.this.finish();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册广播接收进入教室及安装结果
        registerReceiver(this.receiver,new IntentFilter(ACTION_CLASSROOM_OPEN_SUCCESS));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package-added broadcasts carry a package: data URI, so without this scheme the filter
        // would not match them.
        intentFilter.addDataScheme("package");
        registerReceiver(this.receiver,intentFilter);

        // 首先检查版本是否正确
        if(checkInstalled() && ApkTools.getInstance().isVersionMatch(this)){
            try {
                // 打开教室
                Intent intent = new Intent(ACTION_CLASSROOM_OPEN);
                intent.setPackage("cn.galsalor.classroom");
                intent.putExtras(getIntent().getExtras());
                // Request code 100024 ties the service's reply to the branch in onActivityResult.
                startActivityForResult(intent, 100024);
            }catch (Exception e){
                Log.e(TAG,"应用未安装");
                Toast.makeText(this,"教室服务未安装",Toast.LENGTH_SHORT).show();
            }
        }else{
            Log.i(TAG,"应用未安装或版本过低");
            Toast.makeText(this,"教室服务未安装或版本过低",Toast.LENGTH_SHORT).show();
            installClassRoom();
        }
    }

    /**
     * 检查教室服务是否安装
     */
    private boolean checkInstalled(){
        try {
            this.getPackageManager()
                    .getApplicationInfo("cn.galsalor.classroom", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装教室服务
     */
    private void installClassRoom(){
        try {
            ApkTools.getInstance().install(this);
        } catch (Exception e) {
            // install() 可能抛出未声明的IOException，其余异常继续抛出
            if (!(e instanceof IOException)) {
                // Only IOException, which ApkTools rethrows undeclared, is handled here.
                // Rethrowing e compiles because the try body declares no checked exceptions.
                throw e;
            }
            e.printStackTrace();
            Toast.makeText(this,"教室服务安装异常",Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 教室服务回调
        if (requestCode == 100024) {
            Log.i(TAG,"收到教室服务回调");
            OnEnterRoomStateListener onEnterRoomStateListener = ClassInSdkManager.onEnterRoomStateListener;

            // A "type" of 1 means entry failed, with the message in "error". A type of 2 means the
            // room was exited, with "reason" and "msg". Any other value, or a missing bundle,
            // reports nothing.
            Bundle bundle = data != null ? data.getExtras() : null;
            if (bundle != null) {
                int type = bundle.getInt("type", 0);
                if (type == 1) {
                    // 进入教室错误信息，在此回调接口进行反馈
                    String errorMsg = bundle.getString("error");
                    if (!TextUtils.isEmpty(errorMsg) && onEnterRoomStateListener != null) {
                        // 进入失败
                        Log.i(TAG,"进入教室失败 : " + errorMsg);
                        onEnterRoomStateListener.onEnterFailed(errorMsg);
                    }
                }else if(type == 2){
                    // 退出教室
                    String exitMsg = bundle.getString("msg");
                    int reason = bundle.getInt("reason");
                    if(!TextUtils.isEmpty(exitMsg) && onEnterRoomStateListener != null){
                        Log.i(TAG,"退出教室:" + exitMsg);
                        onEnterRoomStateListener.onExitRoom(reason,exitMsg);
                    }
                }
            }
            // Finishes on every 100024 result, whether or not a callback fired.
            ClassInSdkProxyActivity.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 解除注册
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that case is ignored.
            unregisterReceiver(this.receiver);
        }catch (IllegalArgumentException ignore){

        }
        // After this, a late open-success broadcast calls no listener.
        ClassInSdkManager.onEnterRoomStateListener = null;
    }
}
