/*
 * Shows the signed-in user's profile from Contact.self and lets the user edit each field through
 * dialogs that send a one-property JsonObject to the participant service's fetchInfo. The text
 * fields share EditFieldListener: each subclass supplies the starting value, a length limit, the
 * request property and a success hook that updates Contact.self and the matching TextView, after
 * which the contact is written to PhoneCallDatabase. Sex uses its own single-choice dialog with
 * the same request and update path. For the avatar, PickAndCropPhotoActivity is started with
 * request code 1 and the raw avatar file's Uri. On its result the raw image is scaled into full
 * and small JPEGs, the two are uploaded one after the other, and the raw file is then applied to
 * Contact.self and deleted.
 */
package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.BitmapUtils2;
import unnamed.AppSettings;
import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.PreferenceStore;
import unnamed.ProgressHandler;
import unnamed.RequestException;
import com.google.gson.JsonObject;
import unnamed.RequestCallbacks;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

public class MyInfoActivity extends BaseActivity {
	/**
	 * 头像ImageView
	 */
	private ImageView avatarView = null;
	/**
	 * 用户ID TextView
	 */
	private TextView accountIdView = null;
	/**
	 * 昵称TextView
	 */
	TextView nicknameView = null;
	/**
	 * 姓名TextView
	 */
	TextView nameView = null;
	/**
	 * 邮箱TextView
	 */
	TextView mailView = null;
	/**
	 * 组织TextView
	 */
	TextView organizationView = null;
	/**
	 * 性别TextView
	 */
	TextView sexView = null;
	/**
	 * 签名TextView
	 */
	TextView signView = null;
	/**
	 * 省份TextView
	 */
	TextView provinceView = null;
	/**
	 * 职业TextView
	 */
	TextView professionView = null;
	/**
	 * 原始头像Uri
	 */
	Uri avatarUri = null;
	/**************************************************************************
	 * 初始化信息
	 * 
	 *************************************************************************/
	@Override
	public final int getLayoutId() {
		return cn.com.dormetra.R.layout.activity_my_info;
	}

	@Override
	public final void initView() {
		super.initView();

		// 初始化视图，从本地联系人信息获取用户信息，并显示到用户信息页
		avatarView = (ImageView) findViewById(cn.com.dormetra.R.id.account_self_info_logo);
		accountIdView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_user_ID);
		nicknameView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_nikename);
		nameView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_true_name);
		mailView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_mailbox);
		organizationView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_organization);
		sexView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_sex);
		signView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_sign);
		provinceView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_province);
		professionView = (TextView) findViewById(cn.com.dormetra.R.id.account_self_info_profession);
		// The user ID shown comes from PreferenceStore's last logged-in user, called with an empty
		// string, not from a Contact field.
		accountIdView.setText(PreferenceStore.getLastLoginUser(""));
		nicknameView.setText(Contact.self.getProfileName());
		nameView.setText(Contact.self.getLocalName());
		// Each label reads the same Contact.self getter that its edit listener below reads and
		// writes: mail uses getNamePinyin, organization getSourceTag, province getPhoneticName and
		// profession getNote.
		mailView.setText(Contact.self.getNamePinyin());
		organizationView.setText(Contact.self.getSourceTag());
		sexView.setText(Contact.self.getGenderLabel());
		signView.setText(Contact.self.getBio());
		provinceView.setText(Contact.self.getPhoneticName());
		professionView.setText(Contact.self.getNote());
		// avatarUri points at the raw avatar file in the cache dir; it is passed as saveUri to the
		// picker, and the image is later reloaded from its path into avatarView after a successful
		// upload.
		avatarUri = Uri.fromFile(new File(rawAvatarPath()));
		Contact.self.showAvatar(true, avatarView);

		// 设置用户头像点击Listener
		avatarView.setOnClickListener(avatarListener);
		// 设置修改头像按钮的Listener
		if (AppSettings.getInstance().modifyAvatar.isEnabled()) {
			findViewById(cn.com.dormetra.R.id.choose_my_photo).setOnClickListener(editAvatarSourceListener);
		}
		// 编辑昵称按钮的Listener
		findViewById(cn.com.dormetra.R.id.nicheng).setOnClickListener(nicknameListener);
		// 编辑姓名按钮的Listener
		findViewById(cn.com.dormetra.R.id.zhenshi).setOnClickListener(nameListener);
		// 编辑邮箱按钮的Listener
		findViewById(cn.com.dormetra.R.id.youxiang).setOnClickListener(mailListener);
		// 二维码按钮的Listener
		findViewById(cn.com.dormetra.R.id.my_qrcode).setOnClickListener(qrCodeListener);
		// 编辑性别按钮的Listener
		findViewById(cn.com.dormetra.R.id.sex).setOnClickListener(sexListener);
		// 编辑组织按钮的Listener
		findViewById(cn.com.dormetra.R.id.organization).setOnClickListener(organizationListener);
		// 编辑职位按钮的Listener
		findViewById(cn.com.dormetra.R.id.profession).setOnClickListener(professionListener);
		// 编辑性别按钮的Listener
		findViewById(cn.com.dormetra.R.id.sex).setOnClickListener(sexListener);
		// 编辑省份按钮的Listener
		findViewById(cn.com.dormetra.R.id.province).setOnClickListener(provinceListener);
		// 编辑签名按钮的Listener
		findViewById(cn.com.dormetra.R.id.qianming).setOnClickListener(signListener);
	}

	/**************************************************************************
	 * 修改昵称
	 *************************************************************************/
	private View.OnClickListener nicknameListener = new EditFieldListener(cn.com.dormetra.R.string.nickname) {
		// Nickname editor: sent as "nickName", stored with setProfileName, capped at 16
		// characters, and an empty entry is rejected.
		@Override
		final String currentValue() {
			return Contact.self.getProfileName();
		}

		@Override
		final int getMaxLength() {
			return 16;
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("nickName", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setProfileName(newValue);
			nicknameView.setText(newValue);
			return true;
		}

		// EditFieldListener trims the input before calling this, so an entry of only spaces
		// becomes empty and is dropped without a request.
		@Override
		final boolean isValid(String input) {
			return !TextUtils.isEmpty(input);
		}
	};
	/**************************************************************************
	 * 修改昵称结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改姓名
	 *************************************************************************/
	private View.OnClickListener nameListener = new EditFieldListener(cn.com.dormetra.R.string.true_name) {
		// Real-name editor: sent as "name", stored with setLocalName, capped at 16 characters and
		// required to be non-empty.
		@Override
		final String currentValue() {
			return Contact.self.getLocalName();
		}

		@Override
		final int getMaxLength() {
			return 16;
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("name", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setLocalName(newValue);
			nameView.setText(newValue);
			return true;
		}

		@Override
		final boolean isValid(String input) {
			return !TextUtils.isEmpty(input);
		}
	};
	/**************************************************************************
	 * 修改姓名结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改组织
	 *************************************************************************/
	private View.OnClickListener organizationListener = new EditFieldListener(
			cn.com.dormetra.R.string.organization) {
		// Organization editor has no isValid override, so the base accepts an empty value and
		// sends it; the limit is 32 characters.
		@Override
		final String currentValue() {
			return Contact.self.getSourceTag();
		}

		@Override
		final int getMaxLength() {
			return 32;
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("organization", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setSourceTag(newValue);
			organizationView.setText(newValue);
			return true;
		}
	};
	/**************************************************************************
	 * 修改组织结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改 职业
	 *************************************************************************/
	private View.OnClickListener professionListener = new EditFieldListener(
			cn.com.dormetra.R.string.profession) {
		// Profession editor: sent as "profession" and stored with setNote; like organization, an
		// empty value is accepted.
		@Override
		final String currentValue() {
			return Contact.self.getNote();
		}

		@Override
		final int getMaxLength() {
			return 32;
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("profession", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setNote(newValue);
			professionView.setText(newValue);
			return true;
		}
	};
	/**************************************************************************
	 * 修改 职业结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改邮箱
	 *************************************************************************/
	private View.OnClickListener mailListener = new EditFieldListener(cn.com.dormetra.R.string.mail) {
		// Email editor: besides the default isValid, EditFieldListener sees this listener's
		// titleId equal to R.string.mail and runs isValidEmail before any request is made.
		@Override
		final String currentValue() {
			return Contact.self.getNamePinyin();
		}

		@Override
		final int getMaxLength() {
			return 32;
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("mail", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setNamePinyin(newValue);
			mailView.setText(newValue);
			return true;
		}
	};
	/**************************************************************************
	 * 修改邮箱结束
	 *************************************************************************/

	/**************************************************************************
	 * 打开二维码界面
	 *************************************************************************/
	private View.OnClickListener qrCodeListener = new View.OnClickListener() {
		// Opens MyQrCodeActivity with no extras; that screen reads Contact.self itself.
		@Override
		public final void onClick(View v) {
			Intent intent = new Intent(MyInfoActivity.this, MyQrCodeActivity.class);
			MyInfoActivity.this.startActivity(intent);
		}
	};
	/**************************************************************************
	 * 打开二维码界面结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改签名
	 *************************************************************************/
	private View.OnClickListener signListener = new EditFieldListener(cn.com.dormetra.R.string.sign) {
		// Signature editor has no isValid override, so clearing the signature is allowed;
		// MyQrCodeActivity hides its signature line when getBio is empty.
		@Override
		final String currentValue() {
			return Contact.self.getBio();
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("sign", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setBio(newValue);
			signView.setText(newValue);
			return true;
		}

		// Overrides the base default of 32 with 16.
		@Override
		final int getMaxLength() {
			return 16;
		}
	};
	/**************************************************************************
	 * 修改签名结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改省份
	 *************************************************************************/
	private View.OnClickListener provinceListener = new EditFieldListener(cn.com.dormetra.R.string.province) {
		// Province editor: no getMaxLength override, so typing is capped at the default 32
		// characters; it must be non-empty.
		@Override
		final String currentValue() {
			return Contact.self.getPhoneticName();
		}

		@Override
		final void fillRequest(JsonObject req, String newValue) throws RequestException {
			req.addProperty("stateOrProvince", newValue);
		}

		@Override
		final boolean succCallback(String newValue) {
			Contact.self.setPhoneticName(newValue);
			provinceView.setText(newValue);
			return true;
		}

		@Override
		final boolean isValid(String input) {
			return !TextUtils.isEmpty(input);
		}
	};
	/**************************************************************************
	 * 修改省份结束
	 *************************************************************************/

	/**************************************************************************
	 * 修改性别
	 *************************************************************************/
	private View.OnClickListener sexListener = new View.OnClickListener() {
		@Override
		public final void onClick(View p1) {
			// Sex is chosen from three fixed labels; the list index (0, 1 or 2) is both the
			// checked item, read from getGender, and the value sent as "sex".
			AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this)
					.setTitle(cn.com.dormetra.R.string.sex);
			builder.setSingleChoiceItems(new String[] { "性别保密", "男", "女" }, Contact.self.getGender(),
					new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(final DialogInterface dialog, final int which) {
							// Choosing the option that is already set just closes the dialog
							// without a request.
							if (which == Contact.self.getGender()) {
								dialog.dismiss();
							} else {
								progressHandler.showProgressById(cn.com.dormetra.R.string.wiating_setting);
								JsonObject req = new JsonObject();
								// Integer.valueOf boxes the index so the Number overload of
								// addProperty is used and "sex" is sent as a JSON number.
								req.addProperty("sex", Integer.valueOf(which));
								ServiceHolder.getInstance().getParticipantService().fetchInfo(req,
										new RequestCallbacks.ResultCallback() {
									@Override
									public final void onFailure(int resultCode, JsonObject req) {
										// On failure the dialog stays open so another option can
										// be picked; the handler receives 10004 with a string
										// resource id and then 10001.
										super.onFailure(resultCode, req);
										progressHandler.sendMessage(10004,
												Integer.valueOf(cn.com.dormetra.R.string.login_failed));
										progressHandler.sendMessage(10001, null);
									}

									@Override
									public final void onSuccess(JsonObject req) {
										super.onSuccess(req);
										runOnUiThread(new Runnable() {
											@Override
											public final void run() {
												// The gender is stored before getGenderLabel is
												// read, so the label shows the new value before the
												// contact is saved to the database.
												Contact.self.setGender(which);
												sexView.setText(Contact.self.getGenderLabel());
												PhoneCallDatabase.getInstance().updateContact(Contact.self);
											}
										});
										progressHandler.sendMessage(10001, null);
										dialog.dismiss();
									}
								});
							}
						}
					});
			builder.show();
		}
	};

	/**************************************************************************
	 * 修改性别结束
	 *************************************************************************/

	// -----------------------------------------------修改头像-----------------------------------------------
	private static String fullAvatarPath() {
		// The three avatar files share the directory from CommonUtils.getCacheDir(false): raw is
		// the file whose Uri goes to the picker, full is the 512x512 copy and small is the 64x64
		// copy.
		return CommonUtils.getCacheDir(false) + "/full_avatar.jpg";
	}

	/**
	 * 对外接口，返回headImage路径
	 */
	public static String smallAvatarPath() {
		// Public and static so uploadAvatar and other callers resolve the same small-image path.
		return CommonUtils.getCacheDir(false) + "/small_avatar.jpg";
	}

	public static String rawAvatarPath() {
		return CommonUtils.getCacheDir(false) + "/raw_avatar.jpg";
	}

	/**
	 * 打开头像查看界面的Listener
	 */
	private View.OnClickListener avatarListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View v) {
			Intent intent = new Intent(MyInfoActivity.this, AvatarImageActivity.class);
			// The viewer gets the self contact's id under the "contact" extra.
			intent.putExtra("contact", Contact.self.getContactId());
			MyInfoActivity.this.startActivity(intent);
		}
	};

	/**
	 * 拍照 OR 选择图片
	 */
	private View.OnClickListener editAvatarSourceListener = new View.OnClickListener() {
		@Override
		public final void onClick(final View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this);
			builder.setTitle(cn.com.dormetra.R.string.edit_head);
			String[] items = { getString(cn.com.dormetra.R.string.take_photo_btn),
					getString(cn.com.dormetra.R.string.choose_from_album_btn) };
			// Item 0 is take photo and item 1 is choose from album; which == 0 becomes the
			// takePhoto extra, so picking the album sends false.
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public final void onClick(final DialogInterface dialog, final int which) {
					Intent intent = new Intent(MyInfoActivity.this, PickAndCropPhotoActivity.class);
					intent.putExtra("takePhoto", which == 0);
					intent.putExtra("saveUri", avatarUri);
					// Request code 1 is what onActivityResult matches to start processing the
					// picked image.
					startActivityForResult(intent, 1);
				}
			});
			builder.show();
		}
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancel, does nothing, and the existing avatar and files
		// stay as they are.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 将avatarUri对应的图片上传，并保存到本地
				generateAvatarImages();
				uploadAvatar(progressHandler, new Runnable() {
					@Override
					public final void run() {
						// The runnable reaches the handler inside message 10005 only after both
						// uploads succeed; it shows the raw file first and then calls applyAvatar,
						// which deletes that file, so these two steps must stay in this order.
						Bitmap b = BitmapUtils2.loadBitmapIfExists(avatarUri.getPath());
						avatarView.setImageBitmap(b);
						applyAvatar();
					}
				});
			}
		}
	}

	/**
	 * Uploads the full image, and only after that succeeds, the small one; true and false are
	 * passed as the first argument for full and small respectively. A failure at either step
	 * dismisses the progress with the upload error, and onComplete is not run.
	 */
	public static void uploadAvatar(final ProgressHandler progressHandler, final Runnable onComplete) {
		progressHandler.showProgressById(cn.com.dormetra.R.string.uploading_avatar);
		HttpApi.sendApiRequestAsync(true, fullAvatarPath(), new HttpApi.JsonCallback() {
			@Override
			public final void onSuccess(JSONObject json) {
				HttpApi.sendApiRequestAsync(false, smallAvatarPath(), new HttpApi.JsonCallback() {
					@Override
					public final void onSuccess(JSONObject json) {
						// onComplete is handed to the handler as message 10005, then 10001
						// follows.
						progressHandler.sendMessage(10005, onComplete);
						progressHandler.sendMessage(10001, null);
					}

					@Override
					public final void onFailure(int statusCode, JSONObject json) {
						progressHandler.dismissProgressWithMessageById(cn.com.dormetra.R.string.error_upload_avatar);
					}
				});
			}

			@Override
			public final void onFailure(int statusCode, JSONObject json) {
				progressHandler.dismissProgressWithMessageById(cn.com.dormetra.R.string.error_upload_avatar);
			}
		});
	}

	/**
	 * Loads the raw avatar once and derives two sizes from it: a 512x512 bitmap saved to
	 * full_avatar.jpg and a 64x64 bitmap saved to small_avatar.jpg.
	 */
	public static void generateAvatarImages() {
		final Bitmap raw = BitmapUtils2.loadBitmapIfExists(rawAvatarPath());
		Bitmap fullBitmap = BitmapUtils2.scaleBitmap(raw, 512, 512);
		BitmapUtils2.saveBitmapAsJpeg(fullBitmap, fullAvatarPath());
		Bitmap smallBitmap = BitmapUtils2.scaleBitmap(raw, 64, 64);
		BitmapUtils2.saveBitmapAsJpeg(smallBitmap, smallAvatarPath());
	}

	/**
	 * Gives Contact.self a file Uri for the raw avatar, then deletes the raw file without checking
	 * the result of the delete.
	 */
	public static void applyAvatar() {
		File rawAvatarFile = new File(rawAvatarPath());
		Contact.self.setPhotoFromUri(Uri.fromFile(rawAvatarFile));
		new File(rawAvatarPath()).delete();
	}

	/**
	 * Base for the text-field editors: subclasses supply currentValue, fillRequest and
	 * succCallback, and may override getMaxLength (default 32) and isValid (default true). titleId
	 * is the dialog title, and when it is R.string.mail it also turns on the email format check.
	 */
	abstract class EditFieldListener implements View.OnClickListener {
		int titleId;

		/**
		 * 初始显示内容
		 */
		abstract String currentValue();

		EditFieldListener(final int titleId) {
			this.titleId = titleId;
		}

		@Override
		public void onClick(View v) {
			// The current value is captured once, when the field is tapped, and compared with the
			// edited text on OK, so confirming an unchanged value sends nothing.
			final String currentValue = currentValue();
			final EditText editText = new EditText(MyInfoActivity.this);
			// LengthFilter stops typing beyond getMaxLength characters, for example 16 for the
			// nickname.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(getMaxLength()) });
			editText.setText(currentValue);
			AlertDialog.Builder builder = new AlertDialog.Builder(MyInfoActivity.this).setTitle(titleId);
			// No cancel listener and a null negative-button listener mean Cancel only closes the
			// dialog.
			builder.setView(editText).setOnCancelListener(null);
			builder.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public final void onClick(DialogInterface dialog1, int which) {

							// Input is trimmed before the checks and before it is sent, so "  Tom
							// " against a current "Tom" counts as unchanged and returns silently.
							final String input = editText.getText().toString().trim();
							if (CommonUtils.isEqual((Object) input, (Object) currentValue) || !isValid(input))
								return;
							if (titleId == cn.com.dormetra.R.string.mail) {
								boolean mailIsTrue = isValidEmail(input);
								if (!mailIsTrue) {
									ViewUtils.showToast("邮箱格式不正确");
									return;
								}
							}
							// Progress is shown only after every check has passed, right before
							// the request is built.
							progressHandler.showProgressById(cn.com.dormetra.R.string.wiating_setting);
							JsonObject req = new JsonObject();
							try {
								// fillRequest puts this field's single property into the request;
								// an exception here returns before anything is sent.
								fillRequest(req, input);
							} catch (Exception e) {
								return;
							}
							ServiceHolder.getInstance().getParticipantService()
									.fetchInfo(req, new RequestCallbacks.ResultCallback() {
										@Override
										public final void onFailure(int resultCode, JsonObject req) {
											super.onFailure(resultCode, req);
											// The failure text is shown as the progress is
											// dismissed; the local contact is not changed.
											progressHandler.dismissProgressWithMessage("设置失败，请重试");
										}

										@Override
										public final void onSuccess(JsonObject req) {
											super.onSuccess(req);
											runOnUiThread(new Runnable() {
												@Override
												public final void run() {
													// succCallback's return value decides whether
													// Contact.self is saved to PhoneCallDatabase; each
													// listener in this class returns true.
													if (succCallback(input))
														PhoneCallDatabase.getInstance().updateContact(
																Contact.self);
												}
											});
											progressHandler.sendMessage(10001, null);
										}
									});
						}
					}).show();
		}

		/**
		 * Default limit for fields that don't override it, such as province.
		 */
		int getMaxLength() {
			return 32;
		}

		/**
		 * 填充请求
		 */
		abstract void fillRequest(JsonObject req, String newValue) throws RequestException;

		/**
		 * 设置本地返回信息
		 */
		abstract boolean succCallback(String newValue);

		/**
		 * The default accepts any input, including an empty string.
		 */
		boolean isValid(String newValue) {
			return true;
		}

	}

	static boolean isValidEmail(String email) {
		Pattern pattern = Pattern.compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}");
		Matcher m = pattern.matcher(email);
		return m.matches();
	}
}
