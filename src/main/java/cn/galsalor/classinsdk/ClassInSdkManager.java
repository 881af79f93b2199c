/*
 * The static entry point for opening and closing a classroom. init() and the setters fill one
 * shared ClassInSdkConfig. openClassRoom() stores the caller's listener in a static field, packs
 * the lesson IDs and a snapshot of the config into a Bundle, and starts ClassInSdkProxyActivity.
 * That activity reads the listener back to report results. closeClassRoom() only sends a broadcast
 * and waits for no reply.
 */
package cn.galsalor.classinsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ClassInSdkManager {

    private final static String TAG = "ClassInSdk";

    // 全局配置
    private static final ClassInSdkConfig config = new ClassInSdkConfig();

    // 界面切换回调
    public static OnEnterRoomStateListener onEnterRoomStateListener;

    // 关闭教室用
    private final static String ACTION_CLASSROOM_CLOSE = "cn.galsalor.classroom.Close";

    /**
     * 关闭教室
     */
    public static void closeClassRoom(Activity activity) {
        // 关闭教室服务
        activity.sendBroadcast(new Intent(ACTION_CLASSROOM_CLOSE));
    }

    /**
     * 全局初始化
     */
    public static void init(Application application, DeployEnv deployEnv) {
        // 初始化部署环境
        config.setDeployEnv(deployEnv);
    }

    /**
     * 进入教室
     *
     * @param activity           需要进入教室的界面
     * @param account            进入教室的账号（必须用户）
     * @param schoolId           所在的学校（必须）
     * @param courseId           课程id（必须）
     * @param lessonId           课堂id（必须）
     * @param nickname           进入教室的昵称（可选）
     * @param enterRoomListener  进入教室的结果回调接口
     */
    public static void openClassRoom(Activity activity, String account,
                                     long schoolId, long courseId, long lessonId,
                                     String nickname,
                                     OnEnterRoomStateListener enterRoomListener) {
        try {
            // 账号不可为空
            if (TextUtils.isEmpty(account)) {
                // This is a checked Exception, but sneakyThrow rethrows it unchanged, so the
                // caller gets it without a throws clause and no activity starts.
                throw new Exception("账号不可为空");
            }

            // Set before the activity starts, so the proxy finds it when results arrive.
            ClassInSdkManager.onEnterRoomStateListener = enterRoomListener;

            // 开启代理页面
            Intent intent = new Intent(activity, ClassInSdkProxyActivity.class);
            Bundle bundle = new Bundle();

            // 必须参数//账号不允许为空
            bundle.putString("account", account);
            bundle.putLong("schoolId", schoolId);
            bundle.putLong("courseId", courseId);
            bundle.putLong("lessonId", lessonId);

            // 可选参数
            if (!TextUtils.isEmpty(nickname)) {
                bundle.putString("nickname", nickname);
            }

            // 全局配置
            bundle.putBoolean("eva", config.isEnableEvaPage());
            bundle.putBoolean("soft", config.isEnableSoftDecoder());
            bundle.putBoolean("udp", config.isEnableUdp());
            // Enums travel as ordinals, so PORTRAIT is sent as 1 and PRODUCTION as 1. Reordering
            // either enum changes what the receiver reads.
            bundle.putInt("orientation", config.getOrientation().ordinal());
            bundle.putInt("deploy_env", config.getDeployEnv().ordinal());
            intent.putExtras(bundle);

            activity.startActivity(intent);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * 是否使用软解码器
     */
    public static void setEnableSoftDecoder(boolean bool) {
        config.setEnableSoftDecoder(bool);
    }

    /**
     * 设置是否启用评估页面
     */
    public static void setEnableEvalPage(boolean bool) {
        config.setEnableEvaPage(bool);
    }

    /**
     * 设置默认的屏幕方向，用于强制全局的默认首选屏幕方向
     * 注意：
     * 如果已经进入教室后再设置屏幕方向是无效的
     */
    public static void setDefaultScreenOrientation(ScreenOrientation orientation) {
        config.setOrientation(orientation);
    }


    /**
     * 是否支持以udp模式进入教室
     */
    public static void setEnableUdp(boolean bool) {
        config.setEnableUdp(bool);
    }

    // 不声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
