/*
 * Hosts the chat screen as two tabs, the conversation list (ChatAllHistoryFragment) and the
 * contact list (ContactlistFragment), plus a button that opens AddFriendsActivity. While its view
 * exists, it is registered with the Easemob EMChatManager for connection changes and message
 * events, and it unregisters both in onDestroyView. New or offline messages refresh the
 * conversation list on the UI thread. A lost connection either shows the error banner held in
 * ChatAllHistoryFragment's static views, or, for a removed account or a login elsewhere, logs out
 * and shows a blocking dialog that leads back to LoginActivity.
 */
package com.dorlevel.tx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.controller.HXSDKHelper;

/**
 * 会话列表界面
 *
 */
public class HuiHuaFragment extends Fragment implements EMEventListener
{
    /**
     * Public flag, set true once the conflict dialog has been shown.
     */
    public boolean isConflict = false;
    private boolean isCurrentAccountRemoved = false; // 账号是否被移除
    private TabHost mTabHost;
    private EMConnectionListener connectionListener;
    public HuiHuaFragment()
    {
    }
    /**
     * Both builders are created lazily and reset to null when their OK button is pressed, so the
     * next dialog of that kind starts from a new builder.
     */
    private android.app.AlertDialog.Builder conflictBuilder;

    private android.app.AlertDialog.Builder accountRemovedBuilder;

    private boolean isConflictDialogShow;
    private boolean isAccountRemovedDialogShow;
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_huihua,null);
        mTabHost = (TabHost)view.findViewById(android.R.id.tabhost);
        // setup() must be called before addTab when the TabHost is found by id instead of being
        // owned by a TabActivity.
        mTabHost.setup();
        TabWidget tabWidget = mTabHost.getTabWidget();
        // Each tab's content is a container view in this layout; onActivityCreated fills tab1 and
        // tab2 with fragments.
        mTabHost.addTab(mTabHost.newTabSpec("tab1")
                .setIndicator("糖讯")
                .setContent(R.id.tab1));
        mTabHost.addTab(mTabHost.newTabSpec("tab2")
                .setIndicator("通讯录")
                .setContent(R.id.tab2));
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            final TextView titleView = (TextView) tabWidget.getChildTabViewAt(i).findViewById(android.R.id.title);
            titleView.setTextSize(16);
        }
        // A new listener is registered every time the view is created and removed with the view.
        connectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        EMChatManager.getInstance().registerEventListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Removal mirrors the registration in onCreateView, so the SDK stops calling into this
        // fragment once its view is gone.
        EMChatManager.getInstance().unregisterEventListener(this);
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab fragments are added only on a fresh start. After a restore, the fragment manager
        // brings back the saved fragments itself, and adding them again would put a second copy
        // into each tab.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.tab1, new ChatAllHistoryFragment())
                    .add(R.id.tab2, new ContactlistFragment()).commit();
        ImageView addContactView = (ImageView) getView().findViewById(R.id.tianjiahaoyoutouxiang);
        addContactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),AddFriendsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 显示帐号已被移除dialog
     */
    private void showAccountRemovedDialog() {
        // Logout runs before the finishing check, so the session ends even when no dialog can be
        // shown.
        isAccountRemovedDialogShow = true;
        DemoApplication.getInstance().logout(null);
        String removedTitle = getResources().getString(R.string.Remove_the_notification);
        if (!getActivity().isFinishing()) {
            // Any exception while building or showing the dialog is caught and ignored, which
            // leaves isCurrentAccountRemoved false.
            try {
                if (accountRemovedBuilder == null)
                    accountRemovedBuilder = new android.app.AlertDialog.Builder(getActivity());
                accountRemovedBuilder.setTitle(removedTitle);
                accountRemovedBuilder.setMessage(R.string.em_user_remove);
                accountRemovedBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                accountRemovedBuilder = null;
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        });
                // The dialog cannot be cancelled, so the OK button, which finishes the host
                // activity and opens LoginActivity, is the only way to leave it.
                accountRemovedBuilder.setCancelable(false);
                accountRemovedBuilder.create().show();
                isCurrentAccountRemoved = true;
            } catch (Exception e) {
            }
        }
    }

    /**
     * 显示帐号在别处登录dialog
     */
    private void showConflictDialog() {
        // Same sequence as showAccountRemovedDialog, with the conflict title and message;
        // isConflict is set only if show() returns without an exception.
        isConflictDialogShow = true;
        DemoApplication.getInstance().logout(null);
        String conflictTitle = getResources().getString(R.string.Logoff_notification);
        if (!getActivity().isFinishing()) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = new android.app.AlertDialog.Builder(getActivity());
                conflictBuilder.setTitle(conflictTitle);
                conflictBuilder.setMessage(R.string.connect_conflict);
                conflictBuilder.setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                conflictBuilder = null;
                                getActivity().finish();
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            }
                        });
                conflictBuilder.setCancelable(false);
                conflictBuilder.create().show();
                isConflict = true;
            } catch (Exception e) {
            }
        }
    }
    private class MyConnectionListener implements EMConnectionListener {

        @Override
        public void onConnected() {
            // Connection callbacks can arrive off the UI thread, so view changes are posted to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatAllHistoryFragment.errorItem.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void onDisconnected(final int error) {
            final String serverUnreachableText = getResources().getString(R.string.Less_than_chat_server_connection);
            final String noNetworkText = getResources().getString(R.string.the_current_network);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Error codes are compared as raw values. Any code other than the two named
                    // cases shows the banner, and its text depends on whether the device has a
                    // network: with one, it says the server is unreachable; without one, it
                    // reports no network.
                    if (error == -1023) {
                        // 显示帐号已经被移除
                        showAccountRemovedDialog();
                    } else if (error == -1014) {
                        // 显示帐号在其他设备登陆dialog
                        showConflictDialog();
                    } else {
                        ChatAllHistoryFragment.errorItem.setVisibility(View.VISIBLE);
                        if (NetUtils.hasNetwork(getActivity()))
                            ChatAllHistoryFragment.errorText.setText(serverUnreachableText);
                        else
                            ChatAllHistoryFragment.errorText.setText(noNetworkText);

                    }
                }
            });
        }
    }

    @Override
    public void onEvent(EMNotifierEvent event) {
        // A new message first goes to the SDK helper's notifier and then triggers a refresh.
        // Offline messages refresh without a notification, and other events are ignored.
        switch (event.getEvent()) {
            case EventNewMessage: { // 普通消息
                EMMessage message = (EMMessage) event.getData();
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);

                refresh();
                break;
            }
            case EventOfflineMessage: {
                refresh();
                break;
            }
            default:
                break;
        }


    }

    /**
     * The conversation list is updated through ChatAllHistoryFragment's static refresh, posted to
     * the UI thread. getActivity() must be non-null here, so this works only while the fragment is
     * attached.
     */
    public void refresh(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChatAllHistoryFragment.refresh();
            }
        });

    }
}
