/*
 * Exercises the chat layer through EMChatManager: sending text from ChatActivity, a received
 * message becoming a notification, command messages, and the conflict logout on MainActivity.
 * Before each test, login() signs in as doc. Messages are injected with receiveMessage, and their
 * effects are read from shadows of the notification manager, registered receivers and toasts.
 */
package com.dorlevel.tx.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.controller.HXSDKHelper;
import com.dorlevel.tx.TestServer;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImTest {
  @Before public void login() {
    // All three callbacks are empty, so a failed login goes unreported; the send test still relies
    // on doc as the sender name shown in rows.
    EMChatManager.getInstance().login("doc", "pw", new EMCallBack() {
      public void onSuccess() {}
      public void onError(int code, String message) {}
      public void onProgress(int progress, String status) {}
    });
  }

  @After public void settle() {
    TestServer.settle(); // no reply meant for this test reaches the next one's set-up
  }

  @Test public void chatSendsAndShowsText() {
    Intent in = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
        .putExtra("userId", "bob").putExtra("nick", "Bobby");
    ChatActivity a = Robolectric.buildActivity(ChatActivity.class, in).setup().get();
    assertEquals("Bobby", ((TextView) a.findViewById(R.id.chat_name)).getText().toString());
    ((TextView) a.findViewById(R.id.chat_input)).setText("hello");
    a.findViewById(R.id.chat_send).performClick();
    ListView list = a.findViewById(R.id.chat_list);
    // A chat row is the sender, a colon and the text; the last item is the message just sent.
    assertEquals("doc: hello", list.getAdapter().getItem(list.getCount() - 1));
    // The conversation keyed by the peer's userId holds the same message as its latest entry.
    List<EMMessage> kept = EMChatManager.getInstance().getConversation("bob").getAllMessages();
    assertEquals("hello", ((TextMessageBody) kept.get(kept.size() - 1).getBody()).getMessage());
  }

  @Test public void receivedMessageInBackgroundNotifiesAndOpensChat() {
    EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
    m.setFrom("amy");
    m.addBody(new TextMessageBody("hi [ok]"));
    EMChatManager.getInstance().receiveMessage(m);
    NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    Notification n = shadowOf(nm).getAllNotifications().get(0);
    // The ticker text is the sender, a colon and the body, with the bracketed token [ok] shown as
    // [表情].
    assertEquals("amy: hi [表情]", n.tickerText.toString());
    // The notification's pending intent opens ChatActivity for the sender, amy.
    Intent open = shadowOf(n.contentIntent).getSavedIntent();
    assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
    assertEquals("amy", open.getStringExtra("userId"));
  }

  /** Command messages keep one toast receiver registered, however many come. */
  @Test public void commandMessagesRegisterOneReceiver() {
    // Slots 1 and 2 hold the count of receivers for the toast action after the first and second
    // command.
    long[] receivers = new long[3];
    for (int i = 1; i <= 2; i++) {
      EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.CMD);
      m.setFrom("amy");
      m.addBody(new CmdMessageBody("ping"));
      EMChatManager.getInstance().receiveMessage(m);
      // Idling the main looper runs the work posted when the command arrives, so the toast and
      // receiver are in place before counting.
      ShadowLooper.idleMainLooper();
      receivers[i] = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
          .filter(r -> r.intentFilter.hasAction("easemob.demo.cmd.toast")).count();
    }
    assertTrue(receivers[1] > 0 && ShadowToast.shownToastCount() > 0);
    // Equal counts mean the second command added no receiver.
    assertEquals(receivers[1], receivers[2]);
  }

  @Test public void conflictLogsOutToLogin() {
    Intent in = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("conflict", true);
    // Only create() is run, since the conflict flag makes the activity finish during it.
    MainActivity a = Robolectric.buildActivity(MainActivity.class, in).create().get();
    assertTrue(a.isConflict && a.isFinishing());
    // A null HX id after the conflict shows the IM login was cleared.
    assertNull(HXSDKHelper.getInstance().getHXId());
    assertEquals(LoginActivity.class.getName(),
        shadowOf(a).getNextStartedActivity().getComponent().getClassName());
  }
}
