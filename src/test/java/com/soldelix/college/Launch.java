/*
 * Runs the app's start by hand and prints what happens. Each room property that is set becomes a
 * string extra on the intent that starts ClassInActivity. follow then alternates between idling
 * the main looper and taking the next started intent. Activities in the app's own package are
 * built with Robolectric, and any other intent is printed along with every new toast. If a dialog
 * is left showing, it is printed and the click property chooses its button, and then follow runs
 * again. At the end, every built activity that is finishing is listed.
 */
package com.soldelix.college;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * The app's start, with Robolectric as the device and this class doing the uni-app runtime's part and no more:
 * mvn -q test -Dtest=Launch -Daccount=13800000001 -Dschool_id=11 -Dcourse_id=22 -Dlesson_id=33 -Dnickname=Lin
 * [-Dclassroom=3.1.4] [-Dclick=ok|cancel]
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Activity> started = new ArrayList<>();
    /**
     * Number of toasts printed so far, so that each toast is printed only once.
     */
    private int toasts;

    @Test
    public void launch() throws Exception {
        String classroom = System.getProperty("classroom");
        // Without the classroom property no classroom package exists, which leads to the install
        // dialog.
        if (classroom != null) {
            Device.installClassroom(classroom);
        }
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity, as the application is here.
        Intent start = new Intent(app, ClassInActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        for (String name : new String[] {"account", "school_id", "course_id", "lesson_id", "nickname"}) {
            // A property that is not set adds no extra at all, so the activity sees that key as
            // missing.
            if (System.getProperty(name) != null) {
                start.putExtra(name, System.getProperty(name));
            }
        }
        app.startActivity(start);
        // app.startActivity only records the intent, and follow is what builds ClassInActivity and
        // whatever it starts in turn.
        follow();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog that has already been dismissed is skipped.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText()
                    + " | " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
            String click = System.getProperty("click");
            if (click != null) {
                System.out.println("click: " + click);
                // Any value other than "ok" presses the negative button.
                dialog.getButton("ok".equals(click) ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE)
                        .performClick();
                // The click may start the installer or finish the activity, so the new intents are
                // followed as well.
                follow();
            }
        }
        for (Activity activity : started) {
            if (activity.isFinishing()) {
                System.out.println("finished: " + activity.getClass().getName());
            }
        }
    }

    /** Starts the app's own activities that it asked for and prints each intent that leaves it, and each toast. */
    @SuppressWarnings("unchecked")
    private void follow() throws ClassNotFoundException {
        // Each activity built here can start another, as ClassInActivity starts the proxy, so the
        // loop runs until no started intent is left.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent == null) {
                return;
            }
            // Implicit intents, such as the classroom's Open action or the installer's view
            // intent, have no component or point outside the app, so they are printed instead of
            // built.
            if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                started.add(Robolectric.buildActivity(type, intent).setup().get());
            } else {
                print(intent);
            }
        }
    }

    private static void print(Intent intent) {
        StringBuilder line = new StringBuilder("intent: action=" + intent.getAction() + " package=" + intent.getPackage()
                + " data=" + intent.getData() + " type=" + intent.getType() + " extras={");
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Keys are sorted so that the printed line has the same order on every run.
            for (String key : new TreeSet<>(extras.keySet())) {
                line.append(' ').append(key).append('=').append(extras.get(key));
            }
        }
        System.out.println(line.append(" }"));
    }
}
