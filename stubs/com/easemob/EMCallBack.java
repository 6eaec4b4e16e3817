/* Stand-in for the Easemob IM SDK (a sign-in and chat service that cannot be had here): local to the process, only the members the app calls. */
package com.easemob;

public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
