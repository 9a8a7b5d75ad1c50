/*
 * Edits the user's nickname and real name and replaces the avatar. initViews casts the host to
 * LoginActivity, fills both fields from Contact.self and shows the avatar; an async load may
 * redraw it later. Saving needs both trimmed fields to be non-empty. It sends a JSON request
 * through the participant service, and only on success writes the names into Contact.self and the
 * database and posts two events through the host's progress handler. Tapping the avatar offers to
 * take a photo. A RESULT_OK with request code 1 from PickAndCropPhotoActivity generates and
 * uploads the avatar images, then redraws from avatarUri. setAvatarBitmap clips each displayed
 * bitmap to a rounded shape.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;

import java.io.File;

import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils2;
import unnamed.RequestCallbacks;
import com.google.gson.JsonObject;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

/**
 * 账号编辑器
 *
 * @see cn.com.dormetra.ui.activity.MyInfoActivity
 */
public final class ProfileEditFragment extends BaseFragment {
    /**
     * Set in initViews by casting the host, so a host that is not a LoginActivity throws
     * ClassCastException. Its progress handler is used for saving and uploading.
     */
    LoginActivity activity;
    /**
     * 头像
     */
    private ImageView avatarView = null;
    /**
     * 昵称
     */
    private EditText nickNameEdit = null;
    /**
     * 真实姓名
     */
    private EditText nameEdit = null;

    /**
     * Built in initViews from MyInfoActivity.rawAvatarPath(). It is sent to the photo activity as
     * "saveUri" and read back in onActivityResult to redraw the new avatar.
     */
    Uri avatarUri = null;

    /**
     * 保存
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Values are trimmed, so whitespace-only input counts as empty and fails the checks
            // below.
            final String nickName = ViewUtils.getTextTrimmed(nickNameEdit);
            final String name = ViewUtils.getTextTrimmed(nameEdit);

            if (nickName.length() == 0) {
                ViewUtils.showToastRes(R.string.checking_warn_nickname_not_empty);
                return;
            }

            if (name.length() == 0) {
                ViewUtils.showToastRes(R.string.checking_warn_name_not_empty);
                return;
            }

            // Progress appears before the request. Failure hides it with the update-failed
            // message, and success posts events 10001 and 10002 instead.
            activity.getProgressHandler().showProgress(R.string.checking_updating);

            // Besides both names, the request carries fixed values: sex "0" and empty strings for
            // sign, mail, stateOrProvince and organization.
            JsonObject mRequestInfo = new JsonObject();
            mRequestInfo.addProperty("nickName", nickName);
            mRequestInfo.addProperty("name", name);
            mRequestInfo.addProperty("sex", "0");
            mRequestInfo.addProperty("sign", "");
            mRequestInfo.addProperty("mail", "");
            mRequestInfo.addProperty("stateOrProvince", "");
            mRequestInfo.addProperty("organization", "");
            ServiceHolder.getInstance().getParticipantService()
                    .fetchInfo(mRequestInfo, new RequestCallbacks.ResultCallback() {

                        @Override
                        public void onFailure(int requestId, JsonObject data) {
                            super.onFailure(requestId, data);

                            activity.getProgressHandler().hideProgress(R.string.checking_update_fail);
                        }

                        @Override
                        public void onSuccess(JsonObject data) {
                            super.onSuccess(data);

                            // Local state and the database change only after the server accepts
                            // the update, so a failed request leaves Contact.self untouched.
                            Contact.self.setProfileName(nickName);
                            Contact.self.setLocalName(name);
                            PhoneCallDatabase.getInstance().updateContact(Contact.self); // 更新数据库中的用户信息
                            activity.getProgressHandler().postEvent(10001, null);
                            activity.getProgressHandler().postEvent(10002, null);
                        }
                    });
        }
    };
    /**
     * 设置头像
     */
    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.checking_pick_method);
            final String cancel = getString(R.string.checking_cancel);
            // Two entries: take photo at index 0 and cancel at index 1. Cancel is recognised by
            // comparing text.
            final String[] methods = new String[]{getString(R.string.checking_take_photo), cancel};
            builder.setItems(methods, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A tap on cancel only dismisses the dialog.
                    if (cancel.equals(methods[which])) {
                        dialog.dismiss();
                        return;
                    }
                    Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
                    // Only index 0 gets past the cancel check, so takePhoto is always true here.
                    intent.putExtra("takePhoto", which == 0);
                    intent.putExtra("saveUri", avatarUri);
                    // Request code 1 is the code onActivityResult checks for.
                    startActivityForResult(intent, 1);
                }
            });
            builder.show();
        }
    };


    /**
     * 获取实例.
     *
     * @return 账号编辑器实例
     * @see cn.com.dormetra.ui.activity.MyInfoActivity
     */
    public static final ProfileEditFragment newInstance() {
        ProfileEditFragment fragment = new ProfileEditFragment();
        // The arguments bundle is empty; the fragment reads its data from Contact.self instead.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_profile_edit;
    }

    @Override
    public void initViews(View rootView) {
        this.activity = (LoginActivity) getActivity();
        // 初始化View
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nickNameEdit = (EditText) rootView.findViewById(R.id.nick_name);
        nameEdit = (EditText) rootView.findViewById(R.id.real_name);
        nickNameEdit.setText(Contact.self.getProfileName());
        nameEdit.setText(Contact.self.getLocalName());
        // 加载头像图片
        this.avatarUri = Uri.fromFile(new File(MyInfoActivity.rawAvatarPath()));
        final BitmapDrawable avatarDrawable = Contact.self.getAvatarDrawable(activity, new AsyncImageLoader.ImageLoadListener() {
            @Override
            public void onProgress(int percent) {
            }

            @Override
            public boolean onLoaded(BitmapDrawable drawable, String url, boolean immediate) {
                // A drawable that loads later replaces the default or earlier image; a null result
                // leaves the view unchanged.
                if (drawable != null) {
                    ProfileEditFragment.this.setAvatarDrawable(drawable);
                }
                return false;
            }
        });
        // A null return means the avatar is not available yet, so the default image shows until
        // the load callback supplies one.
        if (avatarDrawable == null) {
            avatarView.setImageResource(R.drawable.default_avatar);
        } else {
            setAvatarDrawable(avatarDrawable);
        }
    }

    @Override
    public void bindListeners(Activity host, View rootView) {
        rootView.findViewById(R.id.avatar).setOnClickListener(avatarClickListener);
        rootView.findViewById(R.id.btn_save).setOnClickListener(saveListener);

    }


    private void setAvatarBitmap(Bitmap bitmap) {
        // 圆角
        int len = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float radius = len / 2;
        Bitmap outlineBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outlineBitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas starts fully transparent, so everything outside the rounded rectangle stays
        // clear.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // SRC_IN keeps the photo's pixels only where the opaque rounded mask was drawn; the mask
        // color itself never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        avatarView.setImageBitmap(outlineBitmap);
    }

    private void setAvatarDrawable(Drawable drawable) {
        // Converts any Drawable so the rounding code can work on a Bitmap.
        Bitmap bitmap = BitmapUtils2.drawableToBitmap(drawable);
        setAvatarBitmap(bitmap);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 is handled; a cancel or any other request is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // The images are generated before the upload. The Runnable is handed to uploadAvatar;
            // when it runs, it redraws the avatar from the file at avatarUri and then calls
            // applyAvatar.
            MyInfoActivity.generateAvatarImages();
            MyInfoActivity.uploadAvatar(activity.getProgressHandler(), new Runnable() {
                @Override
                public void run() {
                    setAvatarBitmap(BitmapUtils2.loadBitmapIfExists(avatarUri.getPath()));
                    MyInfoActivity.applyAvatar();
                }
            });
        }

    }
}
