/*
 * Checks the login screen. It tests that the launcher intent resolves to the screen, that a
 * registered user's login stores session data and reaches MainActivity, and that empty fields and
 * a wrong password are refused. open() starts TestServer and a fresh LoginActivity before each
 * test; submit() fills both fields and clicks login.
 */
package com.dorlevel.tx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
  private LoginActivity login;

  @Before public void open() {
    TestServer.start();
    login = Robolectric.setupActivity(LoginActivity.class);
  }

  private void submit(String name, String password) {
    ((EditText) login.findViewById(R.id.username)).setText(name);
    ((EditText) login.findViewById(R.id.password)).setText(password);
    login.findViewById(R.id.login_btn).performClick();
  }

  @After public void settle() {
    TestServer.settle(); // no reply meant for this test reaches the next one's set-up
  }

  @Test public void appStartsAtLogin() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(main, 0);
    // The first launcher match for the app's package must be LoginActivity, so the app opens on
    // this screen.
    assertEquals(LoginActivity.class.getName(), launchers.get(0).activityInfo.name);
  }

  @Test public void registeredUserLogsInAndReachesMain() {
    // register returns the uid the server gave, which must match what login later saves.
    String uid = TestServer.register("doctor_li", "secret1");
    submit("doctor_li", "secret1");
    TestServer.await(() -> shadowOf(login).peekNextStartedActivity() != null);
    Intent next = shadowOf(login).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    // The User prefs hold the session after login: uid, token, user name and avatar path.
    SharedPreferences user = login.getSharedPreferences("User", 0);
    assertEquals(uid, user.getString("uid", null));
    assertEquals(TestServer.store().users.get("doctor_li").token, user.getString("token", null));
    assertEquals("doctor_li", user.getString("currentUsername", null));
    assertNotNull(user.getString("headpath", null));
    assertEquals("doctor_li", DemoApplication.getInstance().getUserName());
    // Login also fills the contact list with the entry keyed by Constant.NEW_FRIENDS_USERNAME.
    assertNotNull(DemoApplication.getInstance().getContactList().get(Constant.NEW_FRIENDS_USERNAME));
  }

  @Test public void wrongPasswordAndEmptyFieldsAreRefused() {
    TestServer.register("doctor_wang", "secret1");
    // Both empty-field checks happen on the device, so their toasts are asserted without a wait.
    submit("doctor_wang", "");
    assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
    submit("", "secret1");
    assertEquals("请输入用户名！", ShadowToast.getTextOfLatestToast());
    submit("doctor_wang", "wrong1");
    TestServer.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
    // After the refusal no screen was started and no token was saved.
    assertNull(shadowOf(login).getNextStartedActivity());
    assertNull(login.getSharedPreferences("User", 0).getString("token", null));
  }
}
