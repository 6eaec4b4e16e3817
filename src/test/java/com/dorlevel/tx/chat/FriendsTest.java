/*
 * Tests the contact, friend-request, profile, chat and conversation screens with freshly
 * registered users, me signed in and bob. Friendships are written straight into store.friendsOf on
 * both sides by befriend, while friend requests go through YanZheng. The contact list is read
 * through the static ContactlistFragment.adapter and the conversation list through the tab1
 * fragment's list. Tests wait on their counts or rows after the server or an EMChatManager message
 * changes them. Unfiltered, the contact list's row 0 opens NewFriendsMsgActivity, so n friends
 * make n + 1 rows.
 */
package com.dorlevel.tx.chat;

import static com.dorlevel.tx.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dorlevel.server.Store;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.TestServer;
import com.dorlevel.tx.activity.*;
import com.dorlevel.tx.domain.User;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The friend screens against the server and IM stand-ins, logged in as "me"; bob is another user. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	private Store store;
	/**
	 * Generated per test, so each test works with new store records rather than ones left by
	 * earlier tests.
	 */
	private String me, bob;

	@Before
	public void login() {
		store = TestServer.store();
		me = user("me", "me");
		bob = user("bob", "Bob");
		TestServer.login(me, "pw");
	}

	private String user(String prefix, String nick) {
		// The suffix is nanoTime modulo 100000000, so 123456789012 gives me56789012. Two calls
		// rarely give the same name.
		String name = prefix + System.nanoTime() % 100000000;
		TestServer.register(name, "pw");
		// The nick is set in the store after registering, so profiles and contact rows show it.
		store.users.get(name).nick = nick;
		return name;
	}

	private void befriend(String friend, String note) {
		// me's side keeps the note, or null for none; the friend's side always gets null.
		store.friendsOf(me).put(friend, note);
		store.friendsOf(friend).put(me, null);
	}

	private static <T extends Activity> T open(Class<T> c, Intent in) {
		// setClass points the intent at the class, so callers can pass bare intents carrying only
		// extras.
		return Robolectric.buildActivity(c, in.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent next(Activity a, Class<?> expected) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), in.getComponent().getClassName());
		return in;
	}

	/** The main screen on the 通讯录 tab, as a user taps it, once its contact list holds this many rows. */
	private MainActivity main(int rows) {
		MainActivity a = open(MainActivity.class, new Intent());
		tab(a, 1);
		// The adapter is static, so this reads whichever contact list was built last.
		await(() -> ContactlistFragment.adapter.getCount() == rows);
		return a;
	}

	/** Taps the 会话 screen's tab indicator at this index (0 糖讯, 1 通讯录). */
	private static void tab(MainActivity a, int index) {
		((TabWidget) a.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
	}

	@After
	public void settle() {
		TestServer.settle(); // no reply meant for this test reaches the next one's set-up
	}

	@Test
	public void tabIndicatorsSwitchConversationsAndContacts() {
		MainActivity a = open(MainActivity.class, new Intent());
		// tab_huihua brings up the conversations screen, whose TabWidget holds the two tabs
		// checked below.
		a.findViewById(R.id.tab_huihua).performClick();
		TabWidget tabs = a.findViewById(android.R.id.tabs);
		assertEquals(2, tabs.getTabCount());
		assertEquals("通讯录", ((TextView) tabs.getChildTabViewAt(1).findViewById(android.R.id.title)).getText().toString());
		// Waits for the first tab's view to be shown before comparing the two.
		await(a.findViewById(R.id.tab1)::isShown);
		assertFalse(a.findViewById(R.id.tab2).isShown());
		tab(a, 1);
		assertFalse(a.findViewById(R.id.tab1).isShown());
		assertTrue(a.findViewById(R.id.tab2).isShown());
		tab(a, 0);
		assertTrue(a.findViewById(R.id.tab1).isShown());
		assertFalse(a.findViewById(R.id.tab2).isShown());
	}

	@Test
	public void signInAgainAfterConversationsScreenClosed() {
		// Passes if nothing throws: the conversations fragment is removed and then the user signs
		// in again.
		FragmentManager fm = open(MainActivity.class, new Intent()).getSupportFragmentManager();
		fm.beginTransaction().remove(fm.findFragmentByTag("tab1")).commit();
		fm.executePendingTransactions();
		TestServer.login(me, "pw");
	}

	/** Bob's profile, opened from the contact list. */
	private MyFriendInfoActivity profile(MainActivity a) {
		((ListView) a.findViewById(R.id.tab2).findViewById(R.id.list)).performItemClick(null, 1, 1);
		Intent in = next(a, MyFriendInfoActivity.class);
		assertEquals(bob, in.getStringExtra("userId"));
		MyFriendInfoActivity p = open(MyFriendInfoActivity.class, in);
		// The profile's tangxunhao field shows bob once his reply is in.
		await(() -> text(p, R.id.tangxunhao).equals(bob));
		return p;
	}

	@Test
	public void contactsSortedByPinyinAndFiltered() {
		String zed = user("zed", "Zed"), li = user("li", "李四");
		befriend(li, null);
		befriend(bob, null);
		befriend(zed, "阿辉");
		MainActivity a = main(4);
		String names = "";
		for (int i = 1; i < 4; i++) {
			names += ContactlistFragment.adapter.getItem(i).getNoteName() + ",";
		}
		// 阿辉 sorts first by its pinyin a, then Bob at b and 李四 at l. A row shows the note when
		// set, else the nick.
		assertEquals("阿辉,Bob,李四,", names);
		((TextView) a.findViewById(R.id.query)).setText("李");
		// Typing a query filters the adapter down to the matching friend and shows the clear
		// button.
		await(() -> ContactlistFragment.adapter.getCount() == 1);
		assertEquals("李四", ContactlistFragment.adapter.getItem(0).getNoteName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_clear).getVisibility());
	}

	@Test
	public void contactsRefusedWithoutSession() {
		// The token in prefs is replaced by one the server never gave, so the contact request is
		// refused with a toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", 0).edit().putString("token", "stale").commit();
		open(MainActivity.class, new Intent());
		await(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchByIdRefusesEmptyAndSelfThenOpensStranger() {
		AddContactActivity a = open(AddContactActivity.class, new Intent());
		a.findViewById(R.id.search).performClick();
		// The app's own AlertDialog activity carries its message in the msg extra.
		assertEquals(a.getString(R.string.Please_enter_a_username), next(a, com.dorlevel.tx.activity.AlertDialog.class).getStringExtra("msg"));
		((TextView) a.findViewById(R.id.edit_note)).setText("nobody");
		a.findViewById(R.id.search).performClick();
		await(() -> "该用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) a.findViewById(R.id.edit_note)).setText(me);
		// Searching one's own name still shows the result row; only tapping it is refused.
		a.findViewById(R.id.search).performClick();
		await(() -> a.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.indicator).performClick();
		assertEquals(a.getString(R.string.not_add_myself), next(a, com.dorlevel.tx.activity.AlertDialog.class).getStringExtra("msg"));
		((TextView) a.findViewById(R.id.edit_note)).setText(bob);
		a.findViewById(R.id.search).performClick();
		// The found user's name is saved to the userName pref, so waiting on it ensures the reply
		// arrived before the tap.
		await(() -> bob.equals(a.getSharedPreferences("User", 0).getString("userName", "")));
		a.findViewById(R.id.indicator).performClick();
		Intent in = next(a, AnyOneInfoActivity.class);
		assertEquals(bob, in.getStringExtra("userName"));
	}

	@Test
	public void strangerProfileSendsRequestThenFriendIsListed() {
		AnyOneInfoActivity p = open(AnyOneInfoActivity.class, new Intent().putExtra("flag", "1").putExtra("userName", bob));
		await(() -> text(p, R.id.nick).equals("Bob"));
		assertEquals("未填写", text(p, R.id.txt_gender));
		p.findViewById(R.id.addfriends).performClick();
		Intent in = next(p, YanZheng.class);
		YanZheng y = open(YanZheng.class, in);
		((TextView) y.findViewById(R.id.writeyanzheng)).setText("I'm me");
		y.findViewById(R.id.sendyanzheng).performClick();
		await(y::isFinishing);
		// bob is me's friend right after the request, and sending again is refused with a toast.
		assertTrue(store.friendsOf(me).containsKey(bob));
		YanZheng again = open(YanZheng.class, in);
		again.findViewById(R.id.sendyanzheng).performClick();
		await(() -> "已经是好友".equals(ShadowToast.getTextOfLatestToast()));
		main(2);
		// With one friend the list has two rows, and bob is at row 1.
		assertEquals(bob, ContactlistFragment.adapter.getItem(1).getUsername());
	}

	/** Sends a friend request with this note from YanZheng, as the signed-in user. */
	private static void request(String to, String note) {
		// YanZheng takes the receiver in the name extra.
		YanZheng y = open(YanZheng.class, new Intent().putExtra("name", to));
		((TextView) y.findViewById(R.id.writeyanzheng)).setText(note);
		y.findViewById(R.id.sendyanzheng).performClick();
		await(y::isFinishing);
	}

	@Test
	public void friendRequestsReachTheirReceiverAfterLogin() {
		// me and then carl send bob a request; bob then logs in through LoginActivity to read
		// them.
		request(bob, "我是王医生");
		String carl = user("carl", "Carl");
		TestServer.login(carl, "pw");
		request(bob, "我是Carl");
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((TextView) login.findViewById(R.id.username)).setText(bob);
		((TextView) login.findViewById(R.id.password)).setText("pw");
		login.findViewById(R.id.login_btn).performClick();
		await(login::isFinishing);
		MainActivity a = main(3); // the server made both friends at once
		((ListView) a.findViewById(R.id.tab2).findViewById(R.id.list)).performItemClick(null, 0, 0);
		ListView list = open(NewFriendsMsgActivity.class, next(a, NewFriendsMsgActivity.class)).findViewById(R.id.list);
		assertEquals(2, list.getCount());
		// carl's request is listed before me's, the newest first.
		assertEquals(carl + ": 我是Carl", list.getItemAtPosition(0));
		assertEquals(me + ": 我是王医生", list.getItemAtPosition(1));
	}

	@Test
	public void friendProfileWithGlucoseAndCases() {
		befriend(bob, null);
		Store.User u = store.users.get(bob);
		u.province = u.city = u.county = null; // no region: the reply leaves the fields out
		MyFriendInfoActivity p = profile(main(2));
		assertEquals("Bob", text(p, R.id.my_friend_info_nick));
		assertEquals("未填写", text(p, R.id.my_friend_info_gender));
		assertEquals("未填写", text(p, R.id.my_friend_info_area));
		p.findViewById(R.id.see_glucose_information).performClick();
		Intent in = next(p, LiShiShuJu.class);
		assertEquals(bob, in.getStringExtra("userId"));
		assertEquals(1, in.getIntExtra("A", 0));
		p.findViewById(R.id.see_case_information).performClick();
		MyFriendBingli b = open(MyFriendBingli.class, next(p, MyFriendBingli.class));
		assertEquals(8, ((ListView) b.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void noteNameChanged() {
		befriend(bob, null);
		MyFriendInfoActivity p = profile(main(2));
		p.findViewById(R.id.rlt_notename).performClick();
		Intent in = next(p, UpdateNoteNameActivity.class);
		UpdateNoteNameActivity u = open(UpdateNoteNameActivity.class, in);
		((TextView) u.findViewById(R.id.et_notename)).setText("\"老王\"\\");
		u.findViewById(R.id.save).performClick();
		await(u::isFinishing);
		assertEquals("\"老王\"\\", store.friendsOf(me).get(bob));
		assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
		// Feeding the result intent to the profile updates its note label.
		shadowOf(p).receiveResult(in, Activity.RESULT_OK, shadowOf(u).getResultIntent());
		assertEquals("\"老王\"\\", text(p, R.id.my_friend_info_notename));
	}

	/** A reply that comes after the contact list was closed is dropped; friends without a nick are listed. */
	@Test
	public void contactRepliesAfterClosingAndFriendsWithoutNick() {
		befriend(bob, null);
		befriend(user("carl", null), null);
		// The contact-list fragment is removed inside the block, so the server's answer arrives
		// for a list that is already gone. The test checks that this is dropped without error and
		// a new main screen still loads.
		synchronized (store) { // the server answers once the list is closed
			FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
			fm.beginTransaction().remove(fm.findFragmentById(R.id.tab2)).commit();
			fm.executePendingTransactions();
		}
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		tab(main.get(), 1);
		await(() -> ContactlistFragment.adapter.getCount() == 3);
		// bob's nick is cleared after listing, and carl had none; pause and resume reload the
		// list, which must still list both with null nicks.
		store.users.get(bob).nick = null;
		main.pause().resume();
		await(() -> ContactlistFragment.adapter.getItem(1).getNick() == null
				&& ContactlistFragment.adapter.getItem(2).getNick() == null);
	}

	@Test
	public void profileOpensFromChatWithoutContactRows() {
		// One row means no friends, so bob is reached only through chat.
		main(1);
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(bob);
		m.addBody(new TextMessageBody("hi"));
		EMChatManager.getInstance().receiveMessage(m);
		ChatActivity c = open(ChatActivity.class, new Intent().putExtra("userId", bob));
		ListView chat = (ListView) c.findViewById(R.id.chat_list);
		// getView builds row 0 directly, so its avatar can be clicked without laying out the list.
		chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_avatar).performClick();
		MyFriendInfoActivity p = open(MyFriendInfoActivity.class, next(c, MyFriendInfoActivity.class));
		await(() -> text(p, R.id.my_friend_info_nick).equals("Bob"));
	}

	@Test
	public void friendDeleted() {
		befriend(bob, null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		tab(main.get(), 1);
		await(() -> ContactlistFragment.adapter.getCount() == 2);
		MyFriendInfoActivity p = profile(main.get());
		p.findViewById(R.id.deletefriends).performClick();
		// Deleting asks for confirmation; the positive button sends the request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(p::isFinishing);
		// back on the contact list, which reloads when the main screen resumes
		main.pause().resume();
		await(() -> ContactlistFragment.adapter.getCount() == 1);
		// Deletion removes the friendship on both sides in the store.
		assertFalse(store.friendsOf(me).containsKey(bob));
		assertFalse(store.friendsOf(bob).containsKey(me));
	}

	private static int rowOf(ListView list, String user) {
		int i = 0;
		// Compares each adapter item to the name with equals, so items here are user names; when
		// none matches, the result is getCount().
		while (i < list.getCount() && !user.equals(list.getAdapter().getItem(i))) {
			i++;
		}
		return i;
	}

	/** The conversation list's row of this user: name, last message, unread count. */
	private static String conversationRow(MainActivity a, String user) {
		ListView list = (ListView) a.findViewById(R.id.tab1).findViewById(R.id.list);
		int i = rowOf(list, user);
		// Gives an empty string when the user has no row, so await conditions just stay false.
		if (i == list.getCount()) {
			return "";
		}
		View row = list.getAdapter().getView(i, null, list);
		// Joins name, last message and unread count with bars, e.g. Bob|hi|1.
		return ((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.message)).getText()
				+ "|" + ((TextView) row.findViewById(R.id.unread_msg_number)).getText();
	}

	@Test
	public void chatMessageShownInChatAndConversations() {
		befriend(bob, null);
		MainActivity a = main(2);
		MyFriendInfoActivity p = profile(a);
		p.findViewById(R.id.sendmessage2).performClick();
		ChatActivity c = open(ChatActivity.class, next(p, ChatActivity.class));
		((TextView) c.findViewById(R.id.chat_input)).setText("hello");
		c.findViewById(R.id.chat_send).performClick();
		ListView chat = (ListView) c.findViewById(R.id.chat_list);
		assertEquals(me + ": hello", chat.getAdapter().getItem(0));
		// Rebuilds the conversation list at once, so the sent message shows without waiting.
		ChatAllHistoryFragment.refresh();
		// Row shows bob's nick, the sent text, and no unread messages, since it was sent by me.
		assertEquals("Bob|hello|0", conversationRow(a, bob));
		chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_avatar).performClick();
		Intent in = next(c, MyFriendInfoActivity.class);
		assertEquals(me, in.getStringExtra("userName"));
		// Tapping one's own avatar gives flag 4, while the peer's avatar in
		// receivedMessageRefreshesConversations gives 3.
		assertEquals("4", in.getStringExtra("flag"));
	}

	private static void say(String user, String text) {
		ChatActivity c = open(ChatActivity.class, new Intent().putExtra("userId", user));
		((TextView) c.findViewById(R.id.chat_input)).setText(text);
		c.findViewById(R.id.chat_send).performClick();
	}

	@Test
	public void conversationWrittenToLastIsListedFirst() {
		String ann = user("ann", "Ann"), carl = user("carl", "Carl");
		MainActivity a = open(MainActivity.class, new Intent());
		say(bob, "1");
		say(ann, "2");
		say(carl, "3");
		// bob was written to last, so he leads even though his first message was the oldest; carl
		// and ann follow by their single messages.
		say(bob, "4");
		ChatAllHistoryFragment.refresh();
		ListView list = (ListView) a.findViewById(R.id.tab1).findViewById(R.id.list);
		assertEquals(bob, list.getAdapter().getItem(0));
		assertEquals(carl, list.getAdapter().getItem(1));
		assertEquals(ann, list.getAdapter().getItem(2));
	}

	@Test
	public void receivedMessageRefreshesConversations() {
		befriend(bob, null);
		MainActivity a = main(2);
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		m.setFrom(bob);
		m.addBody(new TextMessageBody("hi"));
		EMChatManager.getInstance().receiveMessage(m);
		// One unread message once the received text reaches the list.
		await(() -> conversationRow(a, bob).equals("Bob|hi|1"));
		ListView list = (ListView) a.findViewById(R.id.tab1).findViewById(R.id.list);
		list.performItemClick(null, rowOf(list, bob), 0);
		ChatActivity c = open(ChatActivity.class, next(a, ChatActivity.class));
		ListView chat = (ListView) c.findViewById(R.id.chat_list);
		chat.getAdapter().getView(0, null, chat).findViewById(R.id.chat_avatar).performClick();
		Intent in = next(c, MyFriendInfoActivity.class);
		assertEquals(bob, in.getStringExtra("userName"));
		assertEquals("3", in.getStringExtra("flag"));
	}

	@Test
	public void scannedCodeOpensProfile() throws Exception {
		// Camera permission is granted so the capture screen can open the camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
		CaptureActivity c = open(CaptureActivity.class, new Intent());
		Camera.Size size = Camera.open().getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		// NV21 preview size: a luminance byte per pixel plus half as much chroma, so 640x480 gives
		// 460800 bytes.
		byte[] frame = new byte[w * h * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 255);
		// An all-white frame holds no code, so no screen is started.
		c.onPreviewFrame(frame, null);
		assertNull(shadowOf(c).getNextStartedActivity());
		// a fixed name: zxing misses a few codes of random names in such frames
		String name = "scanned\"7";
		TestServer.register(name, "pw");
		store.users.get(name).nick = "Scanned";
		// Encoded at the frame's full size, so each matrix cell maps to one luminance byte.
		BitMatrix code = new QRCodeWriter().encode(name, BarcodeFormat.QR_CODE, w, h);
		for (int i = 0; i < w * h; i++) {
			// Byte i is pixel (i % w, i / w), so with w 640, i 1285 is (5, 2). Dark modules get 0
			// and the rest 255, while chroma bytes stay 255.
			frame[i] = code.get(i % w, i / w) ? 0 : (byte) 255;
		}
		c.onPreviewFrame(frame, null);
		// The decoded name passes to SaoYiSaoActivity, which opens the profile with it in the
		// fname extra.
		SaoYiSaoActivity s = open(SaoYiSaoActivity.class, next(c, SaoYiSaoActivity.class));
		Intent in = next(s, AnyOneInfoActivity.class);
		assertEquals(name, in.getStringExtra("fname"));
		AnyOneInfoActivity p = open(AnyOneInfoActivity.class, in);
		await(() -> text(p, R.id.nick).equals("Scanned"));
		p.findViewById(R.id.addfriends).performClick();
		YanZheng y = open(YanZheng.class, next(p, YanZheng.class));
		y.findViewById(R.id.sendyanzheng).performClick();
		await(y::isFinishing);
		// Sending the request from the scanned profile makes the scanned user me's friend.
		assertTrue(store.friendsOf(me).containsKey(name));
	}
}
