/*
 * Hosts the phone remote-control screen: a box list fragment, plus an action-bar entry that opens
 * the QR scanner. Key presses go first to the fragment's handleKey, and back closes the screen
 * only when the fragment does not consume it. A successful scan (request code 0) is passed to
 * GroupJoinFragment.handleScanResult together with a progress handler that is created on first
 * use.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.dormetra.R;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.BoxListFragment;
import cn.com.dormetra.ui.fragment.GroupJoinFragment;

import com.dtr.zxing.activity.CaptureActivity;

import unnamed.ProgressHandler;

/**
 * 手机遥控器
 * 
 */
public class RemoteListActivity extends BaseActivity {

	BaseFragment remoteFragment;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_remote_list;
	}

	@Override
	public final void initViews() {
		super.initViews();

		getActionBar().setTitle("手机遥控器");

		remoteFragment = new BoxListFragment();
		// The fragment is added with a plain transaction rather than addFragment.
		getFragmentManager()
			.beginTransaction()
			.add(R.id.remote_list_container, remoteFragment)
			.commit();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.remote_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true; any other item takes the base class's answer.
		boolean ret = true;
		
		switch (item.getItemId()) {
		case R.id.action_remote_scan_box:
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivityForResult(intent, 0);
			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The fragment sees every key first, back included, and can consume it.
		if (remoteFragment != null && remoteFragment.handleKey(keyCode, event)) {
			return true;
		}

		// Back closes this screen directly instead of taking the default path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
		case 0:
			// progressHandler belongs to the base class; it is created once and reused for later
			// scans.
			if (progressHandler == null) {
				progressHandler = new ProgressHandler(this, null);
			}

			GroupJoinFragment.handleScanResult(this, progressHandler, data);
			break;
		}

		// The base class also sees OK results after they are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
