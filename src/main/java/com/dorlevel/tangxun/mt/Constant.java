/*
 * String keys shared across the app; DemoHXSDKHelper puts ACCOUNT_REMOVED as a boolean intent
 * extra when the current account is removed.
 */
package com.dorlevel.tangxun.mt;

public class Constant {
	public static final String ACCOUNT_REMOVED = "account_removed";

    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
  
    /** 视屏通话 */
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
    /** 语音通话 */
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	/**
	 * 群聊
	 */
	public static final String GROUP_USERNAME = "item_groups";
	/**
	 * 聊天室
	 */
	public static final String CHAT_ROOM = "item_chatroom";
	
}
