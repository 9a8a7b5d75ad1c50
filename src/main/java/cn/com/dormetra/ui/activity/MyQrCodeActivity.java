/*
 * Shows the user's avatar, nickname and signature from Contact.self, with a QR code for the
 * contact. initView builds a plat/type/id JSON object and passes it to
 * ServerRequests.generateDimension. The callback sends message 20101 or 20102 through
 * progressHandler, and dispatchMessage handles it. On 20101 the returned "id" is stored and
 * showQrCode draws the share URL. On 20102 a dialog that can't be cancelled closes the screen.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpApi;
import unnamed.JsonUtils;
import unnamed.QrCodeUtils;
import unnamed.ServerRequests;

public class MyQrCodeActivity extends BaseActivity {

	private ImageView avatarView;
	/**
	 * Static, so an id kept from an earlier visit lets showQrCode draw at once in initView, before
	 * the new request returns.
	 */
	private static String qrContent;
	private ImageView qrCodeView;
	private TextView nicknameView;
	private TextView signView;
	private ProgressBar loadingBar;

	@Override
	public final int getLayoutId() {
		return cn.com.dormetra.R.layout.activity_my_qrcode;
	}

	@Override
	public final void initView() {
		super.initView();

		getActionBar().setTitle("我的二维码");
		avatarView = (ImageView) findViewById(cn.com.dormetra.R.id.account_self_info_logo);
		nicknameView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_nikename);
		signView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_sign);
		qrCodeView = (ImageView) findViewById(cn.com.dormetra.R.id.my_qrcode_image);
		loadingBar = (ProgressBar) findViewById(cn.com.dormetra.R.id.loadingbar);

		Contact.self.showAvatar(true, avatarView);
		nicknameView.setText(Contact.self.getProfileName());
		signView.setText(Contact.self.getBio());

		// An empty bio hides the signature line instead of leaving a blank row.
		if (Contact.self.getBio().length() == 0) {
			signView.setVisibility(View.GONE);
		}

		JSONObject object = new JSONObject();
		try {
			object.put("plat", "mobile");
			object.put("type", "contact");
			object.put("id", String.valueOf(Contact.self.getContactId()));
		} catch (JSONException e) {
			e.printStackTrace();
			// If the JSON can't be built, neither the request nor the QR drawing happens.
			return;
		}

		showQrCode();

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
	public final void dispatchMessage(Message msg) {
		switch (msg.what) {
		case 20101:
			// optString falls back to null, in which case showQrCode draws nothing and the loading
			// bar stays visible.
			qrContent = JsonUtils.optString((JSONObject) msg.obj, "id", null);
			showQrCode();
			break;
		case 20102:
			new AlertDialog.Builder(this).setMessage("生成二维码失败，请重试").setCancelable(false)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							finish();
						}
					}).show();
			break;
		default:
			break;
		}
	}

	private void showQrCode() {
		if (qrContent != null) {
			loadingBar.setVisibility(View.INVISIBLE);
			// For example, with qrContent "abc" the bitmap encodes the shareUrl string followed by
			// "?id=abc".
			String shareUrl = getString(cn.com.dormetra.R.string.shareUrl) + "?id=" + qrContent;
			qrCodeView.setImageBitmap(QrCodeUtils.createQrBitmap(shareUrl));
		}
	}
}
