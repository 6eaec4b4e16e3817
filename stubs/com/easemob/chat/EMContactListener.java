/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

/** Told of friend requests to the signed-in user. */
public interface EMContactListener {
    void onContactInvited(String username, String reason);
}
