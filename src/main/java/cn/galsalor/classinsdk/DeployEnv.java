/*
 * The deployment environment, sent as its ordinal: DEVELOPMENT is 0 and PRODUCTION is 1.
 */
package cn.galsalor.classinsdk;

public enum DeployEnv  {
    DEVELOPMENT,PRODUCTION
}
