/*
 * The preferred orientation, sent as its ordinal: DEFAULT 0, PORTRAIT 1, LANDSCAPE 2.
 */
package cn.galsalor.classinsdk;

public enum ScreenOrientation {
    DEFAULT, PORTRAIT, LANDSCAPE
}
