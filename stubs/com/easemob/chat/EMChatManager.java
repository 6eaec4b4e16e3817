/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Sign-in, listeners and conversations, all kept in memory; no server is reached. */
public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();

    private final List<EMEventListener> eventListeners = new CopyOnWriteArrayList<EMEventListener>();
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private volatile String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Any name and password are taken: there is no account server behind the stand-in. The
     * friend requests waiting for the user are handed on.
     */
    public void login(String username, String password, EMCallBack callback) {
        currentUser = username;
        for (EMConnectionListener l : connectionListeners) {
            l.onConnected();
        }
        EMContactManager.getInstance().deliver();
        callback.onSuccess();
    }

    public void logout(EMCallBack callback) {
        currentUser = null;
        callback.onSuccess();
    }

    /** The signed-in user name, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public String getIncomingCallBroadcastAction() {
        return "com.easemob.chat.incomingcall";
    }

    public void registerEventListener(EMEventListener listener) {
        eventListeners.add(listener);
    }

    public void unregisterEventListener(EMEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addConnectionListener(EMConnectionListener listener) {
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /** Nothing in the app marks a message silent, so none is. */
    public boolean isSlientMessage(EMMessage message) {
        return false;
    }

    /** No call is ever set up by the stand-in, so there is none to end. */
    public void endCall() {
    }

    /** The conversation with a user or group, made empty on first use. */
    public synchronized EMConversation getConversation(String username) {
        EMConversation c = conversations.get(username);
        if (c == null) {
            c = new EMConversation();
            conversations.put(username, c);
        }
        return c;
    }

    /** Every conversation, by user name or group id. */
    public synchronized Map<String, EMConversation> getAllConversations() {
        return new HashMap<String, EMConversation>(conversations);
    }

    synchronized void deleteConversation(String username) {
        conversations.remove(username);
    }

    /** Keeps the message in the receiver's conversation; delivery always succeeds. */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        getConversation(message.getTo()).addMessage(message);
        callback.onSuccess();
    }

    /**
     * Hands a message that arrives for the signed-in user to the event listeners, as the service
     * would: a text is kept in its conversation as unread (the sender's, or the group's) and sent
     * as EventNewMessage; a command is not kept and is sent as EventNewCMDMessage.
     */
    public void receiveMessage(EMMessage message) {
        EMNotifierEvent.Event event;
        if (message.getBody() instanceof CmdMessageBody) {
            event = EMNotifierEvent.Event.EventNewCMDMessage;
        } else {
            String key = message.getChatType() == EMMessage.ChatType.Chat ? message.getFrom() : message.getTo();
            getConversation(key).receive(message);
            event = EMNotifierEvent.Event.EventNewMessage;
        }
        EMNotifierEvent e = new EMNotifierEvent(event, message);
        for (EMEventListener l : eventListeners) {
            l.onEvent(e);
        }
    }
}
