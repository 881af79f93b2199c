/*
 * Tests the static ClassInSdkManager calls against a Robolectric activity. Closing sends a
 * broadcast. Values given to the setters show up as extras on the next room request's intent. An
 * empty account throws before any activity is started. The setters hold static state shared with
 * every other test, so the settings test puts the values back in a finally block.
 */
package cn.galsalor.classinsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ClassInSdkManagerTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void closeBroadcastsToTheClassroom() {
        ClassInSdkManager.closeClassRoom(activity);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the newest broadcast is checked, so broadcasts sent earlier in the run don't
        // matter.
        assertEquals("cn.galsalor.classroom.Close", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void settingsReachTheNextRoomRequest() {
        ClassInSdkManager.setEnableSoftDecoder(false);
        ClassInSdkManager.setEnableEvalPage(false);
        ClassInSdkManager.setEnableUdp(false);
        ClassInSdkManager.setDefaultScreenOrientation(ScreenOrientation.LANDSCAPE);
        try {
            ClassInSdkManager.openClassRoom(activity, "13800000001", 11, 22, 33, null, null);
        } finally {
            ClassInSdkManager.setEnableSoftDecoder(true);
            ClassInSdkManager.setEnableEvalPage(true);
            ClassInSdkManager.setEnableUdp(true);
            ClassInSdkManager.setDefaultScreenOrientation(ScreenOrientation.DEFAULT);
        }
        // The shadow recorded the intent when openClassRoom ran, so its extras still hold the
        // values from before the finally block reset them.
        Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
        assertEquals(false, extras.get("soft"));
        assertEquals(false, extras.get("eva"));
        assertEquals(false, extras.get("udp"));
        // LANDSCAPE reaches the extras as the integer 2.
        assertEquals(2, extras.get("orientation"));
    }

    @Test
    public void emptyAccountThrowsAndStartsNothing() {
        Exception thrown = assertThrows(Exception.class,
                () -> ClassInSdkManager.openClassRoom(activity, "", 11, 22, 33, "Lin", null));
        assertEquals("账号不可为空", thrown.getMessage());
        // Checks that the account is validated before anything is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
