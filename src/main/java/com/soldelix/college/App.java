/*
 * Application entry point that initializes the classroom SDK against its production environment
 * once, when the process starts.
 */
package com.soldelix.college;

import cn.galsalor.classinsdk.ClassInSdkManager;
import cn.galsalor.classinsdk.DeployEnv;

import io.dcloud.application.DCloudApplication;

public class App extends DCloudApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        ClassInSdkManager.init(this, DeployEnv.PRODUCTION);
    }
}
