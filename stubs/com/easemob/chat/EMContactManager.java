/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Friend requests and removals; both succeed. A request reaches the contact listener when its
 * receiver is signed in and a listener is set; until then it waits, oldest first.
 */
public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    /** Requests not yet handed on, by receiver: each the sender and the reason. */
    private final Map<String, List<String[]>> waiting = new HashMap<String, List<String[]>>();
    private EMContactListener listener;

    public static EMContactManager getInstance() {
        return instance;
    }

    /** Sends a friend request from the signed-in user with its reason. */
    public void addContact(String username, String reason) {
        synchronized (this) {
            List<String[]> requests = waiting.get(username);
            if (requests == null) {
                requests = new ArrayList<String[]>();
                waiting.put(username, requests);
            }
            requests.add(new String[] { EMChatManager.getInstance().getCurrentUser(), reason });
        }
        deliver();
    }

    public void setContactListener(EMContactListener listener) {
        synchronized (this) {
            this.listener = listener;
        }
        deliver();
    }

    /** Hands the signed-in user's waiting requests to the listener, if one is set. */
    void deliver() {
        List<String[]> requests;
        EMContactListener l;
        synchronized (this) {
            l = listener;
            String user = EMChatManager.getInstance().getCurrentUser();
            if (l == null || user == null || !waiting.containsKey(user)) {
                return;
            }
            requests = waiting.remove(user);
        }
        for (String[] r : requests) {
            l.onContactInvited(r[0], r[1]);
        }
    }

    /** Drops the contact and the conversation with it. */
    public synchronized void deleteContact(String username) {
        EMChatManager.getInstance().deleteConversation(username);
    }
}
