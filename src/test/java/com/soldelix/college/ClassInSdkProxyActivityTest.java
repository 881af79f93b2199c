/*
 * Tests ClassInSdkProxyActivity fed with the intent that ClassInActivity really sends. With
 * version 3.1.3, the proxy treats the classroom as missing, shows a toast, starts the installer,
 * and finishes only when a package-added broadcast names the classroom package. With version
 * 3.1.4, an open-success broadcast and the classroom's activity results are passed to the static
 * listener in ClassInSdkManager.
 */
package com.soldelix.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.galsalor.classinsdk.ClassInSdkManager;
import cn.galsalor.classinsdk.ClassInSdkProxyActivity;
import cn.galsalor.classinsdk.OnEnterRoomStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassInSdkProxyActivityTest {

    /** The proxy as ClassInActivity starts it for the runtime's room request. */
    private static ClassInSdkProxyActivity requestRoom() {
        // The proxy is started through ClassInActivity so its extras carry the renames and
        // defaults ClassInActivity adds.
        ClassInActivity activity = Robolectric.buildActivity(ClassInActivity.class, Device.roomRequest()).setup().get();
        return Robolectric.buildActivity(ClassInSdkProxyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // Robolectric queues broadcasts on the main looper, so idling it delivers this one before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oldServiceIsReinstalledAndTheProxyClosesOnceAdded() throws Exception {
        Device.installClassroom("3.1.3");
        ClassInSdkProxyActivity proxy = requestRoom();
        assertEquals("教室服务未安装或版本过低", ShadowToast.getTextOfLatestToast());
        Device.assertInstaller(shadowOf(proxy).getNextStartedActivity());

        // A package-added broadcast for another package must leave the proxy open, because it
        // checks the package in the data uri.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(proxy.isFinishing());

        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Device.CLASSROOM)));
        assertEquals("安装成功", ShadowToast.getTextOfLatestToast());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void classroomAnswersReachTheListener() throws Exception {
        Device.installClassroom("3.1.4");
        ClassInSdkProxyActivity proxy = requestRoom();
        // The open intent is kept because receiveResult matches a result to the intent that was
        // started for it.
        Intent open = shadowOf(proxy).getNextStartedActivity();
        List<String> calls = new ArrayList<>();
        // The listener is set after the proxy's setup, so the proxy reads it when each answer
        // arrives rather than when it starts.
        ClassInSdkManager.onEnterRoomStateListener = new OnEnterRoomStateListener() {
            public void onEnterSuccess() { calls.add("entered"); }
            public void onEnterFailed(String reason) { calls.add("failed " + reason); }
            public void onExitRoom(int reason, String msg) { calls.add("exit " + reason + " " + msg); }
        };

        broadcast(new Intent("cn.galsalor.classroom.open.success"));
        // A result of type 1 with an error goes to onEnterFailed and makes the proxy finish.
        shadowOf(proxy).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("type", 1).putExtra("error", "no room"));
        assertTrue(proxy.isFinishing());
        // A result that comes after finishing is still passed on, and type 2 goes to onExitRoom
        // with reason 3 and msg "class over".
        shadowOf(proxy).receiveResult(open, Activity.RESULT_OK,
                new Intent().putExtra("type", 2).putExtra("msg", "class over").putExtra("reason", 3));
        // The calls arrive in the order the answers were sent.
        assertEquals(Arrays.asList("entered", "failed no room", "exit 3 class over"), calls);
    }
}
