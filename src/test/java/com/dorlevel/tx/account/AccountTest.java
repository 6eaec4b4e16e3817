/*
 * Drives the account screens end to end under Robolectric against the store that TestServer
 * exposes. It covers two-step registration, login, profile edits, avatar upload, password change,
 * the QR card, the main menu and the forgotten-password screens. Each test clicks real views,
 * takes the started intent with next() and opens it with open(). For screens that return a result,
 * it hands the child's result intent back to the parent through receiveResult so the parent's
 * result handling runs. Server replies are waited for with TestServer.await on a visible effect
 * such as a toast, a finishing activity or a filled field. Store fields are then read directly to
 * check what the server recorded.
 */
package com.dorlevel.tx.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.dorlevel.server.AppServer;
import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.*;
import com.dorlevel.tx.demo.util.CommonUtil;
import com.dorlevel.tx.demo.util.Const;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
  /**
   * Set before each test and used two ways: read by assertions to see what requests did, and
   * changed before a screen loads to shape the reply it gets.
   */
  private Store store;

  @Before public void setUp() {
    store = TestServer.store();
  }

  /** Registers and logs in as LoginActivity does. */
  private Store.User login(String name) {
    // Every user made here has the password secret1, which passwordChange relies on when it types
    // it as the old password.
    TestServer.login(name, "secret1");
    // Returns the live store record, so a test can change fields such as tel or region before a
    // screen asks for them, and can read fields the app changed.
    return store.users.get(name);
  }

  private static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  private static void type(Activity a, int id, String s) {
    ((TextView) a.findViewById(id)).setText(s);
  }

  private static Intent next(Activity a, Class<?> expected) {
    // getNextStartedActivity removes the intent it returns, so successive calls walk the started
    // screens in order. If no screen was started, i is null and the check fails with a
    // NullPointerException rather than an assertion message.
    Intent i = shadowOf(a).getNextStartedActivity();
    assertEquals(expected.getName(), i.getComponent().getClassName());
    return i;
  }

  private static <T extends Activity> T open(Class<T> c, Intent i) {
    // setup() runs create, start, post-create, resume and visible, so any request the activity
    // sends while starting is already out when it returns.
    return Robolectric.buildActivity(c, i).setup().get();
  }

  private static void awaitToast(String s) {
    // Calls equals on s, so a null latest toast does not throw and the wait simply goes on.
    TestServer.await(() -> s.equals(ShadowToast.getTextOfLatestToast()));
  }

  private PersonalInformation profile() {
    PersonalInformation p = Robolectric.setupActivity(PersonalInformation.class);
    // Waits until the nick field is non-empty, taken as the sign that the profile reply has been
    // shown, before callers read any other field.
    TestServer.await(() -> !text(p, R.id.personal_information_txt_nick).isEmpty());
    return p;
  }

  @After public void settle() {
    TestServer.settle(); // no reply meant for this test reaches the next one's set-up
  }

  @Test public void registerInTwoStepsThenLogIn() {
    LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
    login.findViewById(R.id.register_btn).performClick();
    RegisterActivity reg = open(RegisterActivity.class, next(login, RegisterActivity.class));
    // Seven digits fail the phone check on the device before any request, so the toast is asserted
    // at once without a wait.
    type(reg, R.id.register_phone, "1380013");
    reg.findViewById(R.id.register_btn_code).performClick();
    assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
    type(reg, R.id.register_phone, "13800138000");
    reg.findViewById(R.id.register_btn_code).performClick();
    awaitToast("验证码已发送");
    // The code is read from the store's record of what was sent to this number, so no real SMS is
    // involved.
    type(reg, R.id.register_code, store.smsCodes.get("13800138000"));
    reg.findViewById(R.id.register_next).performClick();
    // peek leaves the intent queued, so next() can still take it and check its class.
    TestServer.await(() -> shadowOf(reg).peekNextStartedActivity() != null);
    Intent step2 = next(reg, Register2Activity.class);
    assertEquals("13800138000", step2.getStringExtra("number"));

    Register2Activity reg2 = open(Register2Activity.class, step2);
    type(reg2, R.id.register_username, "newbie");
    type(reg2, R.id.register_password, "secret1");
    type(reg2, R.id.register_confirm_password, "secret2");
    reg2.findViewById(R.id.register_zhuce_btn).performClick();
    assertEquals("两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
    type(reg2, R.id.register_confirm_password, "secret1");
    // System.out is captured during the final submit so the test can check the printed output; the
    // finally restores it even when the await fails.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      reg2.findViewById(R.id.register_zhuce_btn).performClick();
      TestServer.await(reg2::isFinishing);
    } finally {
      System.setOut(out);
    }
    String hash = CommonUtil.md5("secret1"); // the request's password goes to no log
    assertFalse(printed.toString().contains(hash));
    assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(hash)));
    assertEquals("13800138000", store.users.get("newbie").tel);
    // Hands Register2Activity's result back to the first register screen, which must then finish
    // too, leaving only the login screen.
    shadowOf(reg).receiveResult(step2, Activity.RESULT_OK, shadowOf(reg2).getResultIntent());
    assertTrue(reg.isFinishing());

    type(login, R.id.username, "newbie");
    type(login, R.id.password, "secret1");
    login.findViewById(R.id.login_btn).performClick();
    TestServer.await(login::isFinishing);
    next(login, MainActivity.class);
  }

  @Test public void profileShowsMyInfoAndEditsNick() {
    Store.User u = login("pat");
    // Set before the profile loads so the reply carries this number. The screen masks the middle
    // four digits, so 13912345678 is shown as 139****5678.
    u.tel = "13912345678";
    u.province = u.city = u.county = null; // no region: the reply leaves the fields out
    PersonalInformation p = profile();
    assertEquals("pat", text(p, R.id.personal_information_txt_tangxunhao));
    assertEquals("未填写", text(p, R.id.personal_information_txt_diqu));
    assertEquals("139****5678", text(p, R.id.personal_information_txt_phone));
    p.findViewById(R.id.personal_information_rlt_phone).performClick();
    next(p, UpdatePhoneActivity.class);

    // Opening UpdateNick pre-fills the current nick, pat, which the assertion below checks before
    // it is replaced.
    p.findViewById(R.id.personal_information_rlt_nick).performClick();
    Intent edit = next(p, UpdateNick.class);
    UpdateNick nick = open(UpdateNick.class, edit);
    assertEquals("pat", text(nick, R.id.et_nick));
    type(nick, R.id.et_nick, "Patty");
    nick.findViewById(R.id.save).performClick();
    TestServer.await(nick::isFinishing);
    assertEquals("Patty", u.nick);
    // The store already holds Patty once the nick screen finishes; feeding its result intent to
    // the profile is what updates the label.
    shadowOf(p).receiveResult(edit, Activity.RESULT_OK, shadowOf(nick).getResultIntent());
    assertEquals("Patty", text(p, R.id.personal_information_txt_nick));
  }

  @Test public void sexAndAreaChange() {
    Store.User u = login("sam");
    PersonalInformation p = profile();
    p.findViewById(R.id.personal_information_rlt_xingbie).performClick();
    Intent pick = next(p, UpdateSexActivity.class);
    UpdateSexActivity sex = open(UpdateSexActivity.class, pick);
    sex.findViewById(R.id.women).performClick();
    TestServer.await(sex::isFinishing);
    assertEquals("女", u.gender);
    // Checking that nick is still sam shows the sex update leaves the other profile fields as they
    // were.
    assertEquals("sam", u.nick);
    shadowOf(p).receiveResult(pick, Activity.RESULT_OK, shadowOf(sex).getResultIntent());
    assertEquals("女", text(p, R.id.personal_information_txt_xingbie));

    p.findViewById(R.id.personal_information_rlt_diqu).performClick();
    pick = next(p, Address.class);
    Address area = open(Address.class, pick);
    ListView list = area.findViewById(R.id.address_list);
    // The profile label then reads the chosen province, city and county joined by hyphens.
    shadowOf(list).performItemClick(1);
    shadowOf(p).receiveResult(pick, Activity.RESULT_OK, shadowOf(area).getResultIntent());
    assertEquals("上海-上海-黄浦区", text(p, R.id.personal_information_txt_diqu));
  }

  /**
   * NATIVE graphics mode gives Bitmaps real pixel data, which the image upload needs.
   */
  @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void avatarIsUploaded() throws Exception {
    Store.User u = login("ava");
    PersonalInformation p = profile();
    p.findViewById(R.id.selectImage).performClick();
    Intent pick = next(p, SelectPicActivity.class);
    // The picture is written to the app cache and its path passed as the photo_path extra of the
    // result the profile receives.
    File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
    Files.write(pic.toPath(), AppServer.png(0xCC3333));
    shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photo_path", pic.getPath()));
    awaitToast("上传成功");
    // After upload, headPath names a key in the store's files, and the prefs hold that same path
    // prefixed with Const.HEADPATH_URL.
    assertTrue(store.files.containsKey(u.headPath));
    assertEquals(Const.HEADPATH_URL + u.headPath,
        p.getSharedPreferences("User", 0).getString("headpath", null));
  }

  @Test public void passwordChange() {
    Store.User u = login("pwu");
    UpdatePassword a = Robolectric.setupActivity(UpdatePassword.class);
    type(a, R.id.old_password, "wrong1");
    type(a, R.id.new_password, "better1");
    type(a, R.id.new_password_confirm, "better1");
    a.findViewById(R.id.ok).performClick();
    // A wrong old password is refused by the server and reported as a toast; the new-password
    // fields are reused on the retry.
    awaitToast("原密码错误");
    type(a, R.id.old_password, "secret1");
    a.findViewById(R.id.ok).performClick();
    TestServer.await(() -> shadowOf(a).peekNextStartedActivity() != null);
    next(a, LoginActivity.class);
    // The store keeps the md5 of the password, so the new one is compared in that form.
    assertEquals(CommonUtil.md5("better1"), u.pws);
  }

  @Test public void qrCardDecodesToUserName() throws Exception {
    login("qru");
    PersonalInformation p = profile();
    p.findViewById(R.id.personal_information_rlt_maxcard).performClick();
    CodeActivity card = open(CodeActivity.class, next(p, CodeActivity.class));
    ImageView qr = card.findViewById(R.id.iv_qr_image);
    TestServer.await(() -> qr.getDrawable() != null);
    Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
    // getPixels fills px row by row with ARGB ints, width times height of them.
    int[] px = new int[b.getWidth() * b.getHeight()];
    b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
    for (int i = 0; i < px.length; i++) {
      // Pixels whose alpha byte is zero become opaque white, so a transparent background reads as
      // light to the decoder instead of black.
      px[i] = px[i] >>> 24 == 0 ? 0xffffffff : px[i];
    }
    RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
    // The decoded text of the card is the user name the profile was opened for.
    assertEquals("qru", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText());
  }

  /** An avatar the server lacks or can't be read as a picture gives no code, only a message. */
  @Test @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void qrCardWithoutAvatarSaysSo() {
    Store.User u = login("qrn");
    // Three bytes that are no image: bad.png exists in the store but can't be decoded, while
    // missing.png has no entry at all.
    store.files.put("bad.png", new byte[] { 1, 2, 3 });
    for (String head : new String[] { "missing.png", "bad.png" }) {
      u.headPath = head;
      // Reset so the await can't be satisfied by the toast left from the previous pass.
      ShadowToast.reset();
      // Opened directly with the str_tangXunHao extra rather than from the profile, so each pass
      // loads the card afresh for the current headPath.
      open(CodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class)
          .putExtra("str_tangXunHao", "qrn"));
      awaitToast("获取二维码失败,请稍后尝试");
    }
  }

  @Test public void menuOpensFeedbackAndAgreement() {
    login("fbu");
    MainActivity main = Robolectric.setupActivity(MainActivity.class);
    // RoboMenu lets the test call onCreateOptionsMenu itself and take each item's intent: item 0
    // opens the profile, item 1 YijianFankui and item 2 XieYiActivity.
    RoboMenu menu = new RoboMenu(main);
    main.onCreateOptionsMenu(menu);
    YijianFankui fb = open(YijianFankui.class, menu.getItem(1).getIntent());
    // Only spaces count as empty, so the check happens on the device with no request.
    type(fb, R.id.et_suggest, "   ");
    fb.findViewById(R.id.submit).performClick();
    assertEquals("意见反馈不能为空", ShadowToast.getTextOfLatestToast());
    // Quotes and an ampersand show the text reaches the store unaltered, stored as the user name,
    // a colon and a space, then the text.
    type(fb, R.id.et_suggest, "more \"charts\" & tips");
    fb.findViewById(R.id.submit).performClick();
    TestServer.await(fb::isFinishing);
    assertTrue(store.ideas.contains("fbu: more \"charts\" & tips"));
    XieYiActivity xy = open(XieYiActivity.class, menu.getItem(2).getIntent());
    assertEquals(PersonalInformation.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());
    // back is called with a null view, so it must not use its argument.
    xy.back(null);
    assertTrue(xy.isFinishing());
  }

  /**
   * No server reply is awaited here: every check is a toast shown at once or an intent already
   * started.
   */
  @Test public void forgotPasswordValidatesBothScreens() {
    LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
    login.findViewById(R.id.forget_password).performClick();
    GetPasswordActivity get = open(GetPasswordActivity.class, next(login, GetPasswordActivity.class));
    type(get, R.id.get_password_phone, "12345");
    get.findViewById(R.id.get_password_btn_makeSure).performClick();
    assertEquals("手机号格式不正确！", ShadowToast.getTextOfLatestToast());
    type(get, R.id.get_password_phone, "13800138000");
    get.findViewById(R.id.get_password_btn_makeSure).performClick();
    assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
    // Any code passes locally, and ChangePasswordActivity is started without a wait.
    type(get, R.id.get_password_code, "1234");
    get.findViewById(R.id.get_password_btn_makeSure).performClick();
    ChangePasswordActivity change = open(ChangePasswordActivity.class, next(get, ChangePasswordActivity.class));
    type(change, R.id.change_password_password, "abcdef");
    type(change, R.id.change_password_confirm_password, "abcdeg");
    change.findViewById(R.id.change_password_btn_makeSure).performClick();
    assertEquals("两次输入的密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());
  }
}
