/*
 * Tests ClassInActivity as the runtime's entry point. With classroom 3.1.4 installed, it finishes
 * at once and passes the string extras on to ClassInSdkProxyActivity under new names and types.
 * The proxy is then built from that same intent and starts the classroom's Open action for a
 * result. A non-numeric id throws. With no classroom installed, a dialog asks for installation,
 * and its two buttons either start the installer or start nothing.
 */
package com.soldelix.college;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.galsalor.classinsdk.ClassInSdkProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClassInActivityTest {

    @Test
    public void enteringHandsTheRoomToTheClassroomService() {
        // Confirms that Robolectric built the manifest's application class, so App runs before any
        // activity here.
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Device.installClassroom("3.1.4");
        // setup() runs create, start and resume, and the activity has already called finish by the
        // end of it.
        ClassInActivity activity = Robolectric.buildActivity(ClassInActivity.class, Device.roomRequest()).setup().get();
        assertTrue(activity.isFinishing());

        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassInSdkProxyActivity.class.getName(), request.getComponent().getClassName());
        Bundle extras = request.getExtras();
        assertEquals("13800000001", extras.getString("account"));
        // The request sent "11" under school_id, and it arrives here as the long 11L under
        // schoolId.
        assertEquals(11L, extras.get("schoolId"));
        assertEquals(22L, extras.get("courseId"));
        assertEquals(33L, extras.get("lessonId"));
        assertEquals("Lin", extras.getString("nickname"));
        // The request had none of these five keys, so these are the values added to it: true for
        // eva, soft and udp, 0 for orientation and 1 for deploy_env.
        assertEquals(true, extras.get("eva"));
        assertEquals(true, extras.get("soft"));
        assertEquals(true, extras.get("udp"));
        assertEquals(0, extras.get("orientation"));
        assertEquals(1, extras.get("deploy_env"));

        // Robolectric only records started intents, so the proxy is built by hand from the exact
        // intent ClassInActivity sent.
        ClassInSdkProxyActivity proxy = Robolectric.buildActivity(ClassInSdkProxyActivity.class, request).setup().get();
        ShadowActivity.IntentForResult open = shadowOf(proxy).getNextStartedActivityForResult();
        assertEquals("cn.galsalor.classroom.Open", open.intent.getAction());
        assertEquals(Device.CLASSROOM, open.intent.getPackage());
        // The proxy uses this request code to start the classroom for a result.
        assertEquals(100024, open.requestCode);
        // Bundle has no value equality, so the two bundles are compared through toString, which
        // shows the proxy forwards the extras unchanged.
        assertEquals(extras.toString(), open.intent.getExtras().toString());
    }

    @Test
    public void nonNumericIdStopsTheRequest() {
        Device.installClassroom("3.1.4");
        // putExtra replaces "22" with "x", so parsing the course id fails inside onCreate, and
        // create() alone is enough to throw.
        Intent request = Device.roomRequest().putExtra("course_id", "x");
        assertThrows(NumberFormatException.class,
                () -> Robolectric.buildActivity(ClassInActivity.class, request).create());
    }

    /**
     * Robolectric resets the package manager for each test, so no classroom is installed here and
     * ClassInActivity shows the install dialog. The helper checks its icon, title, message and
     * both button labels, presses the given button, and returns the activity.
     */
    private static ClassInActivity promptAndPress(int button) {
        ClassInActivity activity = Robolectric.buildActivity(ClassInActivity.class, Device.roomRequest()).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals("课程直播组件安装", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("示例学堂需要安装课程直播组件，用于您的线上课程直播，如果拒绝安装此组件，将无法进入课堂。",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(button).performClick();
        // AlertDialog passes button clicks through a handler, so the click listener runs only once
        // the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // The activity finishes after either button.
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void installPromptOkStartsTheInstaller() throws Exception {
        ClassInActivity activity = promptAndPress(DialogInterface.BUTTON_POSITIVE);
        // assertInstaller also checks that the bundled apk was copied where the installer's
        // content uri points.
        Device.assertInstaller(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void installPromptCancelStartsNothing() {
        ClassInActivity activity = promptAndPress(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
