/*
 * Incoming conference call screen. onCreate adds wake and unlock window flags when the keyguard
 * restricts input. initViews binds the views, registers with EventBus and the group and contact
 * change listeners, and builds a ConferenceController from the "confId" extra, finishing if no
 * conference exists. It then fills the avatar, a blurred background and the caller label, either
 * from the calling contact for a live conference or from a group otherwise. Buttons and Back
 * answer or leave. The connected event opens SessionActivity and the disconnected event ends the
 * call, and unregisterListeners runs from both finish and onDestroy.
 */
package cn.com.dormetra.ui.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

import com.telvilix.mhsdk.conf.Conference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsHelper;
import unnamed.AsyncImageLoader;
import unnamed.BitmapUtils;
import unnamed.ConferenceController;
import unnamed.ConferenceControllerFactory;
import unnamed.DrawableUtils;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ServerEnvironment;

/**
 * Activity显示来电提醒
 */
public class CallIncommingActivity extends BaseActivity
{
	long startTime;
	@BindView(R.id.tv_call_from)
	TextView tv_call_from;
	@BindView(R.id.call_audio_answer_btn)
	ImageButton m_audioAnswerBtn;
	@BindView(R.id.call_video_answer_btn)
	ImageButton m_videoAnswerBtn;
	@BindView(R.id.call_hangup_btn)
	ImageButton m_hangupBtn;
	@BindView(R.id.call_incoming_bg)
	ImageView callIncomingBg;
	@BindView(R.id.contact_head)
	ImageView contactHead;
	/**
	 * 当前会话ID
	 */
	private String conferenceId;
	/**
	 * 当前会话
	 */
	private Conference conference;
	/**
	 * 来电联系人
	 */
	Contact caller;
	/**
	 * 邀请参加会议的群
	 */
	private Group group;

	/**
	 * 处理被叫时来电通知
	 */
	private ConferenceController callManager;

	/**
	 * 联系人变化监听器
	 */
	NotifyDispatcher.ChangeListener<Contact> contactListener = new NotifyDispatcher.ChangeListener<Contact>()
	{
		// Ignores events that arrive before a conference is loaded or that concern another
		// contact. Codes 2, 3, 101, 102 and 103 rewrite the caller label.
		@Override
		public void onChanged(Contact obj, int code, Object[] params)
		{
			if (conference == null)
			{
				return;
			}
			if (obj != caller)
			{
				return; // not me
			}
			switch (code)
			{
				case 2:
				case 3:
				case 101:
				case 102:
				case 103:
					String text = "";
					if ((Object) obj == group)
					{// 群消息
						text = group != null ? ("群<" + group.getDisplayName() +
								">邀请您参加会议") : "未知会议来电";
					}
					else if (obj == caller)
					{
						text = caller != null ? caller.getDisplayName() : "未知联系人";
					}
					tv_call_from.setText(text);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * 群组变化监听器
	 */
	NotifyDispatcher.ChangeListener<Group> groupListener = new NotifyDispatcher.ChangeListener<Group>()
	{
		// Ignores events for any group other than this screen's group. Codes 121, 122 and 133
		// rewrite the label, and code 32 leaves the conference.
		@Override
		public void onChanged(Group obj, int code, Object[] params)
		{
			if (conference == null)
			{
				return;
			}
			// 不是当前的群
			if (group != obj)
			{
				return;
			}
			switch (code)
			{
				case 121:
				case 122:
				case 133:
					String text = "";
					if (obj == group)
					{// 群消息
						text = group != null ? ("群<" + group.getDisplayName() +
								">邀请您参加会议") : "未知会议来电";
					}
					else if ((Object) obj == caller)
					{
						text = caller != null ? caller.getDisplayName() : "未知联系人";
					}
					tv_call_from.setText(text);
					break;

				// Change code 32 on the current group leaves the conference.
				case 32:
					callManager.leave();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context
				.KEYGUARD_SERVICE);

		// The unlock flags are added only while the keyguard restricts input. initViews later adds
		// the show, turn-on and keep-on flags in every case.
		boolean flag = mKeyguardManager.inKeyguardRestrictedInputMode(); //锁屏/解锁状态
		if (flag)
		{
			Logger.debug("inKeyguardRestrictedInputMode=true");
			//点亮屏幕+解锁
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD // 解锁
							| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Analytics are tracked only when the server environment is named "public". onPause
		// applies the same check.
		if ("public".equals(ServerEnvironment.getEnvironmentName()))
		{
			AnalyticsHelper.trackResume(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if ("public".equals(ServerEnvironment.getEnvironmentName()))
		{
			AnalyticsHelper.trackPause(this);
		}
	}

	/**
	 * 反注册监听器
	 */
	private void unregisterListeners()
	{
		// Runs from both finish and onDestroy, so it can execute twice for one screen.
		EventBus.getDefault().unregister(this);
		Group.removeChangedListener(groupListener);
		Contact.removeListener(contactListener);
		callManager.detach();
	}

	@Override
	public void finish()
	{
		super.finish();
		unregisterListeners();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Hint 10001 goes to the progress handler before the listeners are removed.
		progressHandler.sendHint(10001, null);
		unregisterListeners();
	}

	@Override
	public final int getLayoutId()
	{
		return R.layout.activity_call_incomming;
	}

	@Override
	public final void initViews()
	{
		// Views must be bound before any listener or the code below writes to tv_call_from.
		ButterKnife.bind(this);
		EventBus.getDefault().register(this);
		startTime = System.currentTimeMillis();
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
		);
		Group.addChangedListener(groupListener);
		Contact.addListener(contactListener);
		tv_call_from.setText("会议来电..");
		Intent intent = getIntent();
		conferenceId = intent.getStringExtra("confId");
		Logger.info("initData confId", conferenceId);
		// The controller is created for the conference id from the intent. A null conference
		// closes the screen before any UI setup.
		callManager = ConferenceControllerFactory.create(conferenceId);
		conference = callManager.getConference();
		if (conference == null)
		{
			Logger.error("conf is null,exiting..");
			finish();
			return;
		}

		final Conference conf = conference;
		if (conf == null)
		{
			Logger.error("conf == null");
		}
		else
		{
			// The audio answer button is hidden. Both answer buttons call the same answer().
			m_audioAnswerBtn.setVisibility(View.GONE);
			Bitmap tmp_bitmap;
			if (conf.isLive())
			{
				// For a live conference, the caller is the contact whose id equals the self
				// member's session id.
				caller = Contact.findById(conf.getSelfMember().getSessionId());
				// 来自于联系人的会议
				if (caller != null)
				{
					// onLoaded shows the loaded avatar, or the default face when drawable is null,
					// and blurs a copy with radius 1 as the background. onProgress shows the icon
					// for the caller's contact type in the same way.
					AsyncImageLoader.ImageLoadListener listener = new AsyncImageLoader.ImageLoadListener()
					{
						@Override
						public boolean onLoaded(
								BitmapDrawable drawable, String url, boolean isStatic
						)
						{
							Logger.debug();
							contactHead.setImageDrawable(drawable);
							Bitmap read_bitmap = drawable == null ? new BitmapDrawable(
									getResources(), getResources()
									.openRawResource(R.drawable.face_default)
							).getBitmap() : DrawableUtils.drawableToBitmap(drawable);
							Bitmap tmp_bitmap = BitmapUtils.stackBlur(
									BitmapUtils.copyBitmapViaFile(read_bitmap), 1
							);
							callIncomingBg.setImageBitmap(tmp_bitmap);
							return false;
						}

						@Override
						public void onProgress(int current)
						{
							Logger.debug();
							int resId = Contact.defaultIcons.mapStatusToResource(caller.getContactType());
							Drawable drawable = getResources().getDrawable(resId);

							contactHead.setImageDrawable(drawable);
							Bitmap read_bitmap = drawable == null ? new BitmapDrawable(
									getResources(), getResources()
									.openRawResource(R.drawable.face_default)
							).getBitmap() : DrawableUtils.drawableToBitmap(drawable);
							Bitmap tmp_bitmap = BitmapUtils.stackBlur(
									BitmapUtils.copyBitmapViaFile(read_bitmap), 1
							);
							callIncomingBg.setImageBitmap(tmp_bitmap);

						}
					};
					caller.getAvatarDrawable(this, listener);
				}
				else
				{
					// 来自于非联系人的会议
					tmp_bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.face_default
					);
					// A caller who is not a contact gets the default face blurred with radius 20
					// as the background.
					tmp_bitmap = BitmapUtils.stackBlur(
							BitmapUtils.copyBitmapViaFile(tmp_bitmap), 20
					);
					callIncomingBg.setImageBitmap(tmp_bitmap);
				}
			}
			else
			{
				// 来自于组的会议
				group = Group.findGroup(conf.getStreamInfo());
				if (group != null)
				{
					contactHead.setImageResource(R.drawable.face_group);
				}
				else
				{
					tmp_bitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.face_default
					);
					tmp_bitmap = BitmapUtils.stackBlur(
							BitmapUtils.copyBitmapViaFile(tmp_bitmap), 20
					);
					callIncomingBg.setImageBitmap(tmp_bitmap);
				}
			}
			// The label is the caller's name, or "未知联系人" when none is found. For a group
			// conference it names the group obtained through getOrCreateGroup from the owner id.
			String text = "";
			if (conf.isLive())
			{ // 会议来自联系人;
				Contact contact = Contact.findById(conf.getSelfMember().getSessionId());
				text = contact != null ? contact.getDisplayName() : "未知联系人";
			}
			else
			{
				// 会议来自群
				Group group = Group.getOrCreateGroup(conf.getOwnerId());
				text = group != null ? ("群<" + group.getDisplayName() +
						">邀请您参加会议") : "未知会议来电";
			}
			tv_call_from.setText(text);
		}
	}

	/**
	 * 接听/挂断事件
	 */
	@OnClick({R.id.call_audio_answer_btn, R.id.call_video_answer_btn, R.id.call_hangup_btn})
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.call_audio_answer_btn:
				callManager.answer();
				break;
			case R.id.call_video_answer_btn:
				callManager.answer();
				break;
			case R.id.call_hangup_btn:
				callManager.leave();
				finish();
				break;
		}
	}


	/**
	 * Once connected, the conference moves to SessionActivity under "conferenceId", and this
	 * screen closes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceController.ConferenceConnectedEvent event)
	{
		Intent intent = new Intent(this, SessionActivity.class);
		intent.putExtra("conferenceId", conferenceId);
		startActivity(intent);
		finish();
	}

	/**
	 * On disconnect, the conference is ended before the screen closes.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceController.ConferenceDisconnectedEvent event)
	{
		// On disconnect the controller's end() is called, where hangup and Back call leave().
		callManager.end();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed. It leaves the conference and closes, the same as the hangup button.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			callManager.leave();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
