/*
 * Starts one-to-one calls and group conferences through the conference manager held by
 * ServiceHolder, after checking that the contact is a friend, that the user belongs to the group
 * and that no call is active. Each non-null Conference is posted on the default EventBus as a
 * ConferenceEvent. Progress and results go to a ProgressHandler, either as toasts or as Message
 * codes sent from CreateCallback and JoinCallback. For a group, promptGroupConference asks the
 * server whether a conference is running and then routes to startConference, which either joins
 * the existing room or creates a new conference.
 */
package unnamed;

import com.google.gson.JsonObject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.CallItem;
import cn.com.dormetra.phonecall.CallRecordProvider;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;

public final class CallLauncher {

    /**
     * Event payload carrying a conference the manager just returned; it is posted only when that
     * conference is non-null.
     */
    public static final class ConferenceEvent {
        public final Conference conference;

        ConferenceEvent(Conference conference) {
            this.conference = conference;
        }
    }

    // 确保该联系人为好友。必须是好友才能发起通话。
    public static boolean ensureFriend(final Activity activity, final Contact contact, String prompt) {
        if (contact.isVisibleContact()) {
            return true;
        }

        if (prompt == null) {
            prompt = "您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。是否现在发送验证？";
        }

        new AlertDialog.Builder(activity)
                .setTitle("注意").setMessage(prompt)
                .setCancelable(false)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Uri uri = Uri.parse("addcontact://" + contact.getContactId());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                    }
                })
                .show();

        return false;
    }

    /**
     * 是否正在呼叫中或会议中?
     */
    public static boolean checkNotInCall(final Activity activity) {
        // Returns true when no call is active. When one is, it returns false at once and shows a
        // dialog only if the activity is not finishing. The hang-up button ends the current
        // conference later, so the blocked caller does not go on and the user must start again.
        if (PhoneCallApplication.hasActiveCalls()) {
            if (!activity.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("您已经在会议或呼叫中").setMessage("请结束当前呼叫或会议，再发起新呼叫");

                builder.setPositiveButton("取消", null);
                builder.setNegativeButton("挂断该呼叫", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ConferenceManager2 settingsStore = ServiceHolder.getInstance().getSettingsStore();
                        settingsStore.endConference(settingsStore.getCurrentConference());
                    }
                });

                builder.create().show();
            }
            return false;
        }
        return true;
    }

    /**
     * Returns null without calling the manager when the contact is null, is not a friend, or a
     * call is active; the last two cases have already shown a dialog. Otherwise it looks up the
     * contact's chat session, requests the call and, on success, posts the event and applies
     * videoMode through setRecording.
     */
    public static Conference startCall(Activity activity, Contact contact, boolean videoMode, ProgressHandler progressHandler) {
        Conference conference = null;

        //contact为null不处理
        if (contact == null) {
            return null;
        }

        //检测目标已验证联系人
        if (!CallLauncher.ensureFriend(activity, contact, null)) {
            return null;
        }

        //检测当前是否已有会话
        if (!checkNotInCall(activity)) {
            return null;
        }

        CallItem callTarget = CallItem.wrap(ChatSession.findByContact(contact, true));

        //发送呼叫请求
        final ConferenceManager2 mhConfManager =ServiceHolder.getInstance().getSettingsStore();
        // A null return is reported at once as failure; the later server result arrives through
        // CreateCallback.
        conference = mhConfManager.joinConferenceWithOptions(callTarget, true, false, new CreateCallback(progressHandler));


        if (conference != null) {
            EventBus.getDefault().post(new ConferenceEvent(conference));
        }

        Logger.info(conference);
        if (conference == null) {
            ViewUtils.showToast("发起呼叫失败");
        } else {
            ViewUtils.showToast("正在发起呼叫...");
            conference.setRecording(videoMode);
        }
        return conference;
    }

    /**
     * Runs the same checks and target lookup as startCall, but joins with the given group and
     * owner ids through joinConferenceWithPassword. It toasts only on failure and does not set the
     * recording flag.
     */
    public static Conference startCallWithParams(Activity activity, Contact contact, String groupId, String ownerId, ProgressHandler progressHandler) {
        Conference conference = null;

        //contact为null不处理
        if (contact == null) {
            return null;
        }

        //检测目标已验证联系人
        if (!CallLauncher.ensureFriend(activity, contact, null)) {
            return null;
        }

        //检测当前是否已有会话
        if (!checkNotInCall(activity)) {
            return null;
        }

        CallItem callTarget = CallItem.wrap(ChatSession.findByContact(contact, true));

        //发送呼叫请求
        final ConferenceManager2 mhConfManager =ServiceHolder.getInstance().getSettingsStore();
        conference = mhConfManager.joinConferenceWithPassword(callTarget, groupId, ownerId, new CreateCallback(progressHandler));


        if (conference != null) {
            EventBus.getDefault().post(new ConferenceEvent(conference));
        }

        Logger.info(conference);
        if (conference == null) {
            ViewUtils.showToast("发起呼叫失败");
        }
        return conference;
    }

    /**
     * No checks run here. autoRecording is passed to the manager, while videoMode is applied with
     * setRecording afterwards, and results arrive through JoinCallback.
     */
    public static void joinRoom(Group group, ProgressHandler progressHandler, boolean videoMode, boolean autoRecording) {
        CallRecordProvider callTarget = CallRecordProvider.wrap(group);
        final ConferenceManager2 mhConfManager =ServiceHolder.getInstance().getSettingsStore();
        Conference conference = mhConfManager.createConference(callTarget, autoRecording, new JoinCallback(progressHandler));

        if (conference != null) {
            conference.setRecording(videoMode);
            EventBus.getDefault().post(new ConferenceEvent(conference));
        }
    }

    /**
     * Always passes videoMode true and isFile true, so the caller's video choice is not used.
     */
    public static void createConference(final Group group, ProgressHandler progressHandler, boolean joinOnly, boolean realJoin) {
        startConference(group, true, progressHandler, joinOnly, true, realJoin);
    }


    //获取群会议状态，并询问是否加入会议，或呼叫全员。
    public static void promptGroupConference(final Activity activity, final Group group, final boolean video, final ProgressHandler handler) {
        //群状态检测
        if (group == null || group.isDismissed() || !group.containsSelf()) {
            // Stops silently for a null or dismissed group, or one the user is not in, before the
            // active-call check can show its dialog.
            return;
        }

        //处理正在通话操作
        if (!checkNotInCall(activity)) {
            return;
        }

        //会议状态检测
        final ConferenceManager2 settingsStore = ServiceHolder.getInstance().getSettingsStore();
        CallRecordProvider callRecordProvider = CallRecordProvider.wrap(group);
        // The success callback means a conference is already running, and the user is offered a
        // join through joinRoom. The failure callback means none is running, and the user may
        // create one.
        settingsStore.callMember(callRecordProvider, new RequestCallbacks.StringCallback() {
            @Override
            public void onSuccess(String event) {
                super.onSuccess(event);//有会议

                    //提示是否加入正在进行的会议
                    DialogUtils.showTwoButtonDialog(activity, "群会议", "正在会议中，加入会议？", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startConference(group, video, handler, true, false, true);
                        }
                    });
            }

            @Override
            public void onFailure(int resultCode, String result) {
                super.onFailure(resultCode, result);

                //没有会议,询问是否呼叫全员
                if (group.getOwner() != Contact.self && !group.isOpenConfAuthority()) {
                    ViewUtils.showToast("当前仅允许群主创建会议");
                } else {
                    String prompt;
                    if (video) {
                        prompt = "向所有群成员发起视频会议吗？";
                    } else {
                        prompt = "向所有群成员发起音频会议吗";
                    }

                    // Groups with more than six members get two choices, joining alone or calling
                    // everyone. For example, 7 members shows both buttons, while 6 goes to the
                    // single confirmation, which calls everyone.
                    if (group.getMemberCount() > 6) {
                        DialogUtils.showTwoButtonDialogAsync(activity, "群会议", prompt, "自己入会"
                                , new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        startConference(group, video, handler, true, false, false);
                                    }
                                }, "呼叫全员"
                                , new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        startConference(group, video, handler, false, false, false);
                                    }
                                });
                    } else {
                        //展示确认窗
                        DialogUtils.showTwoButtonDialog(activity, "群会议", prompt, null, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                startConference(group, video, handler, false, false, false);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Both branches run on the main thread and need a non-null handler. When realJoin is set, it
     * joins the existing room through joinRoom and passes isFile as its autoRecording flag.
     * Otherwise it creates a conference, passing !joinOnly and isFile as the first two options.
     */
    static void startConference(final Group group, final boolean videoMode, final ProgressHandler handler, final boolean joinOnly, final boolean isFile, final boolean realJoin) {
        Logger.debug(group, videoMode, joinOnly);

        if (group == null) {
            return;
        }

        if (realJoin) {
            ThreadUtils.runOnMainThread(new Runnable() {
                public void run() {

                    joinRoom(group, handler, videoMode, isFile);
                    handler.showProgress("正在加入会议...");
                }
            });
        } else {
            ThreadUtils.runOnMainThread(new Runnable() {
                public void run() {

                    // Uses findByGroup, not findByContact, unlike the one-to-one paths.
                    CallItem callTarget = CallItem.wrap(ChatSession.findByGroup(group, true));
                    final ConferenceManager2 mhConfManager =ServiceHolder.getInstance().getSettingsStore();
                    Conference conference = mhConfManager.joinConferenceWithOptions(callTarget, !joinOnly, isFile, new CreateCallback(handler));

                    //会议请求成功后
                    //设置视频类型
                    if (conference != null) {
                        conference.setRecording(videoMode);
                        EventBus.getDefault().post(new ConferenceEvent(conference));
                    }

                    handler.showProgress("正在创建会议...");
                }
            });
        }

    }

    //处理会议请求回调-创建回调
    private static final class CreateCallback extends RequestCallbacks.ResultCallback {

        /**
         * Turns the create request result into handler messages. Failure sends what 20190101, with
         * the payload's msg string as obj when present; success sends an empty 20190102.
         */
        ProgressHandler handler;

        CreateCallback(ProgressHandler handler) {
            this.handler = handler;
        }


        @Override
        public void onFailure(int resultCode, JsonObject payload) {
            Message m = new Message();
            m.what = 20190101;

            // A missing payload or msg field leaves obj null.
            if (payload != null && payload.has("msg")) {
                m.obj = payload.get("msg").getAsString();
            }

            handler.sendMessage(m);
        }

        @Override
        public void onSuccess(JsonObject payload) {
            handler.sendEmptyMessage(20190102);
        }
    }

    /**
     * Reports joinRoom results the same way as CreateCallback, but with 20190105 for failure and
     * 20190104 for success, so the handler can tell joins from creations.
     */
    private static final class JoinCallback extends RequestCallbacks.ResultCallback {

        ProgressHandler handler;

        JoinCallback(ProgressHandler handler) {
            this.handler = handler;
        }


        @Override
        public void onFailure(int resultCode, JsonObject payload) {
            Message m = new Message();
            m.what = 20190105;

            if (payload != null && payload.has("msg")) {
                m.obj = payload.get("msg").getAsString();
            }

            handler.sendMessage(m);
        }

        @Override
        public void onSuccess(JsonObject payload) {
            handler.sendEmptyMessage(20190104);
        }
    }

    /**
     * Fails only for a non-null open group that does not contain the user; null or closed groups
     * pass. A null prompt uses the default text, and an empty one suppresses the toast.
     */
    public static boolean checkGroupMember(Group group, final ProgressHandler progressHandler, String prompt) {

        if (group != null && group.isOpen() && !group.containsSelf()) {
            if (prompt == null) {
                prompt = "您不是本群的正式成员，无法进行此操作";
            }

            if (prompt.length() > 0) {
                progressHandler.showToast(prompt);
            }
            return false;
        }

        return true;
    }
}
