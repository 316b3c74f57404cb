/*
 * Declares the app's custom push-message permission name as a constant.
 */
package cn.evrolin.tujing;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "cn.evrolin.tujing.permission.JPUSH_MESSAGE";
  }
}
