/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/** The messages exchanged with one user or group, oldest first. */
public class EMConversation {
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private int unread;

    EMConversation() {
    }

    /** Adding a message that is already kept changes nothing. */
    public synchronized void addMessage(EMMessage message) {
        if (!messages.contains(message)) {
            messages.add(message);
        }
    }

    synchronized void receive(EMMessage message) {
        addMessage(message);
        unread++;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getUnreadMsgCount() {
        return unread;
    }

    public synchronized void resetUnreadMsgCount() {
        unread = 0;
    }
}
