/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

/** A pass-through command: no text, only an action the app reacts to. */
public class CmdMessageBody extends MessageBody {
    public String action;

    public CmdMessageBody(String action) {
        this.action = action;
    }
}
