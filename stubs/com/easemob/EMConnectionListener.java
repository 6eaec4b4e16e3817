/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    /** error -1023: this account was removed; -1014: it signed in on another device. */
    void onDisconnected(int error);
}
