/*
 * Shows network statistics for a conference's streams in two lists. The upload list holds the
 * local member's high- and low-quality video and audio; the download list holds video items chosen
 * by screen layout plus one audio item. onCreate resolves the conference from the intent,
 * subscribes to its changes, builds both lists and starts a one-thread scheduler that refreshes
 * both adapters every second. The listener rebuilds the download list when sharing changes and
 * closes the screen when the conference ends. onStop stops the scheduler, and onDestroy
 * unsubscribes the listener.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;

import cn.com.dormetra.R;
import cn.com.dormetra.entity.NetworkInfoItem;

import com.telvilix.mhsdk.conf.ConfMember;
import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.EncoderMember;
import com.telvilix.mhsdk.conf.StreamQuality.Priority;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.BatchReceiver;
import unnamed.Registrar;
import unnamed.ConferenceManager;
import unnamed.ConferenceSessionRegistry;
import unnamed.Logger;
import unnamed.MapChangeInfo;
import unnamed.NetworkInfoAdapter;
import unnamed.PropertyKey;
import unnamed.ServiceHolder;
import unnamed.ThreadMode2;

public class NetworkInfoActivity extends BaseActivity {

    NetworkInfoAdapter uploadAdapter, downloadAdapter;
    ListView uploadListView, downloadListView; // 上行,下行视频网络状态
    private ScheduledExecutorService refreshExecutor; // 定时刷新任务
    /**
     * Set in onStop; RefreshTask checks it so a tick that still runs ends the periodic task.
     */
    private boolean refreshCancelled; // 标记：是否取消刷新任务

    List<NetworkInfoItem> uploadItems = new ArrayList<>(); // 上行视频流列表
    List<NetworkInfoItem> downloadItems = new ArrayList<>(); // 下行视频流列表

    /**
     * Speakers taken from the session; they feed the download list when screenType is 2.
     */
    List<ConfMember> sessionMembers = new ArrayList<>();
    /**
     * The slice of online members for currentPage; it feeds the download list when screenType is
     * 3.
     */
    List<ConfMember> pageMembers = new ArrayList<>();
    /**
     * screenType picks the download source: 3 uses pageMembers, 2 uses sessionMembers, and any
     * other value uses screenMember. currentPage selects a page of nine members for type 3.
     */
    private int screenType, currentPage;
    ConfMember screenMember;
    private Conference conference;
    private EncoderMember owner;
    private ConferenceManager session;

    private BatchReceiver<Conference> conferenceListener = new BatchReceiver<Conference>() {

        @Override
        public void onCleared() {

        }

        @Override
        public void onMapChanged(Registrar registrar,
                                 MapChangeInfo changes) {
            Conference conference = (Conference) registrar;
            for (Map.Entry<PropertyKey, MapChangeInfo.Change> entry : changes.entries()) {
                PropertyKey key = entry.getKey();
                if (key == Conference.ConferenceEvent.CONFERENCE_STATUS_CHANGED) {
                    // An ended conference closes this screen.
                    if (conference.isEnded()) finish();
                } else if (key == Conference.ConferenceEvent.PPT_SHARING_CHANGED) {
                    // A sharing change sets screenType to 1 or 2 depending on the lock state and
                    // rebuilds downloadItems. setItems must follow because refreshItems replaces
                    // the list object instead of refilling the old one.
                    if (conference.isLocked()) {
                        screenType = 1;
                        refreshItems();
                        downloadAdapter.setItems(downloadItems);
                        uploadAdapter.refresh();
                        downloadAdapter.refresh();
                    } else {
                        screenType = 2;
                        refreshItems();
                        downloadAdapter.setItems(downloadItems);
                        uploadAdapter.refresh();
                        downloadAdapter.refresh();
                    }
                }
            }
        }

    };

    @Override
    public final int getLayoutId() {
        // onCreate sets the content view itself with setContentView.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(new Object[]{});
        setTitle("网络状态");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        screenType = intent.getIntExtra("screen_type", 0);
        currentPage = intent.getIntExtra("detail_currentPage", 0);
        String conferenceId = intent.getStringExtra("conferenceId");
        conference = ServiceHolder.getInstance()
                .getSettingsStore()
                .findConference(conferenceId);
        // Without a known conference the screen closes before any view or scheduler exists, which
        // is why onStop and onDestroy check their fields for null.
        if (conference == null) {
            finish();
            return;
        }
        // Events are delivered on the main thread, so the listener can touch the adapters
        // directly.
        conference.register(conferenceListener, ThreadMode2.MAIN, 100L);
        session = ConferenceSessionRegistry.getInstance()
                .getSessionByConference(conference);
        owner = conference.getLocalMember();
        setContentView(R.layout.activity_show_networkinfo2);
        uploadListView = (ListView) findViewById(R.id.ListView_upload);
        downloadListView = (ListView) findViewById(R.id.ListView_download);
        uploadAdapter = new NetworkInfoAdapter(this);
        downloadAdapter = new NetworkInfoAdapter(this);

        if (session != null) {
            if (screenType == 3) {
                pageMembers = new ArrayList<>();
                List<ConfMember> list = session.getOnlineParticipants();
                // Page p covers indexes 9p to 9p+8, cut off at the list end; for example,
                // currentPage 1 with 12 online members takes indexes 9, 10 and 11.
                for (int i = currentPage * 9; i <= (currentPage + 1) * 9 - 1 && i < list.size(); i++) {
                    ConfMember member = list.get(i);
                    if (member != null) pageMembers.add(member);
                }
            } else if (screenType == 2) {
                sessionMembers = session.getSpeakers();
            } else
                screenMember = conference.getActiveSpeaker();
        }

        // conference is non-null here because of the earlier return, so uploadItems always gets
        // these three entries.
        if (conference != null) {
            // 初始化上行视频流
            NetworkInfoItem iHigh = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Vedio,
                    owner, Priority.HIGH);
            NetworkInfoItem iLow = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Vedio,
                    owner, Priority.LOW);
            NetworkInfoItem iAudio = new NetworkInfoItem(NetworkInfoItem.ShowType.Up_Audio,
                    owner, null);
            uploadItems = new ArrayList<>();
            uploadItems.add(iHigh);
            uploadItems.add(iLow);
            uploadItems.add(iAudio);
        }
        uploadAdapter.setItems(uploadItems);

        // 初始下行视频流列表
        refreshItems();

        downloadAdapter.setItems(downloadItems);
        uploadListView.setAdapter(uploadAdapter);
        uploadListView.setFocusable(false);
        downloadListView.setAdapter(downloadAdapter);
        downloadListView.setFocusable(false);
        // 启动定时刷新任务
        refreshExecutor = new ScheduledThreadPoolExecutor(1);
        // A single worker runs the first refresh one second after onCreate and then once every
        // second.
        refreshExecutor.scheduleAtFixedRate(new RefreshTask(), 1000, 1000,
                TimeUnit.MILLISECONDS);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (conference != null) {
            conference.unregister(conferenceListener);
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        Logger.debug(new Object[]{});
        if (refreshExecutor != null) {
            refreshExecutor.shutdown();
        }
        // The flag covers a tick that is already running when shutdown is called.
        refreshCancelled = true;
        super.onStop();
    }

    /**
     * 刷新视频列表
     *
     */
    private void refreshItems() {
        // A new list is built on each call, so callers must pass the result to
        // downloadAdapter.setItems again.
        downloadItems = new ArrayList<>();
        if (screenType == 3) {
            for (ConfMember member : pageMembers) {
                addMemberVideoItem(member);
            }
        } else if (screenType == 2) {
            for (ConfMember member : sessionMembers) {
                if (member != null)
                    if (!member.isCameraOn() && member.isInConference()) {
                        addMemberVideoItem(member);
                    }
            }

        } else {
            // For other screen types the active speaker is listed only while the conference is
            // locked.
            if (conference != null && conference.isLocked()) {
                if (screenMember != null)
                    addMemberVideoItem(screenMember);
            }

        }

        // The download audio item is always added last, so the download list is never empty.
        NetworkInfoItem iAudio = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_Audio,
                owner, null);
        downloadItems.add(iAudio);

    }

    /**
     * 将成员的下行视频流加入列表
     */
    private void addMemberVideoItem(ConfMember member) {
        if (member != null) {
            // A member is listed only when isCameraOn is false and isInConference is true.
            if (!member.isCameraOn() && member.isInConference()) {
                // Each member gets at most one item: the first stream found in the order LOW,
                // MEDIUM, HIGH, PPT. For example, a member with only HIGH and PPT streams gets a
                // HIGH item, and a member with none gets no item.
                if (member.getStreamFor(Priority.LOW) != null) {
                    NetworkInfoItem iLow = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, member,
                            Priority.LOW);
                    downloadItems.add(iLow);
                } else if (member.getStreamFor(Priority.MEDIUM) != null) {
                    NetworkInfoItem iMedium = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, member,
                            Priority.MEDIUM);
                    downloadItems.add(iMedium);
                } else if (member.getStreamFor(Priority.HIGH) != null) {
                    NetworkInfoItem iHigh = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, member,
                            Priority.HIGH);
                    downloadItems.add(iHigh);
                } else if (member.getStreamFor(Priority.PPT) != null) {
                    NetworkInfoItem iPPT = new NetworkInfoItem(NetworkInfoItem.ShowType.Down_member_vedio, member,
                            Priority.PPT);
                    downloadItems.add(iPPT);
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 列表刷新任务
     */
    private final class RefreshTask implements Runnable {
        @Override
        public final void run() {
            // Throwing here stops the fixed-rate schedule, because an exception from a scheduled
            // task suppresses its later runs.
            if (refreshCancelled) {
                throw new RuntimeException("cancel the networkinfo refresh");
            }
            uploadAdapter.refresh();
            downloadAdapter.refresh();
        }

    }
}
