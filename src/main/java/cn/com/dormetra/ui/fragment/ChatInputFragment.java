/*
 * Chat input panel that switches between keyboard, emoji, extra-actions and hold-to-record modes,
 * and sends text, pictures and voice clips through CallManager2. Every mode change goes through
 * setInputMode, which stores inputMode and has updateInputState rebuild visibility, focus and
 * soft-input behaviour from that single value. Sent messages are updated by callbacks: status 0 is
 * set on resend, 1 on success, 2 on failure. Recording uses recorder, recordStartTime and a 200 ms
 * refresh timer. Voice playback is kept in static fields, so only one clip plays and animates at a
 * time across all instances.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.im.YTX.CCPDotView;
import cn.com.dormetra.phonecall.im.YTX.EmojiGrid;
import cn.com.dormetra.phonecall.im.YTX.EmojiconEditText;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import junit.framework.Assert;

import unnamed.AppSettings;
import unnamed.AudioRecorder;
import unnamed.BitmapUtils2;
import unnamed.CallManager2;
import unnamed.EmojiPagerAdapter;
import unnamed.CommonUtils;
import unnamed.HttpApi;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

@SuppressLint("ValidFragment")
public final class ChatInputFragment extends BaseFragment {
  /**
   * Volume frames picked by refreshVolume; the six entries give indices 0 to 5.
   */
  private static int[] volumeIcons = {2130838873, 2130838874, 2130838875, 2130838876, 2130838877, 2130838878};

  /**
   * Bumped once per recording that is sent. Each outgoing clip gets its own file name, so
   * audio_temp.amr can be reused for the next recording while an earlier copy is still uploading.
   */
  private static int recordCounter = 0;

  /**
   * One player shared by every instance; startPlay always releases the previous one before
   * creating a new one.
   */
  private static MediaPlayer mediaPlayer = null;

  /**
   * The clip currently playing, compared by identity. The download callback uses it to drop
   * playback for a message the user has since stopped or replaced.
   */
  private static ChatMessage playingMessage = null;

  private static ImageView animImageView = null;

  /**
   * Frames cycled by animTimer on animImageView; null when no animation is running.
   */
  private static int[] animFrames = null;

  private static Timer animTimer = null;

  /**
   * Frames used for messages from others; speakerFrames below is used when the sender is self.
   */
  private static int[] earFrames = {2130837614, 2130837615, 2130837616};

  private static int[] speakerFrames = {2130837617, 2130837618, 2130837619};
  private ImageView volumeImage;
  private TextView countdownText;
  private View volumeView;
  private View cancelHintView;
  private View releaseHintView;
  private SessionFragment sessionFragment;
  private EmojiconEditText inputEditText;
  private ImageView modeButton;
  private CheckBox emojiCheckBox;
  private ImageView moreButton;
  private Button sendButton;
  private Button recordButton;
  private View pickPhotoButton;
  private View takePhotoButton;
  private View secretaryButton;
  private View secretaryOfflineButton;
  private ViewPager emojiPager;
  private CCPDotView dotView;
  private EmojiPagerAdapter emojiAdapter;
  private View recordUnlockLeft;
  private View recordLockLeft;
  private ImageView recordLockRight;
  private ImageView recordUnlockRight;
  private ViewStub volumeViewStub;
  private View toolbarRoot;
  private View inputRow;
  private View emojiPanel;
  private View richImPanel;
  /**
   * May be null, in which case initViews skips all session-dependent setup. The secretary helper
   * classes read it through the fragment reference.
   */
  ChatSession session = null;

  /**
   * Only written by setInputMode, so the views always match this value after each change.
   */
  private InputMode inputMode = InputMode.NONE;

  /**
   * Registered in onResume and removed in onDestroy. It reacts only to its own group and only to
   * codes 121 or 122 whose first argument is Contact.self; then it re-evaluates whether input
   * stays enabled.
   */
  NotifyDispatcher.ChangeListener<Group> conversationObserver = new NotifyDispatcher.ChangeListener() {
    @Override
    public final void onChanged(Object source, int code, Object[] args) {
      Group group = (Group) source;
      if (session.getGroup() == group) {
        switch (code) {
          case 121:
          case 122:
            if (args.length > 0 && args[0] == Contact.self) {
              refreshInputEnabled();
            }
            break;
          default:
            break;
        }
      }
    }
  };
  /**
   * The four lock and unlock views only forward the choice to confController; this class keeps no
   * lock state of its own.
   */
  private View.OnClickListener confInputDisableListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      confController.setConfInputEnabled(false);
    }
  };
  private View.OnClickListener confInputEnableListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      confController.setConfInputEnabled(true);
    }
  };
  /**
   * Tapping the field restores touch focus first, because updateInputState makes it non-focusable
   * in modes other than KEYBOARD and EMOJI.
   */
  private View.OnClickListener inputClickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      inputEditText.setFocusableInTouchMode(true);
      inputEditText.requestFocus();
      setInputMode(InputMode.KEYBOARD);
    }
  };
  private View.OnFocusChangeListener inputFocusListener = new View.OnFocusChangeListener() {
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
      if (hasFocus) {
        setInputMode(InputMode.KEYBOARD);
      }
    }
  };
  /**
   * After every edit the send and more buttons are swapped according to whether any non-blank text
   * remains.
   */
  TextWatcher inputTextWatcher = new TextWatcher() {
    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
      updateSendButton();
    }
  };
  /**
   * The button is visible only when updateSendButton found trimmed text. The field is cleared
   * before sending, and the timestamp is in seconds.
   */
  private View.OnClickListener sendTextListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (canSendMessage()) {
        if (CallManager2.imAvailable) {
          String s = inputEditText.getText().toString();
          // send text
          if (s.length() != 0) {
            inputEditText.setText("");
            long startTime = System.currentTimeMillis() / 1000;
            ChatMessage message = ChatMessage.createText(session, startTime, Contact.self, s, 0, -1L);
            sendAttachment(message);
          }
        } else {
          ViewUtils.showToast("IM即时消息系统状态异常，建议重新登录");
        }
      }
    }
  };
  /**
   * Leaving record mode always returns to the keyboard. Entering it is refused while the
   * conference controller reports any state other than NOT_IN_CONF.
   */
  private View.OnClickListener voiceToggleListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (inputMode == InputMode.AUDIO_RECORD) {
        setInputMode(InputMode.KEYBOARD);
      } else {
        if (confController.getConfState() != ConfController.ConfState.NOT_IN_CONF) {
          getController().showMessage("已经在会议中，不能发送录音");
        } else {
          setInputMode(InputMode.AUDIO_RECORD);
        }
      }
    }
  };
  /**
   * Down starts recording, up or cancel stops it, and move only refreshes the cancel hint.
   * Returning false lets the button's own touch handling run too.
   */
  private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          startVoiceRecord(event);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          stopVoiceRecord(event);
          break;
        case MotionEvent.ACTION_MOVE:
          updateCancelHint(event);
          break;
      }
      return false;
    }
  };
  /**
   * updateInputState detaches this listener while it syncs the check state, so only user taps
   * reach here.
   */
  private CompoundButton.OnCheckedChangeListener emojiCheckedListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
      setInputMode(checked ? InputMode.EMOJI : InputMode.KEYBOARD);
    }
  };
  private ViewPager.OnPageChangeListener emojiPageListener = new ViewPager.OnPageChangeListener() {
    @Override
    public final void onPageSelected(int position) {
      dotView.setSelectedDot(position);
    }

    @Override
    public final void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
  };
  /**
   * Inserts at the cursor, or replaces the current selection. A negative selection start means the
   * field has no cursor, so the emoji is appended instead.
   */
  private EmojiGrid.OnEmojiItemClickListener emojiItemListener = new EmojiGrid.OnEmojiItemClickListener() {
    @Override
    public final void onEmojiClick(String emoji) {
      if (inputEditText != null && emoji != null) {
        if (!inputEditText.isFocused()) {
          inputEditText.setFocusableInTouchMode(true);
          inputEditText.requestFocus();
          setInputMode(InputMode.EMOJI);
        }
        int start = inputEditText.getSelectionStart();
        int end = inputEditText.getSelectionEnd();
        if (start < 0) {
          inputEditText.append(emoji);
        } else {
          // Min and max are needed because the selection can run backwards, for example start 7
          // and end 3 when selected right to left.
          inputEditText.getText().replace(Math.min(start, end), Math.max(start, end), emoji, 0, emoji.length());
        }
      }
    }

    // Sends a down and up DEL pair through the editor's input connection, so deletion behaves like
    // a keyboard backspace and removes a whole emoji span. It does nothing before an input
    // connection exists.
    @Override
    public final void onDeleteClick() {

      // delete
      if (inputEditText != null && inputEditText.inputConnection != null) {
        inputEditText.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        inputEditText.inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
      }
    }
  };
  /**
   * Same button toggles the extra-actions panel: pressing it while that panel is open closes all
   * panels.
   */
  private View.OnClickListener richImListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (inputMode == InputMode.RICH_IM) {
        setInputMode(InputMode.NONE);
      } else {
        setInputMode(InputMode.RICH_IM);
      }
    }
  };
  /**
   * Request code 1 sends the chosen picture from onActivityResult; both photo buttons use that
   * code.
   */
  private View.OnClickListener pickPhotoListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (canSendMessage()) {
        if (CallManager2.imAvailable) {
          Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);

          // pick a photo
          intent.putExtra("takePhoto", false);
          intent.putExtra("needCrop", false);
          startActivityForResult(intent, 1);
          setInputMode(InputMode.NONE);
        } else {
          ViewUtils.showToast("IM即时消息系统状态异常，建议重新登录");
        }
      }
    }
  };
  private View.OnClickListener takePhotoListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      if (canSendMessage()) {
        if (CallManager2.imAvailable) {
          Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);

          // take a photo
          intent.putExtra("takePhoto", true);
          intent.putExtra("needCrop", false);
          startActivityForResult(intent, 1);
        } else {
          ViewUtils.showToast("IM即时消息系统状态异常，建议重新登录");
        }
      }
    }
  };
  /**
   * Built in the constructor, because SecretaryClickListener needs the fragment instance.
   */
  private View.OnClickListener secretaryListener;

  /* member variables */

  private long recordStartTime = 0;
  /**
   * recorder is non-null only between startVoiceRecord and stopVoiceRecord. recordStartTime,
   * declared just above, is 0 when idle, and that zero also keeps a second touch-down from
   * starting another recording.
   */
  private MediaRecorder recorder = null;
  /** 更新音量和时间的定时器 */
  private Timer refreshTimer = null;
  /**
   * Supplied by the host. It is read on voice toggle and by the lock buttons, and it receives
   * request-code-2 results.
   */
  ConfController confController;

  /* init */

  public ChatInputFragment(ChatSession session, ConfController confController) {
    // Both constructor arguments are stored as given, and no views exist yet; they are looked up
    // in initViews.
    this.secretaryListener = new SecretaryClickListener(this);
    this.session = session;
    this.confController = confController;
  }

  @Override
  public int getLayoutId() {
    return 2130903169;
  }

  @Override
  public void initViews(View view) {

    // find views

    inputEditText = (EmojiconEditText) view.findViewById(2131559115);
    modeButton = (ImageView) view.findViewById(2131559109);
    emojiCheckBox = (CheckBox) view.findViewById(2131559116);
    moreButton = (ImageView) view.findViewById(2131559111);
    sendButton = (Button) view.findViewById(2131559112);
    recordButton = (Button) view.findViewById(2131559117);
    emojiPager = (ViewPager) view.findViewById(2131559106);
    dotView = (CCPDotView) view.findViewById(2131559107);
    pickPhotoButton = view.findViewById(2131559095);
    takePhotoButton = view.findViewById(2131559097);
    secretaryButton = view.findViewById(2131559100);
    secretaryOfflineButton = view.findViewById(2131559099);
    // Contact sessions show only the offline secretary button. Group sessions show it when the
    // group is open and isSelfNotAttacher is false, and show the normal button otherwise.
    if (session != null) {
      if (session.isContact()) {
        secretaryButton.setVisibility(View.GONE);
        secretaryOfflineButton.setVisibility(View.VISIBLE);
      }

      if (session.isGroup()) {
        Group group = session.getGroup();
        if (group != null) {
          if (group.isOpen() && !group.isSelfNotAttacher()) {
            secretaryButton.setVisibility(View.GONE);
            secretaryOfflineButton.setVisibility(View.VISIBLE);
          } else {
            secretaryButton.setVisibility(View.VISIBLE);
            secretaryOfflineButton.setVisibility(View.GONE);
          }
        }

      }
    }

    // refer views
    recordUnlockLeft = view.findViewById(2131559091);
    recordLockLeft = view.findViewById(2131559093);
    recordLockRight = (ImageView) view.findViewById(2131559113);
    recordUnlockRight = (ImageView) view.findViewById(2131559114);
    volumeViewStub = (ViewStub) view.findViewById(2131559119);
    toolbarRoot = view.findViewById(2131558638);
    inputRow = view.findViewById(2131559108);
    emojiPanel = view.findViewById(2131559089);
    richImPanel = view.findViewById(2131559090);

    // The rest needs a session; without one the input row keeps its layout visibility and no
    // SessionFragment is added.
    if (session != null) {
      inputRow.setVisibility(View.VISIBLE);
      refreshInputEnabled();
      emojiAdapter = new EmojiPagerAdapter(getFragmentManager(), emojiItemListener);
      emojiPager.setAdapter(emojiAdapter);
      emojiPager.setCurrentItem(0);
      emojiPager.setOnPageChangeListener(emojiPageListener);
      dotView.setDotCount(emojiAdapter.getCount());
      // Restores the draft saved as the session remark in onPause.
      if (!TextUtils.isEmpty(session.getRemark())) {
        inputEditText.setText(session.getRemark());
      }
      // Applies the initial NONE mode, so every panel starts hidden and the keyboard stays closed.
      updateInputState();
      // The child fragment gets a back reference to this panel and is placed in its container
      // without a back-stack entry.
      SessionFragment fragment = new SessionFragment();
      fragment.session = session;
      fragment.inputPanel = this;
      sessionFragment = fragment;
      ((BaseActivity) getActivity()).addFragment(2131559118, sessionFragment, false, null);
    }
  }

  @Override
  public void bindListeners(Activity activity, View view) {
    // All controls stay inert unless this setting is enabled, since no listener is attached
    // otherwise.
    if (AppSettings.getInstance().applyIm.isEnabled()) {
      recordUnlockLeft.setOnClickListener(confInputDisableListener);
      recordLockLeft.setOnClickListener(confInputEnableListener);
      recordLockRight.setOnClickListener(confInputEnableListener);
      recordUnlockRight.setOnClickListener(confInputDisableListener);
      inputEditText.setOnClickListener(inputClickListener);
      inputEditText.setOnFocusChangeListener(inputFocusListener);
      inputEditText.addTextChangedListener(inputTextWatcher);
      sendButton.setOnClickListener(sendTextListener);
      modeButton.setOnClickListener(voiceToggleListener);
      emojiCheckBox.setOnCheckedChangeListener(emojiCheckedListener);
      moreButton.setOnClickListener(richImListener);
      pickPhotoButton.setOnClickListener(pickPhotoListener);
      takePhotoButton.setOnClickListener(takePhotoListener);
      secretaryButton.setOnClickListener(secretaryListener);
      recordButton.setOnTouchListener(recordTouchListener);
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Saves the unsent text as the session remark; initViews puts it back on the next creation.
    String remark = inputEditText.getText().toString();
    session.setRemark(remark, true);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with removal in onDestroy.
    Group.addChangedListener(conversationObserver);
  }

  @Override
  public void onDestroy() {
    Group.removeChangedListener(conversationObserver);
    // Static cleanup: it stops whichever voice clip is playing, even one started from another
    // instance.
    stopAudioAndAnim();
    super.onDestroy();
  }

  /**
   * Only group sessions are affected. Input is turned off when the group is dismissed or no longer
   * contains self, and contact sessions keep whatever state the layout gives them.
   */
  private void refreshInputEnabled() {
    if (session.isGroup()) {
      boolean enabled = !session.getGroup().isDismissed() && session.getGroup().containsSelf();
      modeButton.setEnabled(enabled);
      inputEditText.setEnabled(enabled);
      emojiCheckBox.setEnabled(enabled);
      moreButton.setEnabled(enabled);
    }
  }

  private void updateInputState() {
    // toolbar & panels
    emojiPanel.setVisibility(View.GONE);
    // Every optional view is first reset to its default, then the switch turns on only what the
    // current mode needs. NONE and KEYBOARD keep these defaults.
    richImPanel.setVisibility(View.GONE);
    dotView.setVisibility(View.GONE);
    emojiPager.setVisibility(View.GONE);
    recordButton.setVisibility(View.GONE);
    inputEditText.setVisibility(View.VISIBLE);
    emojiCheckBox.setVisibility(View.VISIBLE);
    switch (inputMode) {
      case EMOJI:
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPager.setVisibility(View.VISIBLE);
        dotView.setVisibility(View.VISIBLE);
        // ADJUST_NOTHING stops the window from resizing under the emoji pager. Only KEYBOARD
        // switches back to ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        break;
      case RICH_IM:
        emojiPanel.setVisibility(View.VISIBLE);
        richImPanel.setVisibility(View.VISIBLE);
        break;
      case AUDIO_RECORD:
        recordButton.setVisibility(View.VISIBLE);
        inputEditText.setVisibility(View.INVISIBLE);
        emojiCheckBox.setVisibility(View.INVISIBLE);
        break;
    }
    // KEYBOARD and EMOJI keep focus in the field so typed or inserted text lands there, but only
    // KEYBOARD shows the soft keyboard. Other modes make the field non-focusable, so a tap reaches
    // inputClickListener instead.
    if (inputMode == InputMode.KEYBOARD) {
      inputEditText.setFocusableInTouchMode(true);
      inputEditText.requestFocus();
      ViewUtils.showKeyboard(getActivity(), inputEditText);
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    } else if (inputMode == InputMode.EMOJI) {
      inputEditText.setFocusableInTouchMode(true);
      inputEditText.requestFocus();
      ViewUtils.hideKeyboard(getActivity(), inputEditText);
    } else {
      inputEditText.setFocusable(false);
      ViewUtils.hideKeyboard(getActivity(), inputEditText);
    }
    if (inputMode == InputMode.AUDIO_RECORD) {
      modeButton.setImageResource(2130838870);
    } else {
      modeButton.setImageResource(2130838852);
    }
    // The listener is detached while setting the check state; otherwise setChecked would call
    // setInputMode again from inside updateInputState.
    emojiCheckBox.setOnCheckedChangeListener(null);
    emojiCheckBox.setChecked(inputMode == InputMode.EMOJI);
    emojiCheckBox.setOnCheckedChangeListener(emojiCheckedListener);
    updateSendButton();
  }

  /**
   * The one way to change modes; updateInputState must run after every assignment.
   */
  private void setInputMode(InputMode mode) {
    Logger.debug(mode);
    inputMode = mode;
    updateInputState();
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Only KEYBOARD is reset when the panel is hidden, which closes the soft keyboard; other modes
    // stay as they are.
    if (hidden && inputMode == InputMode.KEYBOARD) {
      setInputMode(InputMode.NONE);
    }
  }

  private void updateSendButton() {
    String text = inputEditText.getText().toString().trim();
    // For example, "  " trims to empty, so the more button shows. In AUDIO_RECORD the field is
    // invisible, so send stays hidden even when a draft exists.
    boolean editing = text.length() > 0 && inputEditText.getVisibility() == View.VISIBLE;
    moreButton.setVisibility(editing ? View.INVISIBLE : View.VISIBLE);
    sendButton.setVisibility(editing ? View.VISIBLE : View.INVISIBLE);
  }

  /**
   * Gatekeeper for every send path. Visible contacts pass. Other contacts get a local text message
   * with an add-contact link and the check fails. Groups pass when they are the open system group
   * with this exact name, or when not dismissed and still containing self. Any other session
   * returns false.
   */
  public final boolean canSendMessage() {
    if (session.isContact()) {
      Contact contact = session.getContact();
      if (contact.isVisibleContact()) {
        return true;
      } else {
        ChatMessage
            .createTextMessage(contact, "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。<a href=\"" + "addcontact://"
                + contact.getContactId() + "\">发送好友验证</a>", (char)1);
      }
    } else if (session.isGroup()) {
      Group group = session.getGroup();
      if ("法律咨询".equals(group.getName()) && group.isSysGroup() && group.isOpen()) {
        return true;
      }
      if (!group.isDismissed() && group.containsSelf()) {
        return true;
      } else {
        ViewUtils.showToast("此群已被删除或您已离开此群");
      }
    }
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1) {
        Bundle extras = data.getExtras();
        Uri uri = (Uri) extras.get("uri");
        Bitmap bmp = null;
        try {
          ContentResolver resolver = getActivity().getContentResolver();
          BitmapFactory.Options opts1 = BitmapUtils2.readBoundsOptions(resolver, uri);
          if (opts1 != null && opts1.outWidth >= 0 && opts1.outHeight >= 0) {
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            // The sample size is the larger side ratio to 1024, truncated. For example, 3000x2000
            // gives max(2.93, 1.95), which becomes 2, and 5000x1000 gives 4.88, which becomes 4.
            // Images within 1024 on both sides are decoded at full size.
            if (opts1.outWidth > 1024 || opts1.outHeight > 1024) {
              opts2.inSampleSize = (int) Math.max(opts1.outWidth / 1024.0f, opts1.outHeight / 1024.0f);
            }

            InputStream is = resolver.openInputStream(uri);
            bmp = BitmapFactory.decodeStream(is, null, opts2);
            is.close();
          }
        } catch (Exception e) {
          Logger.errorTag((String) null, e, "");
          return;
        }

        // send picture
        if (bmp != null) {
          // The 480 by 480 thumbnail goes into the message together with the full decoded bitmap.
          int w = 480;
          int h = 480;
          Bitmap thumbBmp = BitmapUtils2.scaleBitmap(bmp, w, h);
          ChatMessage msg = ChatMessage.createImageFromBitmap(session, System.currentTimeMillis() / 1000, Contact.self, thumbBmp, bmp);
          sendImage(msg);

        } else {
          Logger.error("bmp == null");
          ViewUtils.showToast("发送图片失败");
        }
      } else if (requestCode == 2) {
        // Request code 2 comes from the secretary activity started by the Open*Task classes. A
        // missing operation_type is forwarded as -1, after a 500 ms sleep on the calling thread.
        if (data == null) {
          return;
        }
        int operatorType = data.getIntExtra("operation_type", -1);
        if (confController != null) {
          try {
            Thread.sleep(500);
          } catch (Exception e) {
            e.printStackTrace();
          }
          confController.onConfOperation(operatorType);
        }
        Logger.info(getClass().getSimpleName(), "operatorType=====" + operatorType);
      }
    }
  }

  /* send message */

  final void sendAttachment(ChatMessage message) {
    // Requires FileContent and sends only its text. The callback marks the message 1 on success or
    // 2 on failure.
    Assert.assertTrue(message.getContent() instanceof ChatMessage.FileContent);
    ChatMessage.FileContent file = (ChatMessage.FileContent) message.getContent();
    CallManager2.sendText(file.getText(), session, new HttpApi.ResultCallback() {
      @Override
      public final void onSuccess(Object result) {
        message.setStatus(1);
      }

      @Override
      public final void onFailure(int code, Object result) {
        message.setStatus(2);
      }
    });
  }

  private void sendImage(ChatMessage message) {
    // Uploads the file path returned by getFilePath(false); the status is updated the same way as
    // in sendAttachment.
    Assert.assertTrue(message.getContent() instanceof ChatMessage.ImageContent);
    ChatMessage.ImageContent content = (ChatMessage.ImageContent) message.getContent();
    CallManager2.sendImage(content.getFilePath(false), session, new HttpApi.ResultCallback() {
      @Override
      public final void onSuccess(Object result) {
        Logger.warn("sendImage ok");
        message.setStatus(1);
      }

      @Override
      public final void onFailure(int code, Object result) {
        Logger.warn("sendImage failed");
        message.setStatus(2);
      }
    });
  }

  public final void resendMessage(ChatMessage message) {
    // Only messages sent by self are retried. The timestamp is refreshed and status reset to 0.
    // Type 1001 goes through sendAttachment and 1004 through sendImage; any other type only has
    // its timestamp and status reset.
    if (message.isSelfSender()) {
      message.setTimestamp(Calendar.getInstance());
      message.setStatus(0);
      switch (message.getType()) {
        case 1001:
          sendAttachment(message);
          break;
        case 1004:
          sendImage(message);
          break;
      }
    }
  }

  /* voice record */

  public final void startVoiceRecord(MotionEvent event) {
    if (canSendMessage()) {
      // Zero means idle, so repeated down events while recording only refresh the hint.
      if (recordStartTime == 0) {
        recordStartTime = System.currentTimeMillis();
        // The volume overlay stub is inflated on first use only; nulling it keeps later recordings
        // from inflating again.
        if (volumeViewStub != null) {
          volumeViewStub.inflate();
          volumeViewStub = null;
          View view = getView();
          volumeView = view.findViewById(2131558915);
          cancelHintView = view.findViewById(2131558918);
          releaseHintView = view.findViewById(2131558919);
          volumeImage = (ImageView) view.findViewById(2131558916);
          countdownText = (TextView) view.findViewById(2131558917);
        }

        String audio_temp_path = tempAudioPath();
        File audio_temp_file = new File(audio_temp_path);
        // Clears any leftover clip from the shared temp path before the recorder writes there.
        if (audio_temp_file.length() > 0) {
          audio_temp_file.delete();
        }

        recorder = AudioRecorder.startRecording(audio_temp_path);
        // Fires every 200 ms after a 200 ms delay on the timer's own thread, which is why
        // refreshVolume posts its view changes to the main thread.
        refreshTimer = new Timer("mRefreshVolumeTimer");
        refreshTimer.schedule(new TimerTask() {
          @Override
          public void run() {
            refreshVolume();
          }
        }, 200, 200);
      }

      countdownText.setVisibility(View.GONE);
      updateCancelHint(event);
    }
  }

  /**
   * A null event comes from the 60-second auto-stop in refreshVolume. isInCancelZone then returns
   * false, so the clip is sent rather than discarded.
   */
  public final void stopVoiceRecord(MotionEvent event) {

    // dismiss volume

    if (volumeView != null) {
      volumeView.setVisibility(View.INVISIBLE);
    }
    // The refresh timer is cancelled before the recorder is released, so later ticks find recorder
    // null and return.
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }

    // stop

    if (recorder != null) {
      // Any exception while stopping is only logged. The field is still cleared, so the next
      // touch-down can start again.
      MediaRecorder recorder = this.recorder;
      try {
        recorder.stop();
        recorder.reset();
        recorder.release();
      } catch (Exception e) {
        e.printStackTrace();
        Logger.errorTag((String) null, e, "");
      }
      this.recorder = null;

      // t > 0

      if (recordStartTime != 0) {
        String audio_temp_path = tempAudioPath();
        File audio_temp_file = new File(audio_temp_path);

        // cancel

        if (isInCancelZone(event)) {
          audio_temp_file.delete();
        } else {

          // copy to a separate file for sending

          recordCounter++;
          // For example, the third sent clip becomes audio_to_restore_temp3.amr in the cache
          // directory. That copy is what gets uploaded and later deleted by AudioSendCallback.
          String counterPath = CommonUtils.getCacheDir(true)+ "audio_to_restore_temp"+recordCounter+".amr";
          CommonUtils.copyFile(audio_temp_path, counterPath);

          // create

          MediaPlayer player = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(audio_temp_path));
          if (player != null) {
            int duration = player.getDuration();
            player.release();
            // Clips shorter than 1000 ms are rejected, and both the temp file and its numbered
            // copy are deleted.
            if (duration < 1000) {
              ViewUtils.showToast("录音时间太短");
              File temp_file = new File(audio_temp_path);
              temp_file.delete();
              File counter_file = new File(counterPath);
              if (counterPath != null)
                counter_file.delete();

            } else {
              long startTime = System.currentTimeMillis() / 1000;
              ChatMessage message = ChatMessage.createSelfVoice(session, startTime, tempAudioPath(), "amr", duration);
              Assert.assertTrue(message.getContent() instanceof ChatMessage.VoiceContent);
              CallManager2.sendVoice(counterPath, duration, session, new AudioSendCallback(this, message, counterPath));
            }
          } else {
            ViewUtils.showToast("录音失败");
          }
        }
        // Reset to idle only after a recorder existed, whatever the outcome.
        recordStartTime = 0;
      }
    }
  }

  /**
   * 显示录音提示，并根据手指位置切换取消提示
   */
  public final void updateCancelHint(MotionEvent event) {
    // Hides the overlay when idle. While recording, the finger position chooses which of the two
    // hint views is shown; with a null event only the overlay visibility changes.
    if (recordStartTime == 0) {
      volumeView.setVisibility(View.INVISIBLE);
    } else {
      volumeView.setVisibility(View.VISIBLE);
      if (event != null) {
        if (isInCancelZone(event)) {
          cancelHintView.setVisibility(View.GONE);
          releaseHintView.setVisibility(View.VISIBLE);
        } else {
          cancelHintView.setVisibility(View.VISIBLE);
          releaseHintView.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * 刷新暂时的音量图标和显示的计时
   */
  final void refreshVolume() {
    MediaRecorder recorder = this.recorder;
    if (recorder == null) {
      return;
    }
    double amp;
    try {
      // getMaxAmplitude is divided by 32767 to get a 0 to 1 ratio. An IllegalStateException,
      // raised when the recorder is not in a recording state, skips that tick.
      amp = recorder.getMaxAmplitude() / 32767.0;
    } catch (IllegalStateException e) {
      return;
    }
    // The ratio is scaled to the icon count, shifted by 0.5, multiplied by 1.2 and capped at the
    // last index. For example, amp 0.5 gives 3.5, then 4.2, so index 4; amp 1.0 gives 6.5, then
    // 7.8, capped at 5.
    double level = amp * (double) volumeIcons.length + 0.5D;
    double positiveLevel = Math.max(0.0D, level);
    double scaledLevel = 1.2 * positiveLevel;
    scaledLevel = Math.min(scaledLevel, (double)(volumeIcons.length - 1));
    int index = (int) scaledLevel;
    setImageResourceOnUi(volumeImage, volumeIcons[index]);

    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {

        // duration
        long time = System.currentTimeMillis() - recordStartTime;
        // After 50 s a countdown appears. For example, 52300 ms elapsed shows 60 - 52 = 8 seconds
        // left.
        if (time > 50 * 1000) {
          countdownText.setVisibility(View.VISIBLE);
          countdownText.setText(String.format("您还可以说 %d 秒", 60 - time / 1000));
        }

        // stop
        if (time >= 60 * 1000) {
          stopVoiceRecord(null);
        }
      }
    });
  }

  /**
   * Every recording is written to this one shared file, which is why stopVoiceRecord copies it
   * before uploading.
   */
  private static String tempAudioPath() {
    return CommonUtils.getCacheDir(true) + "audio_temp.amr";
  }

  // 手指高于录音按钮与提示框之间的中线时视为取消
  private boolean isInCancelZone(MotionEvent event) {
    if (event == null) {
      return false;
    }
    // The cutoff is the midpoint between the top of the record button and the bottom of the volume
    // overlay. For example, a button top of 1500 and an overlay at 600 with height 400 give (1500
    // + 1000) / 2 = 1250, so any y below 1250 cancels. The location array is reused for the second
    // view.
    int y = (int) event.getRawY();
    int[] location = new int[2];
    recordButton.getLocationOnScreen(location);
    int recordButtonTop = location[1];
    volumeView.getLocationOnScreen(location);
    return y < (recordButtonTop + (location[1] + volumeView.getHeight())) / 2;
  }

  /* play voice */

  private static void stopAudioAndAnim() {
    // Resets all static playback state: player, animation and current message.
    stopPlayer();
    stopAnim();
    playingMessage = null;
  }

  public static boolean isPlayingMessage(ChatMessage message) {
    return playingMessage == message;
  }

  /**
   * Tapping the playing message again stops it. Tapping another message replaces it, because
   * startPlay and startAnim each stop the previous player and animation. A missing file is
   * downloaded first and then played only if this message is still current. Non-voice messages are
   * ignored.
   */
  public static void playVoiceMessage(final ChatMessage message, final ImageView imageView) {
    if (message.getContent() instanceof ChatMessage.VoiceContent) {

      // stop
      if (isPlayingMessage(message)) {
        stopAudioAndAnim();
        return;
      }

      // start
      playingMessage = message;
      final ChatMessage.VoiceContent content = (ChatMessage.VoiceContent) message.getContent();
      final String filePath = content.getFilePath();
      File file = new File(filePath);

      // exists
      if (file.exists()) {
        startPlay(filePath);
        startAnim(imageView, message.isSelfSender());
      } else {
        content.startDownload(new HttpApi.ResultCallback() {
          @Override
          public final void onSuccess(Object result) {
            if (playingMessage == message) {
              startPlay(filePath);
              startAnim(imageView, message.isSelfSender());
            }
          }

          // A failed download leaves playingMessage set, so the next tap on the same message takes
          // the stop branch.
          @Override
          public final void onFailure(int code, Object result) {
          }
        });
      }
    }
  }

  private static void startPlay(final String filePath) {
    if (!new File(filePath).exists()) {
      Logger.warn("file not exists:", filePath);
      return;
    }
    try {
      stopPlayer();
      // MediaPlayer.create returns null on failure; the resulting exception is caught below and
      // resets playback state.
      mediaPlayer = MediaPlayer.create(PhoneCallApplication.getInstance(), Uri.parse(filePath));
      // Natural completion clears the player, animation and current message, just as a manual stop
      // does.
      mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
          stopAudioAndAnim();
        }
      }
      );
      mediaPlayer.start();
    } catch (Exception e) {
      Logger.errorTag((String) null, e, "play failed:", filePath);
      stopAudioAndAnim();
    }
  }

  private static void stopPlayer() {
    try {
      // Errors from stop or release are only logged. On such an error the reference is not
      // cleared, and the next call tries again.
      if (mediaPlayer != null) {
        if (mediaPlayer.isPlaying()) {
          mediaPlayer.stop();
        }
        mediaPlayer.release();
        mediaPlayer = null;
      }
    } catch (Exception e) {
      Logger.errorTag((String) null, e, "mediaplayer failed");
    }
  }

  private static void startAnim(ImageView imageView, boolean fromMe) {
    stopAnim();

    animImageView = imageView;
    // Playback always restarts from frame 0. Ticks every 300 ms then advance i % length, so with
    // three frames the ticks show frames 1, 2, 0, 1 and so on.
    animFrames = fromMe ? speakerFrames : earFrames;
    if (animImageView == null || animFrames == null) {
      return;
    }

    final int count = animFrames.length;
    if (count <= 0) {
      return;
    }

    // first

    setImageResourceOnUi(animImageView, animFrames[0]);

    // anim timer

    animTimer = new Timer();
    animTimer.schedule(new TimerTask() {
      int i = 0;

      @Override
      public void run() {
        i++;
        // Static fields are read on each tick, so setAnimView can move the animation to another
        // view, and stopAnim makes later ticks do nothing.
        ImageView view = animImageView;
        int[] frames = animFrames;
        if (view == null || frames == null || frames.length == 0) {
          return;
        }
        setImageResourceOnUi(view, frames[i % frames.length]);
      }
    }, 300, 300);
  }

  private static void stopAnim() {
    // The last frame is shown before the fields are cleared, which leaves the icon in its final
    // frame after stopping.
    if (animImageView != null && animFrames != null) {
      int len = animFrames.length;
      if (len > 0) {
        setImageResourceOnUi(animImageView, animFrames[len - 1]);
      }
    }
    animImageView = null;
    animFrames = null;
    if (animTimer != null) {
      animTimer.cancel();
      animTimer = null;
    }
  }

  /**
   * Switches the target view without restarting the timer or the frame counter.
   */
  public static void setAnimView(ImageView imageView) {
    animImageView = imageView;
  }

  /**
   * Animation and volume timers call this from background threads, so the image change is posted
   * to the main thread.
   */
  private static void setImageResourceOnUi(final ImageView imageView, final int resId) {
    ThreadUtils.runOnMainThread(new Runnable() {
      @Override
      public void run() {
        imageView.setImageResource(resId);
      }
    });
  }

  /* public */

  public final void resetExtraPanels() {
    // Closes keyboard and panels but leaves AUDIO_RECORD and NONE untouched.
    switch (inputMode) {
      case EMOJI:
      case RICH_IM:
      case KEYBOARD:
        setInputMode(InputMode.NONE);
        break;
    }
  }

  /**
   * Locking also drops to NONE, closing any keyboard or panel. Unlocking only re-enables the
   * record button and does not restore a mode.
   */
  public final void setRecordButtonLocked(boolean locked) {
    if (locked) {
      setInputMode(InputMode.NONE);
    }
    recordButton.setEnabled(!locked);
  }

  ///
  /// enum
  ///

  enum InputMode {
    /**
     * Drives updateInputState; NONE shows only the bare input row.
     */
    NONE, KEYBOARD, EMOJI, RICH_IM, AUDIO_RECORD;
  }

  ///
  /// interface
  ///

  public interface ConfController {

    /**
     * Implemented by the host. Lock clicks call setConfInputEnabled, voice toggling reads
     * getConfState, and request-code-2 results call onConfOperation.
     */
    void setConfInputEnabled(boolean enabled);

    ConfState getConfState();

    void onConfOperation(int operationType);

    enum ConfState
    {
      NOT_IN_CONF,
      IN_CONF,
      CONNECTING
    }
  }

}
