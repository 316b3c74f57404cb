/*
 * Robolectric tests for the login screen opened from the list's user menu item. They cover logging
 * in, the input checks made before sending, registering with an SMS code, resetting the password,
 * switching between the forms and logging out. Flows run against the test backend through the
 * register, call and smsCode helpers. Results are read from toasts, from the stored token,
 * username and userid, from the application's logined flag, and from the list's menu icon and
 * pull-to-refresh state.
 */
package cn.evrolin.tujing.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.evrolin.tujing.AppTestBase;
import cn.evrolin.tujing.R;
import cn.evrolin.tujing.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginActivityTest extends AppTestBase {

    /** The login screen, opened from the list's user item while logged out. */
    static Activity openLogin(IndexActivity list) throws Exception {
        // While logged out, the user item opens the login screen; the test waits until the
        // username field exists before typing.
        shadowOf(list).clickMenuItem(R.id.action_user);
        Activity login = next(list);
        waitFor(() -> login.findViewById(R.id.username) != null);
        return login;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void logInFromTheListAndBack() throws Exception {
        // A fresh phone number per test keeps registrations from colliding on the backend.
        String phone = newPhone();
        register(phone, "abc123");
        IndexActivity list = startList();
        Activity login = openLogin(list);
        type(login, R.id.username, phone);
        // A wrong password first: the test waits for the error toast from the server and checks
        // the screen stays open.
        type(login, R.id.password, "abc999");
        login.findViewById(R.id.action_dologin).performClick();
        waitFor(() -> "手机号或密码错误".equals(lastToast()));
        assertFalse(login.isFinishing());

        type(login, R.id.password, "abc123");
        login.findViewById(R.id.action_dologin).performClick();
        // With the right password the screen finishes and the list updates: a token and the
        // username are stored, the flag is set, the logged-in icon is shown and refresh is
        // enabled.
        waitFor(login::isFinishing);
        assertFalse(SharePrefenceUtils.getUtils().readString("token").isEmpty());
        assertEquals(phone, SharePrefenceUtils.getUtils().readString("username"));
        assertTrue(list.application.logined);
        assertEquals(R.drawable.user_logined, shadowOf(menu(list).findItem(R.id.action_user).getIcon()).getCreatedFromResId());
        assertTrue(refreshEnabled(list));
    }

    @Test
    public void validationComesBeforeAnythingIsSent() throws Exception {
        Activity login = openLogin(startList());
        // The checks run in order: an empty phone first, then length ("ab1" has 3 characters,
        // outside 6-18), then letters only ("abcdefgh").
        type(login, R.id.password, "abc123");
        login.findViewById(R.id.action_dologin).performClick();
        assertEquals("请输入手机号", lastToast());
        type(login, R.id.username, newPhone());
        type(login, R.id.password, "ab1");
        login.findViewById(R.id.action_dologin).performClick();
        assertTrue(lastToast().contains("密码长度在6-18位之间"));
        type(login, R.id.password, "abcdefgh");
        login.findViewById(R.id.action_dologin).performClick();
        assertEquals("密码必须同时包含数字和字母", lastToast());
        // Lets pending work run, so the count of exactly three toasts proves no request added
        // another.
        waitFor(() -> true);
        assertEquals(3, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts().size());
    }

    @Test
    public void registerWithTheSmsCode() throws Exception {
        IndexActivity list = startList();
        Activity login = openLogin(list);
        // Switching to the registration form shows the label that leads back to login.
        login.findViewById(R.id.label_reg).performClick();
        waitFor(() -> login.findViewById(R.id.do_reg) != null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.label_login).getVisibility());
        String phone = newPhone();
        type(login, R.id.username, phone);
        Button send = login.findViewById(R.id.action_sendmsg);
        // The first tap starts the countdown, shown as 59 seconds after its first tick; a second
        // tap during the countdown only toasts.
        send.performClick();
        waitFor(() -> send.getText().toString().equals("重发(59s)"));
        send.performClick();
        assertEquals("验证码已经发送", lastToast());
        // Picks a code sure to differ from the real one, so the wrong-code toast is certain.
        type(login, R.id.valicode, "000000".equals(smsCode(phone)) ? "111111" : "000000");
        type(login, R.id.password, "abc123");
        login.findViewById(R.id.do_reg).performClick();
        waitFor(() -> "验证码错误".equals(lastToast()));
        type(login, R.id.valicode, smsCode(phone));
        login.findViewById(R.id.do_reg).performClick();
        waitFor(login::isFinishing);
        assertTrue(list.application.logined);
        assertFalse(SharePrefenceUtils.getUtils().readString("userid").isEmpty());
        // After registering, the send button returns to its initial label once the countdown ends,
        // which needs the longer wait bound.
        waitFor(() -> send.getText().toString().equals("发送验证码"), 70);
    }

    @Test
    public void findPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = newPhone();
        register(phone, "abc123");
        Activity login = openLogin(startList());
        login.findViewById(R.id.action_findpass).performClick();
        waitFor(() -> login.findViewById(R.id.do_reset) != null);
        type(login, R.id.username, phone);
        // Keeps the current code so the wait can tell when the reset request has issued a new one.
        String before = smsCode(phone);
        login.findViewById(R.id.action_sendmsg).performClick();
        waitFor(() -> !before.equals(smsCode(phone)));
        type(login, R.id.valicode, smsCode(phone));
        type(login, R.id.password, "xyz789");
        login.findViewById(R.id.do_reset).performClick();
        waitFor(login::isFinishing);
        // The login endpoint answers with code "0" for the new password, so the reset reached the
        // server.
        assertTrue(call("https://project.example/plugins/api/user/login", "phone", phone, "passwd", "xyz789").contains("\"code\":\"0\""));
    }

    @Test
    public void closeAndSwitchForms() throws Exception {
        Activity login = openLogin(startList());
        login.findViewById(R.id.label_reg).performClick();
        waitFor(() -> login.findViewById(R.id.do_reg) != null);
        // Going back to the login form hides the link to it, and the close action finishes the
        // screen.
        login.findViewById(R.id.label_login).performClick();
        waitFor(() -> login.findViewById(R.id.action_dologin) != null);
        assertEquals(View.GONE, login.findViewById(R.id.label_login).getVisibility());
        login.findViewById(R.id.action_close).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void logOutAsksThenClearsTheToken() throws Exception {
        loggedIn();
        IndexActivity list = startList();
        // When logged in, the user item asks for confirmation instead of opening the login screen.
        shadowOf(list).clickMenuItem(R.id.action_user);
        assertEquals("是否退出登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Confirming clears the token and the flag, restores the plain user icon and disables
        // refresh.
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(list.application.logined);
        assertTrue(SharePrefenceUtils.getUtils().readString("token").isEmpty());
        assertEquals(R.drawable.user, shadowOf(menu(list).findItem(R.id.action_user).getIcon()).getCreatedFromResId());
        assertFalse(refreshEnabled(list));
    }

    /**
     * Child 0 of the pull-to-load view is the refresh container, and its enabled state follows
     * login.
     */
    static boolean refreshEnabled(IndexActivity list) {
        return ((ViewGroup) list.findViewById(R.id.pullLoadMoreRecyclerView)).getChildAt(0).isEnabled();
    }
}
