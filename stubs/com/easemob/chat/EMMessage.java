/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob.chat;

import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {
    public enum Type { TXT, CMD }

    public enum ChatType { Chat, GroupChat }

    private static final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    /** The last message time given out, so that each message is later than the one before. */
    private static final AtomicLong clock = new AtomicLong();

    private final String msgId = String.valueOf(ids.incrementAndGet());
    private final long msgTime = clock.updateAndGet(t -> Math.max(t + 1, System.currentTimeMillis()));
    private final Type type;
    private ChatType chatType = ChatType.Chat;
    private MessageBody body;
    private String from;
    private String to;

    private EMMessage(Type type) {
        this.type = type;
    }

    /** A message from the signed-in user. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.from = EMChatManager.getInstance().getCurrentUser();
        return m;
    }

    /** A message to the signed-in user; the sender is set with setFrom. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage m = new EMMessage(type);
        m.to = EMChatManager.getInstance().getCurrentUser();
        return m;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    /** Sets the receiver: a user name, or a group id in a group chat. */
    public void setReceipt(String to) {
        this.to = to;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    /** When the message was made, in milliseconds. */
    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", type:" + type + ", chat:" + chatType + ", from:" + from + ", to:" + to + "}";
    }
}
