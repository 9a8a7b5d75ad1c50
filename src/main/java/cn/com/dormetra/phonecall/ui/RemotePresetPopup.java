/*
 * Shows a popup grid of nine keys at the bottom of the screen and dims the activity window while
 * it is open. The grid reuses the keypad's view ids but maps them to keycodes 29 through 37, each
 * sent to remoteId as type "1" through sendPayload. The constructor inflates the layout, wires the
 * listeners and shows the popup at once; compactLayout hides four of the keys. Unlike the keypad
 * popup, a send leaves the popup open, so only close or confirm ends it through dismiss, which
 * restores the window opacity.
 */
package cn.com.dormetra.phonecall.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;

import java.util.HashMap;

import unnamed.PreferenceStore;
import unnamed.PushChannel;
import unnamed.ServiceHolder;

public final class RemotePresetPopup extends PopupWindow implements View.OnClickListener {
  private long remoteId;
  private Activity activity;
  private Button confirmButton;
  private ImageView closeImage;
  /**
   * These fields are named after the keycode they send, not their view id: key29Layout is view
   * mx_remote_keypad_8.
   */
  private ViewGroup key29Layout;
  private ViewGroup key34Layout;
  private ViewGroup key31Layout;
  private ViewGroup key30Layout;
  private ViewGroup key35Layout;
  private ViewGroup key32Layout;
  private ViewGroup key36Layout;
  private ViewGroup key33Layout;
  private ViewGroup key37Layout;
  /**
   * When true, keys 34, 36, 33 and 37 are made INVISIBLE, leaving 29, 31, 30, 35 and 32 usable
   * while the grid keeps its shape.
   */
  private boolean compactLayout;

  private Vibrator vibrator;
  private SoundPool soundPool;
  private int soundId;

  public RemotePresetPopup(Activity activity, long remoteId, boolean compactLayout) {
    this.compactLayout = compactLayout;
    this.activity = activity;
    this.remoteId = remoteId;

    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.mx_remote_preset, null);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setContentView(view);
    this.setFocusable(true);
    // 设置popupwindow外层的阴影透明度
    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
    // Dims the activity window to 25% opacity until dismiss resets it to 1.
    layoutParams.alpha = 0.25f;
    activity.getWindow().setAttributes(layoutParams);
    // 当点击popupwindow以外的地方，popupwindow弹出框消失
    this.setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.transparent55)));

    // This id-to-code pairing must match the cases in onClick, for example mx_remote_keypad_10
    // sends 31.
    key29Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_8);
    key34Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_9);
    key31Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_10);
    key30Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_11);
    key35Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_12);
    key32Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_13);
    key36Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_14);
    key33Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_15);
    key37Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_16);
    closeImage = (ImageView) view.findViewById(R.id.close);
    confirmButton = (Button) view.findViewById(R.id.mx_remote_keypad_confirm);

    if (compactLayout) {
      key34Layout.setVisibility(View.INVISIBLE);
      key36Layout.setVisibility(View.INVISIBLE);
      key33Layout.setVisibility(View.INVISIBLE);
      key37Layout.setVisibility(View.INVISIBLE);
    }

    key29Layout.setOnClickListener(this);
    key34Layout.setOnClickListener(this);
    key31Layout.setOnClickListener(this);
    key30Layout.setOnClickListener(this);
    key35Layout.setOnClickListener(this);
    key32Layout.setOnClickListener(this);
    key36Layout.setOnClickListener(this);
    key33Layout.setOnClickListener(this);
    key37Layout.setOnClickListener(this);
    closeImage.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    // anchored to the activity's window: a freshly inflated view has no window token
    View popLayoutView = this.activity.getWindow().getDecorView();
    // Zero offsets with Gravity.BOTTOM place the popup at the bottom edge of the activity window.
    this.showAtLocation(popLayoutView, Gravity.BOTTOM, 0, 0);
    this.showAsDropDown(view);
  }

  @Override
  public void dismiss() {
    // Restores full window opacity before the popup closes.
    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
    layoutParams.alpha = 1f;
    activity.getWindow().setAttributes(layoutParams);
    super.dismiss();
  }

  @Override
  public void onClick(View view) {
    // Read on each tap; setSoundEffects must already have supplied the vibrator and pool when
    // either preference is on.
    boolean vibrateOn = PreferenceStore.isRemoteVibrateOn();
    boolean soundOn = PreferenceStore.isRemoteVoiceOn();

    if (soundOn) {
      soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
    }

    if (vibrateOn) {
      vibrator.vibrate(60);
    }

    // Stays -1 for close and confirm, which only dismiss and send nothing.
    int keycode = -1;
    switch (view.getId()) {
      case R.id.mx_remote_keypad_8:
        keycode = 29;
        break;
      case R.id.mx_remote_keypad_9:
        keycode = 34;
        break;
      case R.id.mx_remote_keypad_10:
        keycode = 31;
        break;
      case R.id.mx_remote_keypad_11:
        keycode = 30;
        break;
      case R.id.mx_remote_keypad_12:
        keycode = 35;
        break;
      case R.id.mx_remote_keypad_13:
        keycode = 32;
        break;
      case R.id.mx_remote_keypad_14:
        keycode = 36;
        break;
      case R.id.mx_remote_keypad_15:
        keycode = 33;
        break;
      case R.id.mx_remote_keypad_16:
        keycode = 37;
        break;
      case R.id.close:
      case R.id.mx_remote_keypad_confirm:
        dismiss();
        break;
    }
    // The type is always "1" here, and the popup is not dismissed, so several presets can be sent
    // in one session.
    if (keycode > 0) {
      HashMap<String, String> payload = new HashMap<>();
      payload.put("keycode", String.valueOf(keycode));
      payload.put("type", "1");
      ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, remoteId, payload);
    }
  }

  /**
   * Stores the feedback objects that onClick uses when the sound or vibration preference is on.
   */
  public void setSoundEffects(Vibrator vibrator, SoundPool soundPool, int soundId) {
    this.vibrator = vibrator;
    this.soundPool = soundPool;
    this.soundId = soundId;
  }
}
