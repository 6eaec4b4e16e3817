/*
 * Extends HXSDKHelper to wire the Easemob chat SDK into the app: it registers an incoming-call
 * receiver, a contact-invitation listener and a message event listener, and supplies notification
 * text, the intent opened from a notification, and the notifier itself. Activities register
 * through pushActivity and popActivity; while none is registered, new messages go to the notifier.
 * The contact map is loaded lazily from the model once a login id exists, and logout clears it and
 * closes the model's database. Connection conflicts and account removal restart MainActivity with
 * a flag extra.
 */
package com.dorlevel.tangxun.mt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.dorlevel.tx.activity.ChatActivity;
import com.dorlevel.tx.activity.MainActivity;
import com.dorlevel.tx.applib.controller.HXSDKHelper;
import com.dorlevel.tx.applib.model.HXNotifier;
import com.dorlevel.tx.applib.model.HXSDKModel;
import com.dorlevel.tx.dao.MyFriendOpenHelper;
import com.dorlevel.tx.db.InviteMessgeDao;
import com.dorlevel.tx.domain.User;
import com.dorlevel.tx.receiver.CallReceiver;
import com.dorlevel.tx.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {
	
private static final String TAG = "DemoHXSDKHelper";
	
	/**
	 * EMEventListener
	 */
	protected EMEventListener eventListener = null;
	
	/**
	 * contact list in cache
	 */
	private Map<String, User> contactList;
	
	private CallReceiver callReceiver;
	
	private BroadcastReceiver cmdReceiver;
	
	/**
	 * Registered activities, newest first; pushActivity ignores one already present.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();
	
	public void pushActivity(Activity activity){
	    if(!activityList.contains(activity)){
		activityList.add(0, activity);
	    }
	}
	
	public void popActivity(Activity activity){
	    activityList.remove(activity);
	}
	
	@Override
	protected void initHXOptions() {
	    super.initHXOptions();
	}
	@Override
	protected void initListener() {
	    super.initListener();
	    // The receiver object is created only on the first call and reused afterwards.
	    IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
	    if(callReceiver == null){
		callReceiver = new CallReceiver();
	    }
	    
            //注册通话广播接收者
	    appContext.registerReceiver(callReceiver, callFilter);
	    //注册消息事件监听
	    initEventListener();
	    // 好友申请存入"申请与通知"
	    EMContactManager.getInstance().setContactListener(new EMContactListener() {
		@Override
		public void onContactInvited(String username, String reason) {
		    // Each invitation is stored with the inviter's name and reason for later display.
		    new InviteMessgeDao(appContext).saveMessage(username, reason);
		}
	    });
	}
	
	protected void initEventListener() {
		eventListener = new EMEventListener() {
			@Override
			public void onEvent(EMNotifierEvent event) {
				EMMessage message = null;
				switch (event.getEvent()) {
				case EventNewMessage:
                    message = (EMMessage)event.getData();
			        EMLog.d(TAG, "receive the event : " + event.getEvent() +",id : " + message.getMsgId());
			        //应用在后台，不需要刷新UI,通知栏提示新消息
			        if(activityList.size() <= 0){ 
		                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                    }
				    break;
				case EventNewCMDMessage:
				    message = (EMMessage)event.getData();
				    EMLog.d(TAG, "receive the event : " + event.getEvent() +",id : " + message.getMsgId());
				    //获取消息body
				    CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
				    // The custom action is appended to a localized prefix and shown to the user as
				    // a toast.
				    String action = cmdMsgBody.action;//获取自定义action
				    EMLog.d(TAG, "收到透传消息");
				    EMLog.d(TAG, String.format("透传消息：action:%s,message:%s", action,message.toString()));
				    String passthroughText = DemoHXSDKHelper.this.appContext.getString(R.string.receive_the_passthrough);
				    
				    final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
				    IntentFilter cmdFilter = new IntentFilter(CMD_TOAST_BROADCAST);
				    // The receiver is registered once, with the first command message. This must come
				    // before sendBroadcast, or the toast broadcast has no listener.
				    if(cmdReceiver == null){
				    cmdReceiver = new BroadcastReceiver() {
						
						@Override
						public void onReceive(Context context, Intent intent) {
							Toast.makeText(DemoHXSDKHelper.this.appContext, intent.getStringExtra("cmd_value"), Toast.LENGTH_SHORT).show();
						}
					};
				    DemoHXSDKHelper.this.appContext.registerReceiver(cmdReceiver, cmdFilter);
				    }
				    // The receiver registered above reads "cmd_value" and shows it as a short
				    // toast; a null permission lets any receiver get the broadcast.
				    Intent broadcastIntent = new Intent(CMD_TOAST_BROADCAST);
                    broadcastIntent.putExtra("cmd_value", passthroughText+action);
				    
				    DemoHXSDKHelper.this.appContext.sendBroadcast(broadcastIntent,null);
				    break;
				default:
					break;
				}

			}
		};

		// Each call to initEventListener replaces the field and registers the new listener.
		EMChatManager.getInstance().registerEventListener(eventListener);

	}
	
	@Override
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return  new HXNotifier.HXNotificationInfoProvider() {
			
			@Override
			public String getTitle(EMMessage message) {
			    //修改标题,这里使用默认
				return null;
			}
			
			@Override
			public int getSmallIcon(EMMessage message) {
			    //设置小图标，这里为默认
				return 0;
			}
			
			@Override
			public String getDisplayedText(EMMessage message) {
			    // 设置状态栏的消息提示，可以根据message的类型做相应提示
			    String ticker = CommonUtils.getMessageDigest(message,appContext);
			    if(message.getType() == EMMessage.Type.TXT){
				// Bracketed tokens of two or three characters become a placeholder, so "hi [微笑]"
				// shows as "hi [表情]", while "[abcd]" is left unchanged.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
			    } 
				// The ticker is prefixed with the sender's id.
				return message.getFrom() + ": " + ticker;
			}
			
			@Override
			public String getLatestText(EMMessage message, int fromUsersNum, int messagesNum) {
			    //修改备注信息，这里为默认为应用程序名字
				return null;
			}
			
			@Override
			public Intent getLaunchIntent(EMMessage message) {
				// 设置点击通知栏跳转事件
			    Intent intent = new Intent(appContext, ChatActivity.class);
			    
				// 根据消息类型，做相应跳转

				EMMessage.ChatType chatType = message.getChatType();
				if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
				    String nick = null;
				    String noteName = null;
				    // The sender is looked up by fidName in the friendinfo table; if several rows
				    // match, the last row wins, and if none match nick and noteName stay null but
				    // are still added as extras.
				    MyFriendOpenHelper dbhelper = new MyFriendOpenHelper(DemoHXSDKHelper.this.appContext, "db_userinfo.db");
    			        	    SQLiteDatabase db = dbhelper.getWritableDatabase();
				    
					Cursor c = db.query("friendinfo", new String[] { "nick","noteName" }, "fidName=?",new String[] {message.getFrom()}, null, null, null);
					if(c!=null){
						while(c.moveToNext()){
						    noteName = c.getString(c.getColumnIndex("noteName"));
						    nick = c.getString(c.getColumnIndex("nick"));
						}
						c.close();
						db.close();
					}
				    
				    
				    intent.putExtra("noteName", noteName);
				    intent.putExtra("nick", nick);
				    intent.putExtra("userId", message.getFrom());
					// ChatActivity tells single chats (1) from group chats (2) by this extra;
					// groups receive the group id instead of user details.
					intent.putExtra("chatType", 1);
				} else { // 群聊信息
				    // message.getTo()为群聊id
				    intent.putExtra("groupId", message.getTo());
					intent.putExtra("chatType", 2);
				}
				return intent;
			}
		};
	}

	@Override
	protected void onConnectionConflict() {
        Intent intent = new Intent(appContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
        // context rather than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        appContext.startActivity(intent);
	}

	@Override
	protected void onCurrentAccountRemoved() {
        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same restart path as a conflict, but flagged with the account-removed key.
        intent.putExtra(Constant.ACCOUNT_REMOVED, true);
        appContext.startActivity(intent);
	}
	
	@Override
	protected HXSDKModel createModel() {
		return new DemoHXSDKModel(appContext);
	}

	@Override
	public HXNotifier createNotifier(){
		return new HXNotifier(){
			
			@Override
			public synchronized void onNewMsg(final EMMessage message) {
			    
			    // Silent messages return before any notification, vibration or tone.
			    if(EMChatManager.getInstance().isSlientMessage(message)){
				return;
			    }
			    String chatUsername = null;
				List<String> notNotifyIds = null;
				// Single chats are muted by sender id, group chats by group id; a null muted list
				// means every chat notifies.
				if (message.getChatType() == EMMessage.ChatType.Chat) {
					chatUsername = message.getFrom();
					notNotifyIds = ((DemoHXSDKModel) hxModel).getDisabledIds();
				} else {
					chatUsername = message.getTo();
					notNotifyIds = ((DemoHXSDKModel) hxModel).getDisabledGroups();
				}
				
				if (notNotifyIds == null || !notNotifyIds.contains(chatUsername)) {
					// 判断app是否在后台
					if (!EasyUtils.isAppRunningForeground(appContext)) {
						EMLog.d(TAG, "app is running in backgroud");
						sendNotification(message, false);
					} else {
						sendNotification(message, true);
					}
					viberateAndPlayTone(message);
				}
			}
		};
	}
	
	@Override
	public DemoHXSDKModel getModel(){
		// The cast relies on createModel having built a DemoHXSDKModel.
		return (DemoHXSDKModel) hxModel;
	}
	
	/**
	 * 获取联系人列表
	 */
	public Map<String, User> getContactList(){
		// The map is loaded once and cached; it stays null before login, and after
		// setContactList(null) the next call reloads it.
		if (getHXId() != null && contactList == null) {
			contactList = getModel().getContactList();
		}
		
		return contactList;
	}

	/**
	 * 设置联系人列表
	 * @param contactList
	 */
	public void setContactList(Map<String, User> contactList){
		this.contactList = contactList;
	}
	
	/**
	 * 退出登录,清空数据
	 */
	@Override
	public void logout(final EMCallBack callback){
		// Any ongoing call is ended first; endCall catches and prints exceptions, so logout still
		// proceeds.
		endCall();
		super.logout(new EMCallBack(){

			@Override
			public void onSuccess() {
				// On success the cache is cleared and the database is closed before the caller's
				// callback runs; all three callbacks are forwarded only when the caller passed
				// one.
				DemoHXSDKHelper.this.setContactList(null);
				DemoHXSDKHelper.this.getModel().closeDB();
				if(callback != null){
				    callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
			    if(callback != null){
				callback.onError(code, message);
			    }
			}

			@Override
			public void onProgress(int progress, String status) {
			    if(callback != null){
				callback.onProgress(progress, status);
			    }
			}
			
		});
	}
	void endCall(){
	    try {
		EMChatManager.getInstance().endCall();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	
}
