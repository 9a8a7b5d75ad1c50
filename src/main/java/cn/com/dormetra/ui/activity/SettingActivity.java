/*
 * Settings screen whose shown action is a logout button; tapping it opens a confirmation dialog,
 * and only OK runs the logout steps and closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.SessionNotifier;

import unnamed.PreferenceStore;
import unnamed.ServiceHolder;

public class SettingActivity extends BaseActivity {

	@Override
	public final int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	public final void initViews() {
		super.initViews();
		findViewById(R.id.btn_logout).setOnClickListener(logoutListener);
	}

	/**
	 * Writes the video-call setting on every toggle of the switch.
	 */
	CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			PreferenceStore.setVideoCallEnabled(isChecked);
		}
	};

	View.OnClickListener logoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Cancel has no listener, so it only dismisses the dialog.
			new AlertDialog.Builder(SettingActivity.this)
				.setMessage("确认退出登录？")
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Order matters: the application logout runs first, then the conference
						// service logout, then the notification cleanup, and the screen closes
						// last.
						PhoneCallApplication.logout();
						// the login state, tokens and account end too, or the next launch goes straight back to the main screen
						ServiceHolder.getInstance().getConferenceService().logout();
                        // Clears the remaining session notifications before the screen closes.
                        SessionNotifier.cancelAll2();
						// Closes only this settings screen.
						finish();
					}
				}).show();
		}
	};

}
