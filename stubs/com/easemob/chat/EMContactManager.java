/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;

/** Friend requests and removals; both succeed. */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    private final Map<String, String> requests = new HashMap<String, String>();

    public static EMContactManager getInstance() {
        return instance;
    }

    /** Sends a friend request with its reason. */
    public synchronized void addContact(String username, String reason) {
        requests.put(username, reason);
    }

    /** Drops the contact and the conversation with it. */
    public synchronized void deleteContact(String username) {
        requests.remove(username);
        EMChatManager.getInstance().deleteConversation(username);
    }
}
