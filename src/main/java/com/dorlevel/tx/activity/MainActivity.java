package com.dorlevel.tx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.dorlevel.tangxun.mt.Constant;
import com.dorlevel.tangxun.mt.DemoApplication;
import com.dorlevel.tangxun.mt.DemoHXSDKHelper;
import com.dorlevel.tangxun.mt.R;
import com.dorlevel.tx.applib.controller.HXSDKHelper;

/**
 * The main screen: a bottom tab bar over one container. Every tab's fragment is added at start and
 * the tabs are switched with show/hide. When the IM layer reports a sign-in on another device
 * ("conflict") or a removed account, it logs out and returns to the login screen.
 */
public class MainActivity extends FragmentActivity {
	private static final int[] TAB_IDS = { R.id.tab_shouye, R.id.tab_huihua, R.id.tab_caiji,
			R.id.tab_question, R.id.tab_wallet };

	public boolean isConflict;
	private boolean isCurrentAccountRemoved;

	/** One fragment a tab, in the bar's order. */
	private Fragment[] fragments;
	private View[] tabs = new View[TAB_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (checkLogout(getIntent())) {
			return;
		}
		fragments = new Fragment[] { new ShouYeFragment(), new HuiHuaFragment(),
				new CaiJiFragment(), new HistoryQuestionFragment(), new WalletFragment() };
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			Fragment restored = getSupportFragmentManager().findFragmentByTag("tab" + i);
			if (restored != null) {
				fragments[i] = restored;
			} else if (fragments[i] != null) {
				ft.add(R.id.fragment_container, fragments[i], "tab" + i);
			}
			final int index = i;
			tabs[i] = findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		ft.commit();
		showTab(0);
	}

	private void showTab(int index) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			tabs[i].setSelected(i == index);
			if (fragments[i] != null) {
				if (i == index) {
					ft.show(fragments[i]);
				} else {
					ft.hide(fragments[i]);
				}
			}
		}
		ft.commit();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkLogout(intent);
	}

	/** On a "conflict" or account-removed extra: logs out and returns to the login screen. */
	private boolean checkLogout(Intent intent) {
		if (intent.getBooleanExtra("conflict", false)) {
			isConflict = true;
		} else if (intent.getBooleanExtra(Constant.ACCOUNT_REMOVED, false)) {
			isCurrentAccountRemoved = true;
		} else {
			return false;
		}
		Toast.makeText(this, isConflict ? R.string.connect_conflict : R.string.em_user_remove, Toast.LENGTH_LONG).show();
		DemoApplication.getInstance().logout(null);
		finish();
		startActivity(new Intent(this, LoginActivity.class));
		return true;
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addScreen(menu, R.string.personal_information, PersonalInformation.class);
		addScreen(menu, R.string.feedback, YijianFankui.class);
		addScreen(menu, R.string.agreement, XieYiActivity.class);
		return menu.size() > 0;
	}

	/** A menu entry that opens the screen. */
	private void addScreen(Menu menu, int title, Class<?> screen) {
		menu.add(title).setIntent(new Intent(this, screen));
	}

	@Override
	protected void onResume() {
		super.onResume();
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).pushActivity(this);
	}

	@Override
	protected void onStop() {
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).popActivity(this);
		super.onStop();
	}
}
