/*
 * Callbacks through which ClassInSdkProxyActivity reports entering, failing to enter, or leaving a
 * classroom.
 */
package cn.galsalor.classinsdk;

public interface OnEnterRoomStateListener {

    public void onEnterSuccess();

    public void onEnterFailed(String reason);

    public void onExitRoom(int reason,String msg);

}
