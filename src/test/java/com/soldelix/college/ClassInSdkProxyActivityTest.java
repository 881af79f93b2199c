package com.soldelix.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.galsalor.classinsdk.ClassInSdkProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassInSdkProxyActivityTest {

    /** The proxy as ClassInActivity starts it for the runtime's room request. */
    private static ClassInSdkProxyActivity requestRoom() {
        ClassInActivity activity = Robolectric.buildActivity(ClassInActivity.class, Device.roomRequest()).setup().get();
        return Robolectric.buildActivity(ClassInSdkProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldServiceIsReinstalledAndTheProxyClosesOnceAdded() throws Exception {
        Device.installClassroom("3.1.3");
        ClassInSdkProxyActivity proxy = requestRoom();
        assertEquals("教室服务未安装或版本过低", ShadowToast.getTextOfLatestToast());
        Device.assertInstaller(shadowOf(proxy).getNextStartedActivity());

        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(proxy.isFinishing());

        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Device.CLASSROOM)));
        assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
        assertTrue(proxy.isFinishing());
    }
}
