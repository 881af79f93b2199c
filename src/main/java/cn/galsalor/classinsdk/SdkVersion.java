/*
 * isVersionMatch requires the installed service's versionName to equal this string exactly.
 */
package cn.galsalor.classinsdk;

public class SdkVersion {

    public static final String VERSION = "3.1.4";
}
