/*
 * A mutable holder for the options ClassInSdkManager copies into the launch bundle. These are the
 * evaluation page, software decoder and UDP flags (all true by default), the screen orientation
 * (DEFAULT) and the deployment environment (DEVELOPMENT). Orientation and environment are sent as
 * enum ordinals.
 */
package cn.galsalor.classinsdk;

public class ClassInSdkConfig {

    // 是否开启评估页面
    private boolean enableEvaPage = true;

    // 是否允许软解码
    private boolean enableSoftDecoder = true;

    // 是否允许udp模式
    private boolean enableUdp = true;

    // 默认屏幕方向
    private ScreenOrientation orientation = ScreenOrientation.DEFAULT;

    // 部署环境
    private DeployEnv deployEnv = DeployEnv.DEVELOPMENT;

    public boolean isEnableEvaPage() {
        return enableEvaPage;
    }

    public void setEnableEvaPage(boolean enableEvaPage) {
        this.enableEvaPage = enableEvaPage;
    }

    public boolean isEnableSoftDecoder() {
        return enableSoftDecoder;
    }

    public void setEnableSoftDecoder(boolean enableSoftDecoder) {
        this.enableSoftDecoder = enableSoftDecoder;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    /**
     * A null orientation would make openClassRoom throw when it reads the ordinal.
     */
    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }

    public boolean isEnableUdp() {
        return enableUdp;
    }

    public void setEnableUdp(boolean enableUdp) {
        this.enableUdp = enableUdp;
    }

    public DeployEnv getDeployEnv() {
        return deployEnv;
    }

    public void setDeployEnv(DeployEnv deployEnv) {
        this.deployEnv = deployEnv;
    }
}
