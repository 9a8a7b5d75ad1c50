/*
 * Connects the app's chat model to an IM SDK. login() reuses cached or freshly fetched credentials
 * on a worker thread, then on the main thread sets up the SDK once, registers push listeners and
 * logs in under an 18-second retry timer. A successful login sets CallManager2.ready, which gates
 * incoming messages. Pushed messages pass through handleMessage, which maps each one to a Contact
 * and ChatSession, skips duplicates by id and dispatches text, image or voice ChatMessages.
 * Outgoing text, image and audio messages are built and handed to sendMessage2. Static fields
 * share credentials, the SDK core and flags across threads, and logout2 resets them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;
import cn.com.dormetra.ui.activity.SessionActivity;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.IYWP2PPushListener;
import com.alibaba.mobileim.IYWTribePushListener;
import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWLoginParam;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationCreater;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageBody;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.login.IYWConnectionListener;
import com.alibaba.mobileim.login.YWLoginState;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class OpenImAdapter {
    /**
     * Read from the app resources when the class is first loaded, so the application instance must
     * exist by then. The same key is used for SDK init, core creation and contact creation.
     */
    public static String appKey = PhoneCallApplication.getInstance().getResources().getString(R.string.openim_app_key);
    /**
     * Set to true only by the login success callback below.
     */
    public static boolean loggedIn = false;
    /**
     * userId, password and userPrefix are filled in by login() and cleared by logout2().
     * userPrefix is prepended to numeric ids in toImUserId.
     */
    private static String userId = "";
    private static String password = "";
    private static String userPrefix = "";
    /**
     * Guards the one-time SDK setup in login(). logout2() clears it, so the next login runs the
     * setup again and creates a new core and new listeners.
     */
    private static boolean initialized = false;
    /**
     * Fallback timer that calls login() again 18000 ms after each attempt. Every login callback
     * cancels it, and each login() pass replaces it.
     */
    static Timer loginTimer = null;
    /**
     * Created during setup for the userId current at that moment. Later login() calls reuse it
     * until logout2 resets initialized.
     */
    static YWIMCore imCore;

    /**
     * Turns one pushed message into a stored, dispatched ChatMessage. Nothing happens until
     * CallManager2.ready is set, which a successful login does, so messages pushed before that are
     * ignored.
     */
    private static void handleMessage(YWMessage msg) {
        if (msg == null) {
            return;
        }
        if (!CallManager2.ready) {
            return;
        }

        String authorIdString = msg.getAuthorUserId();
        // The sender is resolved from the author id for every message and becomes the author of
        // the created ChatMessage.
        Contact contact = Contact.getOrCreate(parseNumericId(authorIdString), Contact.TYPE_PERSON);

        boolean isMyMessage = true;
        // Only subtypes 0, 1, 2, 4, 6 and 8 get a session. Any other subtype leaves session null,
        // so the message is dropped before the duplicate check and the type switch.
        switch (msg.getSubType()) {
        case 0:
        case 1:
        case 2:
        case 4:
        case 6:
        case 8:
            isMyMessage = true;
            break;
        default:
            isMyMessage = false;
            break;
        }

        ChatSession session = null;
        if (isMyMessage) {
            String authorId = msg.getAuthorUserId();
            String conversationId = msg.getConversationId();

            Contact addUser = Contact.getOrCreate(parseNumericId(authorId), Contact.TYPE_PERSON);
            Logger.infoFormat("msg authorId:%s conversationId:%s", authorId, conversationId);

            // The conversation is fetched from the SDK by id. Tribe and P2P conversations are
            // handled; any other type leaves session null and the message is dropped.
            YWConversation ywConversation = imCore.getConversationService()
                    .getConversationByConversationId(conversationId);
            boolean isTribeConversation = ywConversation.getConversationType() == YWConversationType.Tribe;
            if (isTribeConversation) {
                // 当前对话是群对话
                YWTribeConversationBody ywTribeConversationBody = (YWTribeConversationBody) ywConversation
                        .getConversationBody();
                long tribeId = ywTribeConversationBody.getTribe().getTribeId();
                // Groups are matched first by chat id. Otherwise a placeholder group with id
                // temp-chatid-<tribeId> is looked up. If it is missing it is created and saved; if
                // found, it is persisted again only when setChatid reports a change.
                Group group = Group.findGroupByChatid("" + tribeId);
                if (group == null) {
                    String groupId = "temp-chatid-" + tribeId;
                    group = Group.findGroupById(groupId);
                    if (group == null) {
                        group = new Group(groupId, "");
                        group.setChatid("" + tribeId);
                        PhoneCallDatabase.getInstance().saveGroup(group);
                    } else {
                        if (group.setChatid("" + tribeId)) {
                            PhoneCallDatabase.getInstance().updateGroup(group);
                        }
                    }
                    // Runs for both a new and a found placeholder group, but not for groups
                    // already matched by chat id.
                    group.refreshDetail(null);
                }

                session = ChatSession.findByGroup(group, true);
            } else if (ywConversation.getConversationType() == YWConversationType.P2P) {
                YWP2PConversationBody ywp2pConversationBody = (YWP2PConversationBody) ywConversation
                        .getConversationBody();
                // When the author is the own account, the session is keyed by the conversation's
                // other party instead, so messages written by this account land in the partner's
                // session.
                if (addUser == Contact.self) {
                    String coutactId = ywp2pConversationBody.getContact().getUserId();
                    Contact coutact = Contact.getOrCreate(parseNumericId(coutactId), Contact.TYPE_PERSON);
                    session = ChatSession.findByContact(coutact, true);
                } else {
                    session = ChatSession.findByContact(addUser, true);
                }
            }
        }

        if (session != null) {
            // SDK time is in milliseconds and the stored time is in whole seconds; for example,
            // 12345 ms becomes 12.
            long msgTime = msg.getTimeInMillisecond() / 1000;
            // Status 12 is used when the session is currently shown in SessionActivity, 11
            // otherwise.
            int status = SessionActivity.isShowingSession(session) ? 12 : 11;
            long id = msg.getMsgId();
            int type = msg.getSubType();
            String msgContent = msg.getContent();
            Logger.infoFormat("id=%d", id);
            Logger.infoFormat("type=%s", type);
            Logger.infoFormat("msgContent=%s", msgContent);
            YWMessageBody ywMessageBody = msg.getMessageBody();
            String bodyContent = ywMessageBody.getContent();
            String bodySummary = ywMessageBody.getSummary();
            Object bodyExtra = ywMessageBody.getExtraData();
            Logger.infoFormat("bodyContent=%s", bodyContent);
            Logger.infoFormat("bodySummary=%s", bodySummary);
            Logger.infoFormat("bodyExtra=%s", bodyExtra);

            PhoneCallDatabase db = PhoneCallDatabase.getInstance();
            // A message whose SDK id is already in the chat log is dropped, so the same push
            // arriving twice is stored once.
            if (db.hasChatLog(id)) {
                // 已收到过的消息直接丢弃
                Logger.warn("duplicated msg");
                return;
            }

            switch (type) {
            case 0: {
                if (session != null) {
                    ChatMessage chatMessage = ChatMessage.createText(session, msgTime, contact, msgContent, status, id);
                    CallManager2.dispatchMessage(chatMessage);

                }
                break;
            }
            // Image subtypes. An empty or null body content falls back to the message content, and
            // both values are passed to createImage. The thumbnail download starts right after
            // dispatch.
            case 1:
            case 6:
            {
                if (bodyContent == null || bodyContent.equals("")) {
                    bodyContent = msgContent;
                }
                if (session != null) {
                    ChatMessage chatMessage = ChatMessage.createImage(session, msgTime, contact, msgContent, bodyContent,
                            status, id);
                    CallManager2.dispatchMessage(chatMessage);
                    ((ChatMessage.ImageContent) chatMessage.getContent()).downloadThumbnail(1, null);
                }
                break;
            }
            case 2: {
                if (session != null) {
                    // Voice content is parsed as a query string, and the filename, suffix,
                    // duration and mediaSize parameters are read from it.
                    HashMap<String, String> params = CommonUtils.QueryParser.parseQuery(msgContent);
                    String fileName = params.get("filename");
                    String format = params.get("suffix");
                    String duration = params.get("duration");
                    String mediaSize = params.get("mediaSize");
                    // Without a suffix, the format is the file name's extension including the dot;
                    // for example, voice.amr gives .amr. A name without a dot leaves format null.
                    if ((format == null || format.length() == 0) && fileName != null) {
                        int index = fileName.lastIndexOf(".");
                        if (index >= 0) {
                            format = fileName.substring(index, fileName.length());
                        }
                    }
                    // A voice message is created only when both format and duration are present.
                    // Duration in seconds becomes milliseconds (7 gives 7000), and a missing
                    // mediaSize counts as 0. Non-numeric values make Integer.valueOf throw.
                    if (format != null && duration != null) {
                        final ChatSession noticeSession = session;
                        final ChatMessage chatMessage = ChatMessage.createVoice(session, msgTime, contact, msgContent, format,
                                Integer.valueOf(duration) * 1000, mediaSize == null ? 0 : Integer.valueOf(mediaSize),
                                status, id);
                        CallManager2.dispatchMessage(chatMessage);
                        ((ChatMessage.VoiceContent) chatMessage.getContent()).startDownload(new HttpApi.ResultCallback() {
                            @Override
                            public void onFailure(int status, Object ret) {
                            }

                            @Override
                            public void onSuccess(Object ret) {
                                // The session notice is raised only after the voice file downloads
                                // successfully; a failed download does nothing here.
                                noticeSession.onNotice(chatMessage);
                            }
                        });
                    }
                }
                break;
            }
            // Subtypes 4 and 8 get a session and pass the duplicate check, but are neither stored
            // nor dispatched.
            case 4:
            case 8:
            {
                break;
            }
            default: {
                Logger.errorFormat("unknown message type: %d", type);
                break;
            }
            }
        }
    }

    public static void initialize() {
    }

    /**
     * Starts one login attempt on a new thread. It is called again by the retry timer and by some
     * error paths, and each call rereads the credentials and schedules a fresh retry timer.
     */
    public static void login() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // A final array lets the anonymous callback below assign the fetched values.
                // Setting openimu holds the user id and openimp holds the encrypted password.
                final String[] accountData = { null, null };
                accountData[0] = PhoneCallDatabase.getInstance().getSetting("openimu");
                accountData[1] = PhoneCallDatabase.getInstance().getSetting("openimp");

                if (accountData[0] == null || accountData[1] == null) {
                    // If either cached value is missing, both are requested from the server. The
                    // callback caches whatever it receives, including nulls, and only logs a
                    // warning when one is missing.
                    HttpApi.displayUser(new HttpApi.JsonCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            JSONObject infoData = JsonUtils.optJSONObject(data, "tp_info");
                            String userId = JsonUtils.optString(infoData, "tp_userid", null);
                            String password = JsonUtils.optString(infoData, "tp_pass", null);
                            if (userId == null || password == null) {
                                Logger.warn("tp_userid == null || tp_pass == null");
                            }

                            PhoneCallDatabase.getInstance().setSetting("openimu", userId);
                            PhoneCallDatabase.getInstance().setSetting("openimp", password);
                            accountData[0] = userId;
                            accountData[1] = password;
                        }

                        @Override
                        public void onFailure(int code, JSONObject data) {
                            Logger.warn("requestContact_imAccount failed");
                        }
                    });
                }

                // With both values present, the user id and its leading-letter prefix are set; for
                // example, abc123 gives the prefix abc. The stored password is then decrypted with
                // a key built from the user id.
                if (accountData[0] != null && accountData[1] != null) {
                    userId = accountData[0];
                    userPrefix = userId.replaceFirst("([a-zA-Z]*)[0-9]*", "$1");

                    try {
                        AesCipher aesCipher = new AesCipher(userId + "KEY_SUFFIX", "1100000000000011");
                        password = aesCipher.decrypt(accountData[1]);
                    } catch (Exception e) {
                        Logger.warnThrowable(null, e);
                    }
                }

                // SDK setup, timer scheduling and the login call all run on the main thread.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // SDK init, core creation and listener registration happen only on the
                            // first pass after start or after logout2. Later passes go straight to
                            // the timer and the login call.
                            if (!initialized) {
                                initialized = true;

                                YWAPI.init(PhoneCallApplication.getInstance(), appKey);

                                imCore = YWAPI.createIMCore(userId, appKey);

                                imCore.addConnectionListener(new IYWConnectionListener() {
                                    @Override
                                    public void onDisconnect(int code, String msg) {
                                        Logger.debug();
                                    }

                                    @Override
                                    public void onReConnected() {
                                        Logger.debug();
                                    }

                                    @Override
                                    public void onReConnecting() {
                                        Logger.debug();

                                    }
                                });

                                // P2P and tribe pushes both feed each message, in list order, into
                                // handleMessage.
                                imCore.getConversationService().addP2PPushListener(new IYWP2PPushListener() {
                                    @Override
                                    public void onPushMessage(IYWContact contact, List<YWMessage> messages) {
                                        for (YWMessage msg : messages) {
                                            Logger.debug(msg.getMsgId());
                                            handleMessage(msg);
                                        }
                                    }
                                });

                                imCore.getConversationService().addTribePushListener(new IYWTribePushListener() {

                                    @Override
                                    public void onPushMessage(YWTribe tribe, List<YWMessage> messages) {
                                        for (YWMessage msg : messages) {
                                            Logger.debug(msg.getMsgId());
                                            handleMessage(msg);
                                        }
                                    }
                                });
                            }

                            // Cancels any pending retry so only the newest timer can call login()
                            // again 18000 ms from now. Every login callback (success, progress or
                            // error) cancels it.
                            if (loginTimer != null) {
                                loginTimer.cancel();
                            }
                            loginTimer = new Timer("loginTimer");
                            loginTimer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    Logger.info("IpenIMAdapter", "loginTimer----------login");
                                    login();
                                }
                            }, 18000);

                            // Without a core the login call is skipped and only logged; the retry
                            // timer scheduled above still fires.
                            if (imCore != null) {
                                IYWLoginService loginService = imCore.getLoginService();
                                Logger.infoFormat("%s", userId);
                                // Logs in with the current userId and password fields as set on
                                // the worker thread.
                                loginService.login(YWLoginParam.createLoginParam(userId, password), new IWxCallback() {

                                    @Override
                                    public void onSuccess(Object... results) {
                                        Logger.debug();
                                        Logger.info("IpenIMAdapter", "login----------onSuccess");
                                        // Success marks the IM as usable, which opens
                                        // handleMessage to pushed messages.
                                        loggedIn = true;
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                        }
                                        CallManager2.ready = true;
                                        CallManager2.imAvailable = true;
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                        // Progress only stops the retry timer; readiness is set
                                        // only on success.
                                        Logger.debug();
                                        Logger.info("IpenIMAdapter", "login----------onProgress");
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                        }
                                    }

                                    @Override
                                    public void onError(int errCode, String description) {
                                        Logger.errorFormat("%d, %s", errCode, description);
                                        Logger.info("IpenIMAdapter", "login----------onError------errCode="
                                                + errCode + " description=" + description);
                                        if (loginTimer != null) {
                                            loginTimer.cancel();
                                        }
                                        // Any error clears readiness. Code -2 retries at once.
                                        // Code 2 wipes the cached credentials after 3000 ms and
                                        // logs in again, so they are fetched anew. Other codes
                                        // leave no retry scheduled, because the timer was
                                        // cancelled above.
                                        CallManager2.ready = false;
                                        CallManager2.imAvailable = false;
                                        switch (errCode) {
                                        case -2:
                                            login();
                                            break;
                                        case 2:
                                            // 清除缓存的账号后重新登录
                                            ThreadUtils.postToMainDelayed(3000, new Runnable() {

                                                @Override
                                                public void run() {
                                                    PhoneCallDatabase.getInstance().setSetting("openimu", (String) null);
                                                    PhoneCallDatabase.getInstance().setSetting("openimp", (String) null);
                                                    login();
                                                }
                                            });
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                });
                            } else {
                                Logger.debug("imCore 初始化异常，无法登陆IM");
                            }

                        } catch (Throwable t) {
                            // Any throwable from setup or login is logged here, so it does not
                            // escape the main-thread runnable.
                            Logger.errorThrowable(null, t);
                        }
                    }
                });
            }
        }, "OpenIMAdapter login");
        thread.start();
    }

    /**
     * Clears the cached and in-memory credentials and resets initialized, so the next login()
     * fetches credentials and runs the SDK setup again. imCore keeps its old reference until that
     * setup replaces it.
     */
    public static void logout2() {
        Logger.debug("");
        PhoneCallDatabase.getInstance().setSetting("openimu", (String) null);
        PhoneCallDatabase.getInstance().setSetting("openimp", (String) null);

        initialized = false;
        userId = "";
        password = "";
        userPrefix = "";

        // SDK logout is requested only when the core reports a successful login state, and its
        // results are only logged.
        if (imCore != null && imCore.getLoginState() == YWLoginState.success) {
            IYWLoginService loginService = imCore.getLoginService();
            loginService.logout(new IWxCallback() {
                @Override
                public void onSuccess(Object... results) {
                    Logger.debug();
                }

                @Override
                public void onProgress(int progress) {
                    Logger.debug();
                }

                @Override
                public void onError(int errCode, String description) {
                    Logger.errorFormat("%d, %s", errCode, description);
                }
            });
        }

    }

    /**
     * Maps an IM user id to a numeric contact id, returning -1 for null or empty input. When the
     * id has at least N characters, where N is the digit count of the own participant id, its last
     * N characters are kept; shorter ids lose their leading letters. With an 11-digit own id,
     * xy10010005678 gives 10010005678, and u42 gives 42, which is below 10000 and so becomes
     * 10010000042.
     */
    private static long parseNumericId(String idString) {
        long id = -1;
        if (!TextUtils.isEmpty(idString)) {
            int digitLen = String.valueOf(ServiceHolder.getInstance().getParticipantService().getSelfId()).length();
            String numberId = idString.length() >= digitLen ? idString.substring(idString.length() - digitLen)
                    : idString.replaceFirst("([a-zA-Z]*)([0-9]*)", "$2");
            // An id made only of letters, such as ab, leaves an empty string and returns -1.
            if (numberId != null && numberId.length() != 0) {
                id = Long.valueOf(numberId);
                id = id < 10000 ? 10010000000L + id : id;
            }
        }
        return id;
    }

    /**
     * Builds the IM user id for a contact: its source note when one is set, otherwise the own
     * prefix plus the numeric id. For example, prefix abc with id 42 gives abc42.
     */
    private static String toImUserId(long contactId) {
        Contact contact = Contact.getOrCreate(contactId, Contact.TYPE_PERSON);
        String id = null;
        if (contact != null && !TextUtils.isEmpty(contact.getSourceNote())) {
            id = contact.getSourceNote();
        } else {
            id = userPrefix + contactId;
        }
        return id;
    }

    /**
     * Gets or creates the SDK conversation for a contact or group session and sends the prepared
     * message. The callback, when non-null, receives the SDK results on success, or the error code
     * and description on failure.
     */
    private static void sendMessage2(final ChatSession session, YWMessage yeMessage, final HttpApi.ResultCallback callback) {
        YWConversationCreater creater = imCore.getConversationService().getConversationCreater();
        YWConversation conversation = null;
        if (session.isContact()) {
            IYWContact ywContact = YWContactFactory.createAPPContactImpl(toImUserId(session.getContactId()), appKey);
            conversation = creater.createConversationIfNotExist(ywContact);
        } else if (session.isGroup()) { // 群聊
            // Group sessions are addressed by their chat id, parsed as the tribe id.
            conversation = creater.createTribeConversation(CommonUtils.parseLong(session.getGroup().getChatid()));
        }

        // A session that is neither contact nor group, or one for which no conversation is
        // returned, ends here with a warning, and nothing is sent.
        if (conversation == null) {
            Logger.warn("conversation == null");
        } else {
            // This timer fires after 121000 ms, one second more than the 120 passed to
            // sendMessage, and reports failure -1 with "timeout". Success and error both cancel
            // it.
            final Timer timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    Logger.warn("sendMessage timeout");
                    timeoutTimer.cancel();
                    if (callback != null) {
                        callback.onFailure(-1, "timeout");
                    }
                }
            }, 1000 * (120 + 1));

            conversation.getMessageSender().sendMessage(yeMessage, 120, new IWxCallback() {
                @Override
                public void onSuccess(Object... results) {
                    Logger.debug();
                    timeoutTimer.cancel();
                    if (callback != null) {
                        callback.onSuccess(results);
                    }
                }

                @Override
                public void onProgress(int progress) {
                    Logger.debug(progress);
                }

                @Override
                public void onError(int errCode, String description) {
                    Logger.errorFormat("%d, %s", errCode, description);
                    timeoutTimer.cancel();
                    if (callback != null) {
                        callback.onFailure(errCode, description);
                    }

                }
            });
        }
    }

    /**
     * Wraps the text in an SDK text message and sends it through sendMessage2.
     */
    public static void sendTextMessage(ChatSession session, String text, HttpApi.ResultCallback callback) {
        YWMessage yeMessage = YWMessageChannel.createTextMessage(text);
        sendMessage2(session, yeMessage, callback);
    }

    /**
     * Sends an image as a scaled full-size JPEG (bounds 1024 by 1024) plus a thumbnail (bounds 480
     * by 480), both written to temporary files.
     */
    public static void sendImageMessage(String from, String imagePath, ChatSession session,
            HttpApi.ResultCallback callback) {
        // filepath, thumbpath, width, heigh, size, format, resarg
        String tempFile = null, thumbFile = null;
        BitmapFactory.Options options = null;

        try {
            // A failure to create the temporary file returns early without calling the callback.
            tempFile = File.createTempFile("image_temp", ".jpg").getAbsolutePath();
        } catch (IOException t) {
            Logger.errorTag(null, t, "createTempFile failed");
            return;
        }

        // 先处理原图
        Bitmap bitmap = BitmapUtils2.loadScaledBitmap(imagePath, tempFile, 1024, 1024);
        // Dimensions are read back from the written file, so the width and height sent are those
        // of the scaled image.
        options = BitmapUtils2.decodeBoundsOptions(tempFile);

        // When both sides are at most 480, the full image doubles as its own thumbnail. For
        // example, 400×300 reuses the file, while 800×600 gets a separate thumbnail file.
        if (options.outWidth <= 480 && options.outHeight <= 480) {
            thumbFile = tempFile;
        } else {
            try {
                // The caller's from string becomes the temp-file prefix, so File.createTempFile
                // needs it to be at least three characters long.
                thumbFile = File.createTempFile(from, ".jpg").getAbsolutePath();
            } catch (IOException t) {
                Logger.errorTag(null, t, "createTempFile failed");
                return;
            }

            // 再处理缩略图
            if (bitmap != null) {
                // The in-memory bitmap is scaled when it loaded; otherwise the thumbnail is
                // decoded again from the temporary file.
                Bitmap scaled = BitmapUtils2.scaleBitmap(bitmap, 480, 480);
                BitmapUtils2.saveBitmapAsJpeg(scaled, thumbFile);
            } else {
                BitmapUtils2.loadScaledBitmap(tempFile, thumbFile, 480, 480);
            }
        }

        // The size sent is that of the scaled full image, not of the source file.
        int size = (int) new File(tempFile).length();

        YWMessage yeMessage = YWMessageChannel.createImageMessage(tempFile, thumbFile, options.outWidth,
                options.outHeight, size, "jpg", YWEnum.SendImageResolutionType.ORIGINAL_IMAGE);
        sendMessage2(session, yeMessage, callback);
    }

    public static void sendAudioMessage(String filePath, int duration, ChatSession session,
            HttpApi.ResultCallback callback) {
        // The SDK call takes seconds, so the millisecond duration is rounded: 2600 gives 3 and
        // 1400 gives 1. The file size is cast to int, and the format is always amr.
        int fileSize = (int) new File(filePath).length();
        // 阿里语音时长是秒
        YWMessage yeMessage = YWMessageChannel.createAudioMessage(filePath, Math.round(duration / 1000f), fileSize, "amr");
        sendMessage2(session, yeMessage, callback);
    }

    /**
     * Only looks up existing conversations and never creates one, unlike sendMessage2. Returns
     * null while not ready, or when the session is neither contact nor group.
     */
    private static YWConversation getConversation(ChatSession session) {
        YWConversation conversation = null;
        if (CallManager2.ready) {
            if (session.isContact()) { // 用户
                String toId = toImUserId(session.getContactId());
                conversation = imCore.getConversationService().getConversationByUserId(toId);
            } else if (session.isGroup()) {
                // 群聊
                long tribeId = Long.valueOf(session.getGroup().getChatid().replaceAll("[a-zA-Z-_]", ""));
                // The tribe id is the chat id with letters, hyphens and underscores removed; for
                // example, temp-chatid-123 gives 123.
                conversation = imCore.getConversationService().getTribeConversation(tribeId);
            }

        }
        return conversation;
    }

    // 加载消息
    public static List<YWMessage> loadMessages(ChatSession session, IWxCallback callback) {
        // Asks the conversation's loader for 20 messages and returns the list it gives back, or
        // null when no conversation is found.
        YWConversation conversation = getConversation(session);
        List<YWMessage> messages = null;
        if (conversation != null) {
            messages = conversation.getMessageLoader().loadMessage(20, callback);
        }

        return messages;
    }

    public static void loadMoreMessages(ChatSession session, IWxCallback callback) {
        // When no conversation is found, nothing is loaded and the callback is not called.
        YWConversation conversation = getConversation(session);
        if (conversation != null) {
            conversation.getMessageLoader().loadMoreMessage(callback);
        }
    }

}
