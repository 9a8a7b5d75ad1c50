package cn.com.dormetra.ui.activity;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.QrCodeUtils;
import unnamed.ServerRequests;
import unnamed.ViewUtils;

/**
 * The join code of a group (extras "groupid", "actionBarTitle"): its share id and a QR code that
 * GroupJoinFragment's scan turns into a join request ({plat:"mobile", type:"join", shareid, id}).
 */
public class GroupShareIdActivity extends BaseActivity {

	private ImageView qrCodeView;
	private ProgressBar loadingBar;

	@Override
	public final int getLayoutId() {
		return cn.com.dormetra.R.layout.activity_my_qrcode;
	}

	@Override
	public final void initView() {
		super.initView();

		getActionBar().setTitle(getIntent().getStringExtra("actionBarTitle"));
		ImageView avatarView = (ImageView) findViewById(cn.com.dormetra.R.id.account_self_info_logo);
		TextView nameView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_nikename);
		TextView shareIdView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_sign);
		qrCodeView = (ImageView) findViewById(cn.com.dormetra.R.id.my_qrcode_image);
		loadingBar = (ProgressBar) findViewById(cn.com.dormetra.R.id.loadingbar);

		Group group = Group.findGroupById(getIntent().getStringExtra("groupid"));
		if (group == null || group.getShareId() == null) {
			ViewUtils.showToast("该群未开放群号");
			finish();
			return;
		}
		avatarView.setImageResource(cn.com.dormetra.R.drawable.face_group);
		nameView.setText(group.getDisplayName());
		shareIdView.setText("群号：" + group.getShareId());

		JSONObject object = new JSONObject();
		try {
			object.put("plat", "mobile");
			object.put("type", "join");
			object.put("shareid", group.getShareId());
			object.put("id", String.valueOf(Contact.self.getContactId()));
		} catch (JSONException e) {
			return;
		}
		ServerRequests.generateDimension(object, "365", "day", new HttpApi.JsonCallback() {
			@Override
			public final void onSuccess(JSONObject response) {
				progressHandler.sendMessage(20101, response);
			}

			@Override
			public final void onFailure(int errorCode, JSONObject response) {
				progressHandler.sendMessage(20102, null);
			}
		});
	}

	@Override
	public final void handleResult(Message msg) {
		if (msg.what == 20101) {
			String content = JsonUtils.optString((JSONObject) msg.obj, "id", null);
			if (content != null) {
				loadingBar.setVisibility(View.INVISIBLE);
				String shareUrl = getString(cn.com.dormetra.R.string.shareUrl) + "?id=" + content;
				qrCodeView.setImageBitmap(QrCodeUtils.createQrBitmap(shareUrl));
			} else {
				loadingBar.setVisibility(View.INVISIBLE);
				ViewUtils.showToast("生成二维码失败，请重试");
			}
		} else if (msg.what == 20102) {
			loadingBar.setVisibility(View.INVISIBLE);
			ViewUtils.showToast("生成二维码失败，请重试");
		}
	}
}
