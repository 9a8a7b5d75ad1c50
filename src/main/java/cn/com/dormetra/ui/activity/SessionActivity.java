/*
 * Shows one chat session and the call or conference screen tied to it, for a single contact or a
 * group. The session is resolved from the launch intent or the current conference and installed by
 * setSession, which swaps in a fresh CallController and input fragment and may auto-join the
 * group's conference. For the two consultation groups, checking the hang-up box builds a shuffled
 * list of attacher members, creates a counseling record over the network, then dials them one at a
 * time; callStateListener watches the callee and moves to the next candidate when busy, or
 * switches to the conference session when they join. Change listeners, handler messages and
 * EventBus events all funnel into refreshCallState, which shows the conference frame and fragments
 * that match the controller's ConfState. Listeners are registered in initListeners and removed in
 * onDestroy.
 */
package cn.com.dormetra.ui.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.R;
import cn.com.dormetra.SessionNotifier;
import cn.com.dormetra.phonecall.BluetoothManager;
import cn.com.dormetra.phonecall.CallItem;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.CallSchedule;
import cn.com.dormetra.ui.fragment.ChatInputFragment;
import cn.com.dormetra.ui.fragment.ConfCallingGifFragment;
import cn.com.dormetra.ui.layout.MxConfFrameLayout;
import cn.com.dormetra.ui.layout.MxFitsSystemWindowsFrameLayout;

import com.telvilix.mhapp.conference.controller.ConferenceFragment;
import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

import unnamed.AppSettings;
import unnamed.CallController;
import unnamed.CallControllerFactory;
import unnamed.CallLauncher;
import unnamed.ConferenceManager;
import unnamed.ConferenceSession;
import unnamed.DialogUtils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.KeyedReceiver;
import unnamed.LawQueries;
import unnamed.Logger;
import unnamed.NotifyDispatcher;
import unnamed.ObjectUtils;
import unnamed.OvertimeDialogs;
import unnamed.ProgressHandler;
import unnamed.PropertyKey;
import unnamed.RequestCallbacks;
import unnamed.Registrar;
import unnamed.ServiceHolder;
import unnamed.StatusBarHelper;
import unnamed.StringUtils;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class SessionActivity extends BaseActivity implements ChatInputFragment.ConfController, ConferenceFragment.ContainerCallback {

	/**
	 * Class-wide listener, so it works whether or not any instance exists. It treats
	 * conference.getSession().getPriority() as the session id and conference.getDuration() as the
	 * contact id for the notification.
	 */
	private static ConferenceManager2.ConferenceListener callNotifyListener = new ConferenceManager2.ListenerAdapter() {
		@Override
		public final void onConferenceChanged(Conference conference) {
			SessionNotifier.show(ChatSession.findById(conference.getSession().getPriority()),
					Contact.findById(conference.getDuration()), "[视频呼叫]", false, false);
		}
	};

	@BindView(R.id.inConfBar)
	Button inConfBar;
	@BindView(R.id.cbt_hangup_lawyer_conf)
	CheckBox btnHangupConf;
	/**
	 * Currently shown session; changed only through setSession.
	 */
	ChatSession session;
	MxConfFrameLayout confFrame;
	ConferenceFragment conferenceFragment;
	ConfCallingGifFragment callingGifFragment;
	@BindView(R.id.rl_calling)
	RelativeLayout rlCallingText;
	private View confEntryView;
	private Dialog dialog;
	private ChatInputFragment callStatusFragment;
	/**
	 * Recreated for each session by setSession; getConfState and most refresh paths dereference
	 * it, so they need a session to have been set first.
	 */
	CallController callController;
	@BindView(R.id.text_confcall)
	TextView tvIncall;
	/**
	 * Outgoing consultation call whose callee status callStateListener is watching; null when no
	 * such call is pending.
	 */
	Conference pendingCall;
	/**
	 * Position in candidates of the callee now being dialed; loadCandidates resets it to 0 and
	 * each busy report advances it.
	 */
	int candidateIndex;
	private ConferenceManager2 confManager = ServiceHolder.getInstance().getSettingsStore();

	List<Contact> candidates = new ArrayList<>();
	/**
	 * Set once a dialed consultation callee joins; isGridMode reports it.
	 */
	boolean autoDialed = false;

	/**
	 * Starts empty, so its orientation is undefined and the first onConfigurationChanged always
	 * differs from it.
	 */
	Configuration lastConfiguration = new Configuration();
	/**
	 * Null until setFullScreen first runs, which makes that first call apply its layout even when
	 * the value is false.
	 */
	Boolean fullScreen = null;
	MxFitsSystemWindowsFrameLayout fitsLayout;

	static {
		// Registered once when the class loads, not per activity instance.
		ServiceHolder.getInstance().getSettingsStore().addListener(callNotifyListener);
	}

	/**
	 * Only changes to the session on screen are forwarded, as handler message 20101 with the
	 * change code as its object; handleMessage decides what each code does.
	 */
	NotifyDispatcher.ChangeListener<ChatSession> sessionListener = new NotifyDispatcher.ChangeListener<ChatSession>() {
		@Override
		public void onChanged(ChatSession subject, int what, Object[] arg) {
			if (subject == session) {
				progressHandler.sendMessage(20101, what);
			}
		}
	};

	/**
	 * Only reacts for the group behind the current session. Codes 2 and 102 close the screen, and
	 * code 122 closes it only when its first argument is the local contact; every other code
	 * refreshes the title and menu.
	 */
	NotifyDispatcher.ChangeListener<Group> conferenceListener = new NotifyDispatcher.ChangeListener<Group>() {
		@Override
		public void onChanged(Group subject, int what, Object[] arg) {
			if (session != null && session.getGroup() == subject) {
				switch (what) {
					case 2:
					case 102:
						finish();
						break;
					case 122:
						if (arg.length > 0 && arg[0] == Contact.self) {
							finish();
						}
						break;
					default:

						updateTitle();
						invalidateOptionsMenu();
						break;
				}
			}
		}
	};

	/**
	 * Collects the ids of the group's CallSchedule entries into an id list and hands them to
	 * GroupInviteApplicationActivity under "application_list"; contact sessions ignore the click.
	 */
	View.OnClickListener confEntryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (session != null && session.isGroup()) {
				ArrayList<CallSchedule> applications = CallSchedule.queryByAccount(session.getGroup(), true);
				ArrayList<Integer> applicationIds = new ArrayList<>();
				for (CallSchedule application : applications) {
					applicationIds.add(application.getId());
				}
				Intent intent = new Intent(SessionActivity.this, GroupInviteApplicationActivity.class);
				intent.putExtra("application_list", applicationIds);
				startActivity(intent);
			}
		}
	};

	/**
	 * Drives the consultation dialing flow: checked starts the dialing cycle, unchecked leaves the
	 * conference and stops watching the pending call.
	 */
	CompoundButton.OnCheckedChangeListener hangupCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			// 修改按钮外观时暂时移除监听，避免重复触发
			if (isChecked) {
				// The detach covers only the synchronous part; setChecked(false) from the
				// asynchronous refreshDetail callbacks runs after the listener is reattached, so
				// it does run the unchecked branch.
				btnHangupConf.setOnCheckedChangeListener(null);
				btnHangupConf.setBackgroundResource(2130838842);
				tvIncall.setText("正在为您呼叫律师，请稍候");
				if (session != null && session.getGroup() != null) {
					// With no candidates cached, the group detail is refreshed first so
					// loadCandidates sees the current member list; otherwise the cached candidates
					// are rebuilt from the group as it is.
					if (candidates != null && candidates.size() <= 0) {
						session.getGroup().refreshDetail(new RequestCallbacks.ResultCallback() {
							@Override
							public void onFailure(int errorCode, JsonObject payload) {
								super.onFailure(errorCode, payload);
								ViewUtils.showToast("获取律师信息失败");
								btnHangupConf.setChecked(false);
							}

							@Override
							public void onSuccess(JsonObject result) {
								// A group with no members has no one to dial, so the calling
								// notice is shown and the box is unchecked.
								if (session.getGroup().getMemberCount() <= 0) {
									rlCallingText.setVisibility(View.VISIBLE);
									btnHangupConf.setChecked(false);
								} else {
									loadCandidates(session.getGroup());
								}
							}
						});
					} else {
						loadCandidates(session.getGroup());
					}
				}
				btnHangupConf.setOnCheckedChangeListener(SessionActivity.this.hangupCheckedListener);
			} else {
				btnHangupConf.setOnCheckedChangeListener(null);
				btnHangupConf.setBackgroundResource(2130838840);
				// The message depends on the group name; for the legal-consultation group an empty
				// candidate list overrides it with the no-lawyer-on-duty text.
				if (session.getGroup() != null && "公证咨询".equals(session.getGroup().getName())) {
					tvIncall.setText("公证咨询处正忙或暂时无法接通，是否重新呼叫");
				} else if (session.getGroup() != null && "法律咨询".equals(session.getGroup().getName())) {
					tvIncall.setText("律师正忙或暂时无法接通，是否重新呼叫");
					if (candidates != null && candidates.size() <= 0) {
						tvIncall.setText("暂无值班律师，请稍后再拨");
					}
				}
				// Leaves whatever conference the manager reports as current, then drops the status
				// watch on the pending call.
				hangupCurrentConference();
				if (pendingCall != null) {
					pendingCall.unregister(callStateListener);
				}
				btnHangupConf.setOnCheckedChangeListener(SessionActivity.this.hangupCheckedListener);
			}
		}
	};

	/**
	 * Not tied to this activity's session: it leaves the manager's current conference, whichever
	 * it is.
	 */
	private static void hangupCurrentConference() {
		ConferenceManager2 manager = ServiceHolder.getInstance().getSettingsStore();
		manager.leaveConference(manager.getCurrentConference());
	}

	@Override
	public final void handleMessage(Message message) {
		Logger.verbose(message.what);
		switch (message.what) {
			case 20101: {
				int state = (Integer) message.obj;
				// Change code 2 closes the screen with a toast, code 3 refreshes the title, and
				// other codes are ignored.
				if (state == 2) {
					ViewUtils.showToastRes(R.string.au_cn);
					finish();
					break;
				}
				if (state == 3) {
					updateTitle();
				}
				break;
			}
			case 20190101: {
				String text = (String) message.obj;
				// A null object means no reason was given, so a generic failure text is used;
				// after showing it, the calling animation is told to post its delayed event.
				if (text == null) {
					text = "发起会议失败，请重试";
				} else if ("UC".equals(text)) {
					text = "无权限发起呼叫";
				}
				progressHandler.showStatus(text);
				if (callingGifFragment != null) {
					callingGifFragment.postDelayedEvent();
				}
				break;
			}
			case 20190102:
				refreshCallState();
				progressHandler.showStatus("会议即将开始...");
				break;
			case 20190104:
				refreshCallState();
				progressHandler.showStatus("正在加入...");
				break;
			case 20190105: {
				String text = (String) message.obj;
				if (text == null) {
					text = "加入会议失败";
				} else if ("UC".equals(text)) {
					text = "无权限发起呼叫";
				}
				progressHandler.showStatus(text);
				break;
			}
			case 20190107:
				progressHandler.showStatus("会议已经结束");
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复保存的状态，会话由Intent中的id决定
		super.onCreate(null);
		// Only the singleton lookup is done here; the returned instance is not kept.
		BluetoothManager.getInstance();
		// Makes the volume keys adjust the voice-call stream while this screen is up.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}

	@Override
	public int getLayoutId() {
		// Window features can only be requested before the content view is set, so landscape
		// fullscreen is applied while the layout id is being looked up.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		return R.layout.activity_chat;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.verbose(intent, intent.getExtras());
		ChatSession newSession = null;
		int sessionId = intent.getIntExtra("id", -1);
		if (session == null || sessionId != session.getId()) {
			newSession = ChatSession.findById(sessionId);
		}
		String conferenceId = intent.getStringExtra("conferenceId");
		if (newSession == null && !StringUtils.isEmpty(conferenceId)) {
			newSession = findSessionByConference(conferenceId);
		}
		if (newSession != null) {
			setSession(newSession);
		}
	}

	@Override
	protected final void initStatusBar() {
		getWindow().setBackgroundDrawableResource(R.color.nd_window_background);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBar(true);
		}
		statusBarHelper = new StatusBarHelper(this);
	}

	@Override
	public void initData() {
		super.initData();
		ButterKnife.bind(this);

		fitsLayout = (MxFitsSystemWindowsFrameLayout) findViewById(R.id.root_layout);
		confEntryView = findViewById(R.id.confEntry);
		confFrame = (MxConfFrameLayout) findViewById(R.id.confFrame);
		if (inConfBar != null) {
			inConfBar.setClickable(false);
		}
		Intent intent = getIntent();

		int sessionId = intent.getIntExtra("id", -1);

		if (sessionId == -1) {
			sessionId = intent.getIntExtra("savedId", -1);
		}
		Logger.verbose(sessionId);
		ChatSession session = null;
		if (sessionId == -1) {
			String conferenceId = intent.getStringExtra("conferenceId");
			if (conferenceId == null) {
				Conference conference = confManager.getCurrentConference();
				session = conference != null ? CallItem.toSession(conference.getSession()) : null;
			} else {
				session = findSessionByConference(conferenceId);
			}
		} else {
			session = ChatSession.findById(sessionId);
		}
		setSession(session);
		if (session == null) {
			Logger.errorFormat("mSession == null");
			ViewUtils.showToastRes(R.string.au_cn);
			finish();
		}
	}

	/**
	 * Returns null when the manager has no conference with that id; otherwise the conference
	 * session's priority value is used as the ChatSession id.
	 */
	static ChatSession findSessionByConference(String conferenceId) {
		Conference conference = ServiceHolder.getInstance().getSettingsStore().findConference(conferenceId);
		return conference != null ? ChatSession.findById(conference.getSession().getPriority()) : null;
	}

	/**
	 * 设置当前会话，更新UI，按需加入会议
	 */
	private void setSession(ChatSession session) {

		// Does nothing when the same session is passed again. Passing null, as onDestroy does,
		// only runs the teardown of the old session.
		Logger.debug(session);
		if (this.session != session) {
			ChatSession oldSession = this.session;
			// Leaving an open group is only done when the local user is its attacher; others just
			// detach locally.
			if (oldSession != null && oldSession.isGroup()) {
				if (oldSession.getGroup().isSelfAttacher()) {
					oldSession.getGroup().quitOpenGroup();
				} else {
					Logger.debug("not attacher");
				}
			}
			// The old controller is released before the field changes, so only one controller is
			// ever live per activity.
			if (callController != null) {
				callController.release();
			}
			this.session = session;
			if (this.session != null) {
				callController = CallControllerFactory.create(this.session, this);
				if (session != null && session.isGroup()) {
					Group group = session.getGroup();
					// Open groups are joined automatically unless the user is a non-attacher or
					// the group is one of the two consultation groups, which are dialed through
					// the hang-up box instead.
					if (group.isOpen() && !group.isSelfNotAttacher() && !"法律咨询".equals(group.getName()) && !"公证咨询".equals(group.getName())) {
						callController.joinConference();
					}
				}
				if (this.session == null) {
					Logger.errorFormat("mSession == null");
					ViewUtils.showToastRes(R.string.au_cn);
					finish();
				} else {
					updateTitle();
					invalidateOptionsMenu();
					updateConfEntryVisibility();
					// Only layouts with the input stub get an input fragment; the previous one is
					// removed first so exactly one is attached.
					if (findViewById(R.id.stub_input_bar) != null) {
						if (callStatusFragment != null) {
							removeFragment(callStatusFragment);
						}
						callStatusFragment = new ChatInputFragment(this.session, this);
						addFragment(R.id.stub_input_bar, callStatusFragment, false, null);
					}

					if (this.session.isGroup()) {
						callController.updateGroupMemberName();
						callController.updateConfAuth();

						Group group = this.session.getGroup();
						// Consultation flow starts by itself for open system groups named for
						// legal or notary consultation: the box is checked and the member list is
						// refreshed before candidates are loaded.
						if (("公证咨询".equals(group.getName()) || "法律咨询".equals(group.getName())) && this.session.getGroup().isSysGroup() && this.session.getGroup().isOpen()) {
							btnHangupConf.setChecked(true);
							this.session.getGroup().refreshDetail(new RequestCallbacks.ResultCallback() {
								@Override
								public void onFailure(int errorCode, JsonObject payload) {
									super.onFailure(errorCode, payload);
									ViewUtils.showToast("获取律师信息失败");
									rlCallingText.setVisibility(View.VISIBLE);
									btnHangupConf.setChecked(false);
								}

								@Override
								public void onSuccess(JsonObject result) {
									if (SessionActivity.this.session.getGroup().getMemberCount() <= 0) {
										rlCallingText.setVisibility(View.VISIBLE);

										btnHangupConf.setChecked(false);
										return;
									}
									loadCandidates(SessionActivity.this.session.getGroup());
								}
							});
						}
					}

				}
			}
		}
	}

	@Override
	public final void initListeners(Activity activity) {
		ChatSession.addListener(sessionListener);
		Group.addChangedListener(conferenceListener);
		if (confEntryView != null) {
			confEntryView.setOnClickListener(confEntryClickListener);
		}
		btnHangupConf.setOnCheckedChangeListener(hangupCheckedListener);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onConfOperation(int operation) {
		if (1 == operation) {
			if (session != null) {
				CallLauncher.createConference(session.getGroup(), progressHandler, true, true);
			}
		} else if (ConfSecretaryActivity.operationOwnJoin == operation) {
			if (session != null) {
				CallLauncher.createConference(session.getGroup(), progressHandler, true, false);
			}
		} else if (ConfSecretaryActivity.operationStart == operation) {
			if (session != null) {
				CallLauncher.createConference(session.getGroup(), progressHandler, false, false);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 锁屏时显示在锁屏之上并保持屏幕常亮
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (km.inKeyguardRestrictedInputMode()) {
			Logger.debug("inKeyguardRestrictedInputMode=true");
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("savedId", session == null ? -1 : session.getId());
	}

	@Override
	protected void onStop() {
		// The session is marked read whenever the screen leaves view, not only on exit.
		super.onStop();
		if (session != null) {
			session.markRead();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bar is hidden here and shown again only by a later SessionMessageEvent with a
		// message.
		setConfBarVisible(false);
		if (session != null && session.isGroup()) {
			// Participants are refreshed once after 1500 ms on a one-shot Timer thread, which
			// cancels itself after running.
			if (session.getGroup().containsMember(Contact.self)) {
				final Timer timer = new Timer("get conf info thread");
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						callController.refreshParticipants();
						timer.cancel();
					}
				}, 1500L);
			}
			// Closed groups and contact sessions bind to their conference on every resume; open
			// groups were joined in setSession instead.
			if (!session.getGroup().isOpen()) {
				callController.bindConference();
			}
		}
		if (session != null && session.isContact()) {
			callController.bindConference();
		}
		if (session != null) {
			SessionNotifier.cancel2(session);
		}
		// Run last so the layout reflects bindings made above.
		refreshCallState();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			int orientation = getResources().getConfiguration().orientation;
			setFullScreen(orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.info(lastConfiguration, newConfig);
		// Only an orientation change toggles fullscreen; other configuration changes just update
		// the stored copy.
		if (newConfig.orientation != lastConfiguration.orientation) {
			setFullScreen(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
		}
		lastConfiguration.setTo(newConfig);
	}

	@Override
	public void refreshOrientation() {
		// Orientation is read before super.refreshOrientation runs and the opposite of that
		// earlier value is passed on.
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		super.refreshOrientation();
		setFullScreen(!isLandscape);

	}

	/**
	 * Applies only when the value changes. Fullscreen drops the status-bar inset, hides the input
	 * fragment and tells Linphone the device is rotated 90 degrees; leaving it restores each of
	 * these.
	 */
	private void setFullScreen(boolean setFullScreen) {
		if (fullScreen == null || fullScreen != setFullScreen) {
			fullScreen = setFullScreen;

			// The action bar stays visible only when not in a conference, whatever the fullscreen
			// state.
			updateLayout(!setFullScreen, getConfState() == ConfState.NOT_IN_CONF);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			int old = params.flags;
			if (setFullScreen) {
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			} else {
				params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			}
			// The window attributes are written back only if the flag actually changed.
			if (old != params.flags) {
				getWindow().setAttributes(params);
			}
			if (setFullScreen) {
				ChatInputFragment statusLayoutHolder = callStatusFragment;
				Logger.info(statusLayoutHolder);
				if (statusLayoutHolder != null) {
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.hide(statusLayoutHolder);
					// Allowing state loss lets this run from focus or configuration callbacks that
					// may arrive after the state has been saved.
					fragmentTransaction.commitAllowingStateLoss();
				}
			} else {
				showFragment(callStatusFragment);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatusBar(!setFullScreen);
			}
			LinphoneCore lc = LinphoneManager.getLc();
			if (lc != null) {
				// A running video call is updated with its current parameters so the new rotation
				// is picked up.
				lc.setDeviceRotation(setFullScreen ? 90 : 0);
				LinphoneCall call = lc.getCurrentCall();
				if (call != null && call.getCurrentParamsCopy().getVideoEnabled()) {
					lc.updateCall(call, null);
				}
			}

			if (confFrame != null) {
				confFrame.setFullScreen(setFullScreen);
			}
		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// No menu at all without a session or when the session has contact info.
		if (session == null || session.hasContactInfo()) {
			return false;
		}

		getMenuInflater().inflate(R.menu.menu_session, menu);
		menu.findItem(R.id.action_group_name).setEnabled(false);
		boolean showNotifyTitle = session.isGroup() && session.getGroup().isRealName();
		menu.findItem(R.id.action_group_name).setVisible(showNotifyTitle);


		Group group = session.getGroup();
		// The group fields are read only after the isGroup check short-circuits, so contact
		// sessions never touch a group here.
		menu.findItem(R.id.action_group_detail).setVisible(session.isGroup() && !group.isDismissed() && group.containsSelf());
		menu.findItem(R.id.contactInfo).setVisible(session.isContact());
		// A disabled setting hides both detail entries regardless of session type.
		if (!AppSettings.getInstance().contactorGroupDetail.isEnabled()) {
			menu.findItem(R.id.action_group_detail).setVisible(false);
			menu.findItem(R.id.contactInfo).setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (session != null) {
			switch (item.getItemId()) {
				case R.id.action_group_detail:
					String name = session.getName();
					if (name != null) {
						final Intent intent = new Intent(SessionActivity.this, GroupInfoActivity.class);
						intent.putExtra("group", name);
						startActivity(intent);
					}
				break;
				case R.id.contactInfo:
					long contactId = session.getContactId();
					if (contactId >= 0) {
						final Intent intent = new Intent(SessionActivity.this, ContactDetailActivity.class);
						intent.putExtra("contact_id", contactId);
						startActivity(intent);
					}
				break;

				default:
				    startActivity(new Intent(this, MainActivity.class));
					finish();
			}
		}
		return true;
	}

	/**
	 * 更新标题名称。
	 */
	private void updateTitle() {
		// Groups show name and member count, with a blank name replaced by the default text; for
		// example a group named "Team" with 5 members gets the title "Team(5)".
		if (session != null && getActionBar() != null) {
			if (session.isGroup()) {
				String groupName = session.getGroup().getName();
				if (groupName == null || groupName.trim().length() == 0) {
					groupName = "会议";
				}
				int count = session.getGroup().getMemberCount();
				getActionBar().setTitle(groupName + "(" + String.valueOf(count) + ")");
			} else {
				getActionBar().setTitle(session.getDisplayName());
			}
		}
	}

	@OnClick(R.id.inConfBar)
	public void onClick(View v) {

		if (session != null) {
			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
				ViewUtils.showToast("您需要打开录音权限才能进行会议");
				openAppSettings();
				return;
			}

			/**
			 * 本地是否是会议状态
			 */
			boolean hasCurrentCall = isInConfCall();
			// When the controller's conference is the local live call for this session, the screen
			// is only refreshed; otherwise a new group conference is offered, provided no other
			// call is running.
			if (callController.getConference() != null && hasCurrentCall && callController.isCurrentSession()) {

				//已经在会议中
				refreshOnUiThread();
			} else {
				if (!CallLauncher.checkNotInCall(this)) {
					return;
				}

				//未打开会议,直接发起会议
				Group group = session.getGroup();
				if (group != null) {
					// A group is only offered a conference when it is open or the user is a
					// member; a contact session just hides the bar.
					if (group.isOpen() || group.containsSelf()) {
						CallLauncher.promptGroupConference(this, group, true, progressHandler);
					}

				} else {
					setConfBarVisible(false);
				}


			}
		}
	}


	@Override
	public void setConfInputEnabled(boolean isVideo) {
		Logger.info(isVideo);
		if (!CallLauncher.checkNotInCall(this)) {
			return;
		}
		if (getConfState() != ConfState.NOT_IN_CONF) {
			progressHandler.showToast("您已经在会议中");
			return;
		}
		boolean canSend = callStatusFragment != null && callStatusFragment.canSendMessage();
		if (!canSend) {
			return;
		}
		if (session != null) {


			if (PermissionChecker.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
				ViewUtils.showToast("您需要打开录音权限才能进行会议");
				openAppSettings();
				return;
			}

			if (session.isContact()) {
				CallLauncher.startCall(this, session.getContact(), isVideo, progressHandler);

			} else if (session.isGroup()) {
				Group group = session.getGroup();
				if (!group.isOpen() || group.isSelfNotAttacher()) {
					if (inConfBar != null && inConfBar.getVisibility() == View.VISIBLE) {
						CallLauncher.promptGroupConference(this, group, isVideo, progressHandler);
					} else {
						CallLauncher.promptGroupConference(this, session.getGroup(), isVideo, progressHandler);
					}

				} else {
					Group.InConfStatus inConfStatus = group.getInConfStatus();
					// IN and MAYBE_IN both show the same progress text before joining the room;
					// any other status checks group membership instead.
					if (inConfStatus == Group.InConfStatus.IN || inConfStatus == Group.InConfStatus.MAYBE_IN) {
						if (inConfStatus == Group.InConfStatus.MAYBE_IN) {
							progressHandler.showProgress("正在加入会议...");
						} else {
							progressHandler.showProgress("正在加入会议...");
						}
						CallLauncher.joinRoom(group, progressHandler, isVideo, false);

					} else {
						CallLauncher.checkGroupMember(group, progressHandler, null);
					}

				}
			}
		}
	}

	/**
	 * Rebuilds candidates from a copy of the member list, keeping only attacher members other than
	 * the local user, and shuffles them so each attempt dials in a fresh order.
	 */
	final void loadCandidates(Group group) {
		List<Contact> members = new ArrayList<>(group.getMembers());
		candidates.clear();
		Contact tmpContact;
		for (int i = 0; i < members.size(); i++) {
			tmpContact = members.get(i);
			if (tmpContact != Contact.self && group != null && group.isMemberAttacher(tmpContact)) {
				candidates.add(tmpContact);
			}
		}

		// 随机打乱候选人顺序
		Collections.shuffle(candidates, new Random());

		if (candidates.size() > 0) {
			// Dialing is asynchronous, so candidateIndex is set to 0 before any status report for
			// this call can arrive.
			callLawyer(candidates.get(0),progressHandler);
			candidateIndex = 0;
		} else {
			// No eligible member means no call; the notice is shown and the box unchecked, which
			// runs the unchecked branch.
			rlCallingText.setVisibility(View.VISIBLE);
			btnHangupConf.setChecked(false);
		}
	}

	/**
	 * Does nothing when another call or conference is running or there is no session. Only the two
	 * consultation groups dial; any other group just shows the calling notice.
	 */
	private void callLawyer(Contact contact,ProgressHandler progressHandler) {
		if (!CallLauncher.checkNotInCall(this)) {
			return;
		}
		if (getConfState() != ConfState.NOT_IN_CONF) {
			progressHandler.showToast("您已经在会议中");
			return;
		}
		if (session == null) {
			/**
			 * 此处处理对Session对象为空的判断。
			 */
			return;
		}
		rlCallingText.setVisibility(View.VISIBLE);
		if (session.isGroup()) {
			if ("法律咨询".equals(session.getGroup().getName())) {
				// The counseling record is created off the main thread; the call itself is started
				// back on the main thread once the server answers.
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						// The contact id is sent as text, and the record must succeed before the
						// call starts; on failure the box is unchecked so the flow stops.
						LawQueries.addLawCounselingProfile(String.valueOf(contact.getContactId()), new RequestCallbacks.ResultCallback() {
							@Override
							public void onFailure(int errorCode, JsonObject payload) {
								super.onFailure(errorCode, payload);
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										ViewUtils.showToast("创建咨询记录失败，无法发起会议");
										btnHangupConf.setChecked(false);
									}
								});
							}

							@Override
							public void onSuccess(JsonObject object) {
								JsonObject payload = (JsonObject) object;
								super.onSuccess(payload);
								final String opNumber;
								// An answer without an opNumber still dials, with an empty
								// opNumber. Only onFailure aborts the call.
								if (payload == null || !payload.has("opNumber")) {
									opNumber = "";
								} else {
									opNumber = payload.get("opNumber").getAsString();
								}
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										rlCallingText.setVisibility(View.VISIBLE);
										// Any earlier pending call loses the listener before being
										// replaced, so only one call reports status at a time.
										if (pendingCall != null){
											pendingCall.unregister(callStateListener);
										}
										pendingCall = CallLauncher.startCallWithParams(SessionActivity.this, contact, opNumber, "lawcounseling", progressHandler);
										if (pendingCall != null){
											// The new call starts with all audio muted;
											// callStateListener unmutes it once the callee joins.
											pendingCall.setMuteAll(true);
											pendingCall.register(callStateListener, ThreadMode2.MAIN, 100);
										}
									}
								});
							}
						});
					}
				});


			} else if ("公证咨询".equals(session.getGroup().getName())) {
				ThreadUtils.post(new Runnable() {
					@Override
					public void run() {
						LawQueries.addNotaryCounselingProfile(String.valueOf(contact.getContactId()), new RequestCallbacks.ResultCallback() {
							@Override
							public void onFailure(int errorCode, JsonObject payload) {
								super.onFailure(errorCode, payload);
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										rlCallingText.setVisibility(View.VISIBLE);
										ViewUtils.showToast("创建咨询记录失败，无法发起会议");
										btnHangupConf.setChecked(false);
									}
								});
							}

							@Override
							public void onSuccess(JsonObject object) {
								JsonObject payload = (JsonObject) object;
								super.onSuccess(payload);
								final String opNumber;
								// Same rule as the legal branch: a missing opNumber still dials
								// with an empty one.
								if (payload == null || !payload.has("opNumber")) {
									opNumber = "";
								} else {
									opNumber = payload.get("opNumber").getAsString();
								}
								ThreadUtils.runOnMainThread(new Runnable() {
									@Override
									public void run() {
										rlCallingText.setVisibility(View.VISIBLE);
										if (pendingCall != null){
											pendingCall.unregister(callStateListener);
										}
										pendingCall = CallLauncher.startCallWithParams(SessionActivity.this, contact, opNumber, "notarycounseling", progressHandler);
										if (pendingCall != null){
											pendingCall.setMuteAll(true);
											pendingCall.register(callStateListener, ThreadMode2.MAIN, 100);
										}
									}
								});
							}
						});
					}
				});

				tvIncall.setText("正在为您呼叫公证咨询处，请稍后");

			}

		}
	}

	/**
	 * 跟踪被呼叫方的状态；对方入会后根据会议创建新会话并切换过去
	 */
	KeyedReceiver<ConfMember> callStateListener = new KeyedReceiver<ConfMember>() {
		@Override
		public void onAdded(Registrar registrar, Object value) {

		}

		@Override
		public void onPropertyChanged(Registrar registrar, PropertyKey key) {
			// Only property changes act; add and remove notices are ignored, as are changes to the
			// local user's own member entry.
			ConfMember member = (ConfMember) registrar;

			if (member.getSessionId() == Contact.self.getContactId()) {
				return;
			}
			/**
			 * 对方进入会议
			 */
			if (member.getStatus() == ConfMember.MemberStatus.IN_CONF){
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Logger.info("对方已经成入会，根据会议ID创建新的Session");
						// On join the pending call is unmuted and its title is used as the
						// conference id to find the matching session, which replaces the current
						// one before the conference view is shown.
						rlCallingText.setVisibility(View.GONE);
						if (pendingCall != null) {
							pendingCall.unregister(callStateListener);
							pendingCall.setMuteAll(false);
							ChatSession session = findSessionByConference(pendingCall.getTitle());
							setSession(session);
							autoDialed = true;
							showConferenceView();

							pendingCall = null;
						}
					}
				});


			} else if (member.getStatus() == ConfMember.MemberStatus.NOT_IN_CONF_BUSY) {
				// Busy advances to the next candidate. Example: with 3 candidates and index 2
				// busy, the index becomes 3, equal to the size, so the busy alert is shown and
				// dialing stops.
				candidateIndex++;
				/**
				 * 当对方忙时，自动拨打下一个
				 */

				if (candidateIndex == candidates.size()) {
					if (pendingCall != null) {
						ThreadUtils.runOnMainThread(new Runnable() {
							@Override
							public void run() {
							    btnHangupConf.setChecked(false);
								DialogUtils.showAlertDialog(SessionActivity.this, "", "律师正忙，请稍后再拨", null);
								pendingCall.unregister(callStateListener);
								pendingCall = null;
							}
						});
					}
				} else {
					ThreadUtils.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Logger.debug("呼叫下一个");
							if (candidates != null && candidateIndex < candidates.size() && pendingCall != null) {
								// callLawyer assigns the next pendingCall only after its network
								// request returns, so the unregister and null here apply to the
								// busy call, not the new one.
								callLawyer(candidates.get(candidateIndex),progressHandler);
								pendingCall.unregister(callStateListener);
								pendingCall = null;
							}
						}
					});
				}
			} else if (member.getStatus() == ConfMember.MemberStatus.NOT_IN_CONF_NO_ANSWER
					|| member.getStatus() == ConfMember.MemberStatus.NOT_IN_CONF_UNREACHABLE
					|| member.getStatus() == ConfMember.MemberStatus.NOT_IN_CONF_NORMAL
					|| member.getStatus() == ConfMember.MemberStatus.NOT_IN_CONF_REJECT){
				// Any other not-in-conference outcome ends the whole cycle at once instead of
				// trying the next candidate.
				ThreadUtils.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						/**
						 * 无法接通时，提示并停止监听
						 */
						if (pendingCall != null) {
							btnHangupConf.setChecked(false);
							DialogUtils.showAlertDialog(SessionActivity.this, "", "暂时无法接通，请稍后再拨", null);
							pendingCall.unregister(callStateListener);
							pendingCall = null;
						}
					}
				});

			}


		}

		@Override
		public void onRemoved(Registrar registrar, Object value) {

		}


	};

	@Override
	public void onDestroy() {
		// Undoes initListeners, detaches from any pending call, then setSession(null) releases the
		// controller and quits the open group if needed.
		EventBus.getDefault().unregister(this);
		ChatSession.removeListener(sessionListener);
		Group.removeChangedListener(conferenceListener);
		if (pendingCall != null) {
			pendingCall.unregister(callStateListener);
		}
		setSession(null);
		super.onDestroy();
	}

	/**
	 * The copy text travels in the menu item's intent under "text"; onContextItemSelected reads it
	 * back for item id 0.
	 */
	public final View.OnCreateContextMenuListener createCopyMenuListener(String text) {
		return new CopyMenuListener(text);
	}

	private final class CopyMenuListener implements View.OnCreateContextMenuListener {
		private String copyText;

		CopyMenuListener(String copyText) {
			this.copyText = copyText;
		}

		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo v) {
			MenuItem item = menu.add(0, 0, 0, "复制");

			Intent intent = new Intent();
			intent.putExtra("text", copyText);
			item.setIntent(intent);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Any context item with id 0 in this activity is treated as the copy entry.
			case 0:
				String text = item.getIntent().getStringExtra("text");
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
				return true;
		}
		return false;
	}


	public final void forwardCallEvent(ChatMessage callMessage) {
		// No-op until setSession has created the input fragment.
		if (callStatusFragment != null) {
			callStatusFragment.resendMessage(callMessage);
		}
	}

	@Override
	public boolean isGridMode() {
		return autoDialed;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Logger.verbose(keyCode);
		// While the conference frame is visible, the conference fragment gets the key first and
		// can consume it.
		if (confFrame.getVisibility() == View.VISIBLE) {
			if (conferenceFragment != null && conferenceFragment.handleKey(keyCode, event)) {
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			rlCallingText.setVisibility(View.GONE);

		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final ConfState getConfState() {
		// Requires a controller, so it must not be called before a session is set.
		return callController.getConferenceState();
	}

	/**
	 * True only when a current conference exists and its local member reports being in it.
	 */
	private boolean isInConfCall() {
		Conference currentConference = confManager.getCurrentConference();
		if (currentConference != null) {
			EncoderMember localMember = currentConference.getLocalMember();
			if (localMember != null) {
				return localMember.isInConference();
			}
		}
		return false;
	}

	/**
	 * Dismisses any overtime dialog, forces portrait and restores the layout with the action bar
	 * shown.
	 */
	private void resetCallUi() {
		Logger.info();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		refreshOnUiThread();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		callController.refreshParticipants();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLayout(true, true);
			}
		});
	}


	/**
	 * Lets callers off the main thread reach refreshCallState, which asserts the main thread.
	 */
	private void refreshOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshCallState();
			}
		});
	}

	private void refreshCallState() {
		ThreadUtils.assertMainThread();
		// Skips all work once the activity is finishing or destroyed, since fragment changes would
		// then fail.
		if (isFinishing() || destroyed) {
			Logger.info("isFinishing() || isDestroyed");
			return;
		}
		callController.syncSessionStatus();
		ConfState confState = getConfState();
		Logger.verbose(confState);
		// True whenever the orientation is not landscape; passed as the portrait flag for the
		// status-bar inset.
		boolean isIncoming = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);

		updateLayout(isIncoming, confState == ConfState.NOT_IN_CONF);
		if (callStatusFragment != null) {
			// Recording stays locked in every state except NOT_IN_CONF.
			callStatusFragment.setRecordButtonLocked(confState != ConfState.NOT_IN_CONF);
		}
		switch (confState) {
			case NOT_IN_CONF: {
				confFrame.setVisibility(View.GONE);
				if (conferenceFragment != null) {
					removeFragment(conferenceFragment);
					conferenceFragment = null;
				}
				callController.disableProximity();
				updateConfEntryVisibility();
				break;
			}
			case IN_CONF:
				// The calling animation is swapped for the conference fragment, which is created
				// once and named by the controller's conference title.
				if (callingGifFragment != null){
					removeFragment(callingGifFragment);
					callingGifFragment = null;
				}
				confFrame.setVisibility(View.VISIBLE);
				setConfBarVisible(false);
				updateConfEntryVisibility();
				if (conferenceFragment == null) {
					conferenceFragment = ConferenceFragment.newInstance(confFrame.getId(), callController.getConference().getTitle());
					conferenceFragment.setContainerCallback(this);
					addFragment(confFrame.getId(), conferenceFragment, false, null);
				}
				callController.enableProximity();
				break;
			case CONNECTING:
				// While connecting, the frame is shown with the action bar hidden and the calling
				// animation added once.
				if (confFrame != null) {
					confFrame.setVisibility(View.VISIBLE);
				}

				updateLayout(true, false);
				setConfBarVisible(false);
				if (callingGifFragment == null) {
					callingGifFragment = new ConfCallingGifFragment();
					addFragment(confFrame.getId(), callingGifFragment, false, null);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 与refreshCallState相同的检查，但不论会议状态直接显示会议界面。
	 */
	private void showConferenceView() {
		ThreadUtils.assertMainThread();
		if (isFinishing() || destroyed) {
			Logger.info("isFinishing() || isDestroyed");
			return;
		}
		callController.syncSessionStatus();
		ConfState confState = getConfState();
		Logger.verbose(confState);
		boolean isIncoming = (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);

		updateLayout(isIncoming, confState == ConfState.NOT_IN_CONF);
		if (callingGifFragment != null){
			removeFragment(callingGifFragment);
			callingGifFragment = null;
		}
		confFrame.setVisibility(View.VISIBLE);
		setConfBarVisible(false);
		updateConfEntryVisibility();
		// The conference title comes from the controller, so its conference must already be bound
		// when this runs after a callee joins.
		if (conferenceFragment == null) {
			conferenceFragment = ConferenceFragment.newInstance(confFrame.getId(), callController.getConference().getTitle());
			conferenceFragment.setContainerCallback(this);
			addFragment(confFrame.getId(), conferenceFragment, false, null);
		}
		callController.enableProximity();
	}

	final void setConfBarVisible(boolean visible) {
		if (inConfBar != null) {
			// Clickability follows visibility so a hidden bar cannot receive clicks.
			inConfBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			inConfBar.setClickable(visible);
		}
	}

	final void updateLayout(boolean isPortrait, boolean actionBarShowing) {
		// Allows up to 3 retries if the action bar has not been measured yet.
		updateLayoutInsets(isPortrait, actionBarShowing, 3);
	}

	/**
	 * 根据序列状态更新布局。
	 *
	 * @param isPortrait       竖屏状态。
	 * @param actionBarShowing ActionBar显示状态。
	 * @param checkTimes       ActionBar高度为0时的剩余重试次数。
	 */
	final void updateLayoutInsets(final boolean isPortrait, final boolean actionBarShowing,
								  final int checkTimes) {
		// Top padding is the status-bar height in portrait plus the action-bar height when shown.
		// Example: status bar 48 and action bar 112 give 160. A zero action-bar height is retried
		// every 100 ms until checkTimes runs out, then the padding is left unchanged.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			if (actionBarShowing) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
		int inset = 0;
		if (isPortrait) {
			inset += statusBarHelper.getStatusBarInfo().getHeight();
		}
		if (actionBarShowing) {
			ActionBar actionBar2 = getActionBar();
			if (actionBar2 == null) {
				return;
			}
			int actionBarHeight = actionBar2.getHeight();
			if (actionBarHeight == 0) {
				Logger.debug("actionbar.height == 0");
				if (checkTimes > 0) {
					ThreadUtils.postToMainDelayed(100, new Runnable() {
						@Override
						public void run() {
							updateLayoutInsets(isPortrait, true, checkTimes - 1);
						}
					});
				}
				return;
			}
			inset += actionBarHeight;
		}

		Logger.verbose(isPortrait, actionBarShowing, inset);
		fitsLayout.setPadding(0, inset, 0, 0);
		fitsLayout.setTopInset(inset);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.SessionMessageEvent event) {
		// Events for other sessions are ignored, matched by session name.
		if (session == null || !ObjectUtils.equal(session.getName(), event.sessionId)) {
			return;
		}
		String message = event.message;
		/**
		 * 在会议中并且绑定了会议
		 */
		if (session != null && inConfBar != null) {
			// The bar appears only when the conference frame is hidden and the event carries a
			// message. It says the user is in the conference when the local call is live and owned
			// by this session; otherwise it invites the user to join.
			if (confFrame.getVisibility() != View.VISIBLE && !StringUtils.isEmpty(message)) {
				boolean isCurrentConf = isInConfCall();
				setConfBarVisible(true);
				Conference conference = callController.getConference();
				if (isCurrentConf && conference != null && ObjectUtils.equal(conference.getOwnerId(), session.getName())) {
					inConfBar.setText("您正在会议中");
				} else {
					inConfBar.setText("会议进行中，点击加入");
				}
			} else {
				setConfBarVisible(false);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.SessionChangedEvent event) {
		// Only the own controller's event switches the session, to the one found through the group
		// named by the conference stream info.
		if (event.controller == callController) {
			setSession(ChatSession.findByGroup(Group.findGroup(event.conference.getStreamInfo()), true));
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.ErrorEvent event) {
		// The screen always closes; an empty message also opens MainActivity, otherwise the
		// message is shown as a toast.
		String message = event.getMessage();
		if (TextUtils.isEmpty(message)) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			progressHandler.showToast(message);
		}
		finish();

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.CallSessionUpdatedEvent event) {
		updateConfEntryVisibility();

	}

	/**
	 * The entry is visible only outside a conference, for a group session whose group has active
	 * polls.
	 */
	final void updateConfEntryVisibility() {
		if (session != null && confEntryView != null) {
			if (getConfState() == ConfState.NOT_IN_CONF && session.isGroup()
					&& session.getGroup().hasActivePolls(false)) {
				confEntryView.setVisibility(View.VISIBLE);
			} else {
				confEntryView.setVisibility(View.GONE);
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.ConferenceDisconnectedEvent event) {
		Conference conference = event.getConference();
		// The toast appears only for a live conference of this session that ended because the
		// callee accepts only administrator calls; the UI is reset in every case.
		if (session != null && conference != null && conference.getEndReason() == Conference.CallEndReason.CALLEE_UNDER_CONTROL) {
			if (conference.isLive() && conference.getSession().getPriority() == session.getId()) {
				Toast.makeText(this, "对方仅接受管理员呼叫", Toast.LENGTH_SHORT).show();
			}
		}

		resetCallUi();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallController.ConferenceJoinedEvent event) {
		refreshCallState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CallLauncher.ConferenceEvent event) {
		// Only conferences whose owner id matches the session name are bound.
		if (session == null || !ObjectUtils.equal(session.getName(), event.conference.getOwnerId())) {
			return;
		}
		// the new conference's connect and disconnect reach this screen through the controller
		callController.bindConference();
		refreshCallState();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceSession.TimeoutWarningEvent event) {
		// A warning creates the overtime dialog and keeps it for later dismissal; any other event
		// dismisses it if present.
		if (event.isWarning()) {
			dialog = OvertimeDialogs.createOvertimeDialog(this, event.getConferenceId());
		} else if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConferenceManager.EventMarker event) {
		Logger.debug();
		resetCallUi();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ConfCallingGifFragment.ConfEvent event) {
		// The calling animation finished without a conference, so the frame is hidden and
		// recording unlocked.
		if (callingGifFragment != null) {
			removeFragment(callingGifFragment);
			callingGifFragment = null;
		}
		confFrame.setVisibility(View.GONE);
		if (callStatusFragment != null) {
			callStatusFragment.setRecordButtonLocked(false);
		}
		updateConfEntryVisibility();
	}


	/**
	 * True only when the top activity is a SessionActivity on this exact session and the app is
	 * not in the foreground.
	 */
	public static boolean isShowingSession(ChatSession session) {
		Activity topActivity = PhoneCallApplication.getTopActivity();
		if (topActivity instanceof SessionActivity && ((SessionActivity) topActivity).session == session) {
			return !PhoneCallApplication.isAppInForeground();
		}
		return false;
	}

	/**
	 * From API 9 on, the app details screen is opened by package URI; older releases use the
	 * legacy settings component. NEW_TASK lets the settings screen start as its own task.
	 */
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		} else if (Build.VERSION.SDK_INT <= 8) {
			intent.setAction("android.intent.action.VIEW");
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
		}
		startActivity(intent);
	}

}
