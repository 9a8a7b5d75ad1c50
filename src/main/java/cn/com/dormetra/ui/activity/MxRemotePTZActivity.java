/*
 * Shows a camera-steering screen for one group contact whose id comes in the "contact_id" intent
 * extra. initViews resolves the contact, loads a key tone into a SoundPool and hands the vibrator,
 * pool and tone id to the bound ControlPanel in PTZ mode. Button clicks first give sound or
 * vibration feedback according to the stored remote preferences. They then map to an Android key
 * code, which is sent to the contact as a MX_BOX_PHONE_REMOTE payload through the status service.
 * PtzPressEvent posts arrive on the main thread through EventBus and open a RemoteKeypadPopup.
 * onDestroy releases the pool and unregisters from EventBus.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.phonecall.ui.RemoteKeypadPopup;
import cn.com.dormetra.phonecall.ui.RemotePresetPopup;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.PreferenceStore;
import unnamed.PushChannel.MessageType;
import unnamed.ServiceHolder;

/**
 * description:视角调节activity
 *
 */
public class MxRemotePTZActivity extends BaseActivity {
    /**
     * Filled by ButterKnife.bind in initViews, so it is null before that call.
     */
    @BindView(R.id.key_direction_group_ptz)
    ControlPanel mKeyDirectionGroupPTZ;
    private Vibrator vibrator;
    private SoundPool soundPool;

    /**
     * Tone id returned by SoundPool.load; the panel and every popup get this same id, so all
     * presses play one tone.
     */
    private int soundId;
    /**
     * Resolved in initViews; its contact id is the target of every payload and popup opened here.
     */
    private Contact contact;

    /**
     * ptz设置模式
     */
    public enum PtzMode {
        SETPTZ, JUMPTO
    }

    @Override
    public void initViews() {
        super.initViews();
        ButterKnife.bind(this);
        // Registering before the early finish() checks means the unconditional unregister in
        // onDestroy always has a matching registration, even when the activity closes at once.
        EventBus.getDefault().register(this);
        ActionBar actionBar = getActionBar();
        // The -1 default plus the <= 0 check close the activity on a missing or non-positive id
        // before any sound or panel setup happens.
        long id = getIntent().getLongExtra("contact_id", -1);
        if (id <= 0) {
            finish();
            return;
        }

        contact = Contact.getOrCreate(id, Contact.TYPE_GROUP);
        if (contact == null) {
            finish();
            return;
        }
        if (actionBar != null) {
            actionBar.setTitle("调整摄像头");
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // SoundPool.Builder exists only from API 21, so older devices use the constructor; both
        // paths allow 10 streams on the system stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(new AudioAttributes.Builder()
                            .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                            .build())
                    .build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }
        // SoundPool.load is asynchronous, so a click made before loading finishes may play
        // nothing.
        soundId = soundPool.load(MxRemotePTZActivity.this, R.raw.key_tone, 1);
        mKeyDirectionGroupPTZ.setContactId(contact.getContactId());
        // Gives the panel the same vibrator, pool and tone as the buttons, so its presses give
        // identical feedback.
        mKeyDirectionGroupPTZ.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel.ControlMode.PTZ);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ptz;
    }

    @OnClick({R.id.btnRemote, R.id.btnSendKeyRepeat, R.id.btnToSet, R.id.btnSetRemote})
    public void onClick(View view) {
        // Preferences are read on every click, so a change made in MxRemoteSettingActivity applies
        // here without reopening this screen.
        boolean vibrateOn = PreferenceStore.isRemoteVibrateOn();
        boolean soundOn = PreferenceStore.isRemoteVoiceOn();
        if (soundOn) {
            // Plays at full volume on both channels, priority 0, no loop, normal rate.
            soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
        if (vibrateOn) {
            // Vibrates for 60 milliseconds per click.
            vibrator.vibrate(60);
        }

        // btnToSet leaves code at -1, so it only opens the keypad (SETPTZ) and sends nothing. For example,
        // btnRemote sends {"keycode": "139"}.
        int code = -1;
        switch (view.getId()) {
            case R.id.btnRemote:
                code = KeyEvent.KEYCODE_F9;
                break;
            case R.id.btnSendKeyRepeat:
                code = KeyEvent.KEYCODE_F10;
                break;
            case R.id.btnToSet:
                new RemoteKeypadPopup(this, contact.getContactId(), PtzMode.SETPTZ).setSoundEffects(vibrator, soundPool, soundId);
                break;
            case R.id.btnSetRemote:
                code = KeyEvent.KEYCODE_MENU;
                break;

            default:
                break;
        }
        // Only a positive code is sent; it travels as a decimal string under the single "keycode"
        // key.
        if (code > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("keycode", String.valueOf(code));
            ServiceHolder.getInstance().getStatusService().sendPayload(MessageType.MX_BOX_PHONE_REMOTE,
                    contact.getContactId(), params);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity that finished in initViews before creating the pool;
        // nulling it afterwards stops later use of the released pool.
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示遥控弹窗
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ControlPanel.PtzPressEvent event) {
        // Panel presses open the keypad in JUMPTO mode. btnToSet opens it in SETPTZ mode instead.
        new RemoteKeypadPopup(this, contact.getContactId(), PtzMode.JUMPTO).setSoundEffects(vibrator,
                soundPool, soundId);
    }
}
