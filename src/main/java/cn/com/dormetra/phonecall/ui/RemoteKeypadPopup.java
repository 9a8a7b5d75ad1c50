/*
 * Shows a keypad popup at the bottom of the screen and dims the host activity's window while it is
 * open. Each key tap becomes a numeric keycode, and typed text becomes a "text" payload; both go
 * to remoteId through the status service's sendPayload as MX_BOX_PHONE_REMOTE. Both constructors
 * run init, which inflates the layout, wires every view to onClick and shows the popup at once.
 * The three-argument constructor then sets the PTZ mode and swaps the close icon for the confirm
 * button. setSoundEffects must run before the first tap whenever the sound or vibration preference
 * is on, because onClick uses those fields directly.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.MxRemotePTZActivity;

import java.util.HashMap;

import unnamed.PreferenceStore;
import unnamed.PushChannel;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

public final class RemoteKeypadPopup extends PopupWindow implements View.OnClickListener {
  private long remoteId;
  private Activity activity;
  /**
   * Null when the two-argument constructor is used, so onClick then always takes the type "1"
   * branch.
   */
  private MxRemotePTZActivity.PtzMode ptzMode;
  private Button sendButton;
  private EditText inputText;
  private Button confirmButton;
  private ImageView closeImage;
  private ViewGroup key8Layout;
  private ViewGroup key9Layout;
  private ViewGroup key10Layout;
  private ViewGroup key11Layout;
  private ViewGroup key12Layout;
  private ViewGroup key13Layout;
  private ViewGroup key14Layout;
  private ViewGroup key15Layout;
  private ViewGroup key16Layout;
  private ViewGroup key7Layout;
  private ViewGroup key67Layout;
  private Vibrator vibrator;
  private SoundPool soundPool;
  /**
   * Sample id passed to soundPool.play on every tap when sound is on.
   */
  private int soundId;

  /**
   * Shared by both constructors and ends by showing the popup, so any view change a constructor
   * makes after init applies to a popup that is already visible.
   */
  private void init(Activity activity, long remoteId) {
    this.activity = activity;
    this.remoteId = remoteId;

    LayoutInflater inflater = activity.getLayoutInflater();
    View view = inflater.inflate(R.layout.mx_remote_keypad, null);
    this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    this.setContentView(view);
    this.setFocusable(true);
    // 设置popupwindow外层的阴影透明度
    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
    // Dims the whole activity window to 25% opacity; dismiss resets it to 1, so every exit path
    // must go through dismiss.
    layoutParams.alpha = 0.25f;
    activity.getWindow().setAttributes(layoutParams);
    // 当点击popupwindow以外的地方，popupwindow弹出框消失
    this.setBackgroundDrawable(new ColorDrawable(this.activity.getResources().getColor(R.color.transparent55)));

    // Each view id here has a matching case in onClick that yields the same number, for example
    // mx_remote_keypad_8 gives keycode 8.
    key8Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_8);
    key9Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_9);
    key10Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_10);
    key11Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_11);
    key12Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_12);
    key13Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_13);
    key14Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_14);
    key15Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_15);
    key16Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_16);
    key7Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_7);
    key67Layout = (ViewGroup) view.findViewById(R.id.mx_remote_keypad_67);
    closeImage = (ImageView) view.findViewById(R.id.close);
    confirmButton = (Button) view.findViewById(R.id.mx_remote_keypad_confirm);
    inputText = (EditText) view.findViewById(R.id.mx_remote_input_text);
    sendButton = (Button) view.findViewById(R.id.mx_remote_input_send);

    // All views share this one listener, and onClick tells them apart by view id, so a new key
    // needs both a listener here and a case there.
    key8Layout.setOnClickListener(this);
    key9Layout.setOnClickListener(this);
    key10Layout.setOnClickListener(this);
    key11Layout.setOnClickListener(this);
    key12Layout.setOnClickListener(this);
    key13Layout.setOnClickListener(this);
    key14Layout.setOnClickListener(this);
    key15Layout.setOnClickListener(this);
    key16Layout.setOnClickListener(this);
    key7Layout.setOnClickListener(this);
    key67Layout.setOnClickListener(this);
    closeImage.setOnClickListener(this);
    sendButton.setOnClickListener(this);
    confirmButton.setOnClickListener(this);

    // anchored to the activity's window: a freshly inflated view has no window token
    View popLayoutView = this.activity.getWindow().getDecorView();
    // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the activity window.
    this.showAtLocation(popLayoutView, Gravity.BOTTOM, 0, 0);
    this.showAsDropDown(view);
  }

  public RemoteKeypadPopup(Activity activity, long remoteId) {
    init(activity, remoteId);
  }

  /**
   * Used for PTZ control. After init has shown the popup, it reveals confirm and hides close and
   * key 67. INVISIBLE keeps their space in the layout. In SETPTZ mode a key tap is sent as type
   * "0" with a success toast.
   */
  public RemoteKeypadPopup(Activity activity, long remoteId, MxRemotePTZActivity.PtzMode ptzMode) {
    init(activity, remoteId);

    this.ptzMode = ptzMode;
    confirmButton.setVisibility(View.VISIBLE);
    closeImage.setVisibility(View.INVISIBLE);
    key67Layout.setVisibility(View.INVISIBLE);
  }

  @Override
  public void dismiss() {
    // Restores full window opacity before closing. It runs for close, confirm and after every
    // keycode send.
    WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
    layoutParams.alpha = 1f;
    activity.getWindow().setAttributes(layoutParams);
    super.dismiss();
  }

  @Override
  public void onClick(View view) {
    // Read on every tap, so a changed preference takes effect without rebuilding the popup.
    boolean vibrateOn = PreferenceStore.isRemoteVibrateOn();
    boolean soundOn = PreferenceStore.isRemoteVoiceOn();

    if (soundOn) {
      soundPool.play(soundId, 1f, 1f, 0, 0, 1f);
    }

    if (vibrateOn) {
      // 60 ms pulse; vibrator must already be set by setSoundEffects.
      vibrator.vibrate(60);
    }

    // Stays -1 for close, confirm, send and any unknown id, so the keycode block below is skipped
    // for them.
    int keycode = -1;
    switch (view.getId()) {
      case R.id.mx_remote_keypad_8:
        keycode = 8;
        break;
      case R.id.mx_remote_keypad_9:
        keycode = 9;
        break;
      case R.id.mx_remote_keypad_10:
        keycode = 10;
        break;
      case R.id.mx_remote_keypad_11:
        keycode = 11;
        break;
      case R.id.mx_remote_keypad_12:
        keycode = 12;
        break;
      case R.id.mx_remote_keypad_13:
        keycode = 13;
        break;
      case R.id.mx_remote_keypad_14:
        keycode = 14;
        break;
      case R.id.mx_remote_keypad_15:
        keycode = 15;
        break;
      case R.id.mx_remote_keypad_16:
        keycode = 16;
        break;
      case R.id.mx_remote_keypad_7:
        keycode = 7;
        break;
      case R.id.mx_remote_keypad_67:
        keycode = 67;
        break;
      case R.id.close:
      case R.id.mx_remote_keypad_confirm:
        dismiss();
        break;
      // Accepts 1 to 12 characters: a 12-character string is sent, while 13 characters or empty
      // input only shows a toast. On success the payload carries only "text", the field is cleared
      // and the keyboard hidden, and the popup stays open.
      case R.id.mx_remote_input_send:
        String text = inputText.getText().toString();
        if (text.length() == 0) {
          ViewUtils.showToast("请输入内容");
        } else if (text.length() > 12) {
          ViewUtils.showToast("单次输入内容过长");
        } else {
          HashMap<String, String> payload = new HashMap<>();
          payload.put("text", text);
          ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, remoteId, payload);
          inputText.setText("");
          ViewUtils.hideKeyboard(activity, inputText);
        }

        break;
    }
    // Type "0" is sent in SETPTZ mode and "1" otherwise. Both branches dismiss, so each popup
    // sends one keycode at most.
    if (keycode > 0) {
      if (ptzMode == MxRemotePTZActivity.PtzMode.SETPTZ) {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("keycode", String.valueOf(keycode));
        payload.put("type", "0");
        ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, remoteId, payload);

        ViewUtils.showToast("设置预置位成功");
        dismiss();
      } else {
        HashMap<String, String> payload = new HashMap<>();
        payload.put("keycode", String.valueOf(keycode));
        payload.put("type", "1");
        ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, remoteId, payload);

        dismiss();
      }
    }
  }

  /**
   * Supplies the vibrator, sound pool and sample that onClick uses; call it before the first tap
   * when feedback is enabled.
   */
  public void setSoundEffects(Vibrator vibrator, SoundPool soundPool, int soundId) {
    this.vibrator = vibrator;
    this.soundPool = soundPool;
    this.soundId = soundId;
  }
}
