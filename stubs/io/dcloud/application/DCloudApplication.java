// Stand-in for the DCloud uni-app runtime's application class (the host, on no registry):
// a plain Application that lets App run; the runtime itself is not rebuilt here.
package io.dcloud.application;

import android.app.Application;

public class DCloudApplication extends Application {
}
