package com.soldelix.college;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The host's part in the tests: the classroom service on the device and the runtime's room request. */
final class Device {

    static final String CLASSROOM = "cn.galsalor.classroom";

    private Device() {}

    static void installClassroom(String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = CLASSROOM;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CLASSROOM;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** ClassInActivity's intent as the uni-app runtime sends it: every extra a string. */
    static Intent roomRequest() {
        return new Intent(RuntimeEnvironment.getApplication(), ClassInActivity.class)
                .putExtra("account", "13800000001")
                .putExtra("school_id", "11")
                .putExtra("course_id", "22")
                .putExtra("lesson_id", "33")
                .putExtra("nickname", "Lin");
    }

    /** The installer intent, with the bundled classroom apk copied to where its content uri points. */
    static void assertInstaller(Intent intent) throws IOException {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content://com.soldelix.college.fileprovider/classroom/classroom.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        try (InputStream bundled = app.getAssets().open("classroom.apk")) {
            assertArrayEquals(bundled.readAllBytes(),
                    Files.readAllBytes(new File(app.getExternalCacheDir(), "classroom.apk").toPath()));
        }
    }
}
