/*
 * A call-in-progress loading screen lets the user mute the microphone or hang up while a
 * conference is set up through the shared conference manager held in confManager. initViews copies
 * the manager's current mute state into the checkbox, and each checkbox click writes the new state
 * back. Hanging up either keeps or ends the current conference, depending on its live, chairman
 * and speaker state, and then posts a ConfEvent on the default EventBus. postDelayedEvent posts
 * the same event from a ThreadUtils task, no sooner than one second after this fragment object was
 * created.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.R;

import com.telvilix.mhsdk.conf.Conference;
import com.telvilix.mhsdk.conf.ConferenceManager2;
import com.telvilix.mhsdk.conf.EncoderMember;

import org.greenrobot.eventbus.EventBus;

import unnamed.ServiceHolder;
import unnamed.ThreadUtils;

/**
 * 会议Loading页 GIF样式
 */
public class ConfCallingGifFragment extends BaseFragment {

    @BindView(R.id.layout_conf_control_buttons_container)
    View layoutConfControlButtonsContainer;
    @BindView(R.id.btn_cc_mute_mic)
    CheckBox btnCcMuteMic;

    /**
     * Set when the fragment object is constructed, not when its view is created, so the one-second
     * minimum in postDelayedEvent is measured from construction.
     */
    private long startTime = SystemClock.elapsedRealtime();
    ConferenceManager2 confManager = ServiceHolder.getInstance().getSettingsStore();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_conf_calling_gif;
    }

    @Override
    public final void initViews(View root) {
        ButterKnife.bind(this, root);
        // Runs after ButterKnife.bind because btnCcMuteMic is null until then; it makes the
        // checkbox show the manager's existing mute state.
        btnCcMuteMic.setChecked(confManager.isMicMuted());
    }

    @Override
    public final void bindListeners(Activity activity, final View root) {
    }

    public final void postDelayedEvent() {
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                // 至少停留1秒后再发送事件
                long cost = SystemClock.elapsedRealtime()-startTime;
                // For example, 300 ms after construction sleepTime is 700 and the task sleeps 700
                // ms. After 1200 ms it is -200, so it skips the sleep and posts at once.
                long sleepTime = 1000L-cost;
                if(sleepTime>0){
                    ThreadUtils.sleep(sleepTime);
                }
                postEvent();
            }
        });
    }

    @OnClick(R.id.btn_cc_mute_mic)
    void onClickMuteMic() {
        // A CheckBox toggles itself before its click handler runs, so isChecked already holds the
        // state the user just chose.
        boolean mute = btnCcMuteMic.isChecked();
        confManager.setMicMuted(mute);
    }

    @OnClick(R.id.btn_cc_hangup)
    void onClickHangup(){
        Conference center = confManager.getCurrentConference();
        // With no current conference there is nothing to keep or end, so only the event is posted.
        if(center == null){
            postEvent();
        }else{
            // INVISIBLE hides the buttons but keeps their layout space.
            layoutConfControlButtonsContainer.setVisibility(View.INVISIBLE);

            // A live conference is handed to setConference instead of being ended.
            if (center.isLive()){
                confManager.setConference(center);
            }else if (center.isSelfChairman()){
                //验证本端不是唯一在会用户
                int speakerCount = center.getSpeakerCount();

                EncoderMember localMember = center.getLocalMember();
                if(localMember!=null && localMember.isInConference()){
                    // The local member is removed from the count if present. For example, 1
                    // speaker with the local member in the conference gives 0, so setConference is
                    // called; 3 gives 2, so the conference is ended.
                    speakerCount -= 1;
                }

                if (speakerCount == 0){
                    confManager.setConference(center);
                }else{
                    confManager.endConference(center);
                }
            }else{
                confManager.endConference(center);
            }
            // Reached by every branch with a non-null conference, after the manager call.
            postEvent();
        }
    }

    private static void postEvent() {
        EventBus.getDefault().post(new ConfEvent());
    }

    /**
     * Carries no data; subscribers react to the event type alone.
     */
    public static final class ConfEvent {
    }
}
