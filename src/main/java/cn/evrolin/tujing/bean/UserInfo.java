package cn.evrolin.tujing.bean;

/**
 * The user a third-party sign-up hands to LoginActivity.OnLoginListener.onSignUp.
 */
public class UserInfo {
}
