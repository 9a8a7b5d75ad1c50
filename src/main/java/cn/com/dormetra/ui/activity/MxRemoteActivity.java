/*
 * Remote-control screen for one device contact, named by the "contact_id" extra, that turns button
 * taps into key codes sent to that device. initView resolves the Contact, moves it to the front of
 * a stored list of recent entries capped at three, shows the PTZ layout for some alias prefixes,
 * and builds the click sound and vibrator for the ControlPanel. onClick, reached through the view
 * binding, plays the feedback, maps the tapped key to an Android key code and sends it as an
 * MX_BOX_PHONE_REMOTE payload. A Contact change listener keeps the title and PTZ layout current.
 * onDestroy releases the SoundPool and removes that listener, and onClick relies on soundPool,
 * vibrator and phoneCall all being set in initView.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.ui.ControlPanel;
import cn.com.dormetra.phonecall.ui.RemoteKeypadPopup;
import cn.com.dormetra.phonecall.ui.RemotePresetPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CachedSession;
import unnamed.DeviceLastTimeStore;
import unnamed.NotifyDispatcher;
import unnamed.PreferenceStore;
import unnamed.ViewUtils;
import unnamed.ServiceHolder;
import unnamed.PushChannel;

/**
 * 远程控制Activity
 *
 */
public class MxRemoteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared with the ControlPanel and the popups so every key gives the same sound and vibration
     * feedback.
     */
    private Vibrator vibrator;
    private SoundPool soundPool;
    private int soundId;
    /**
     * Taken from the "contact_id" extra; -1 when absent.
     */
    private long contactId;
    private Contact phoneCall;


    @BindView(R.id.keydirection_layout)
    ControlPanel mKeyDirectionGroup;
    @BindView(R.id.layout_set_ptz)
    LinearLayout layoutSetPTZ;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_mx_remote;
    }

    @Override
    public final void initView() {
        super.initView();
        ButterKnife.bind(this);
        ActionBar actionBar = getActionBar();
        Intent intent = getIntent();
        contactId = intent.getLongExtra("contact_id", -1);
        boolean scaned_box = intent.getBooleanExtra("scaned_box",false);
        // Only positive ids continue; 0 or the -1 default close the screen before any listener or
        // SoundPool is set up, which is why onDestroy checks soundPool for null.
        if (contactId > 0) {
            phoneCall = Contact.getOrCreate(contactId, Contact.TYPE_GROUP);
            phoneCall.refreshFromServer(false, null);//刷新数据

            //保存最近使用过的记录
            CachedSession oldC = new CachedSession(String.valueOf(contactId));
            oldC.setName(phoneCall.getDisplayName());
            oldC.setLastUseTime(System.currentTimeMillis());
            List<CachedSession> cachedSessions = DeviceLastTimeStore.getInstance().loadLastTimes();
            if (cachedSessions == null || cachedSessions.size() == 0) {
                cachedSessions = new ArrayList<>();
            } else {
                // Iterates over a copy so removing from cachedSessions cannot disturb the loop,
                // and the break stops after the first entry with the same id.
                List<CachedSession> delList = new ArrayList<CachedSession>(cachedSessions);
                for (CachedSession c : delList) {//删除已存在的
                    if (oldC.getId().equals(c.getId())) {
                        cachedSessions.remove(c);
                        break;
                    }
                }
                //如果已有3个记录,删除最后一个
                if (cachedSessions.size() >= 3) {
                    cachedSessions.remove(cachedSessions.size() - 1);
                }
            }
            // Inserted at the front, so index 0 is the newest. With stored [A,B,C], opening D
            // finds no match, the trim drops C, and the result is [D,A,B]; opening B removes B,
            // leaves [A,C] untrimmed, and gives [B,A,C].
            cachedSessions.add(0, oldC);
            DeviceLastTimeStore.saveLastTimes(cachedSessions);
        } else {
            finish();
            return;
        }
        if (phoneCall == null) {
            finish();
            return;
        }

        // The PTZ layout is shown only for group contacts whose alias starts with "02" or "50".
        // This class only ever makes it visible, so once shown it stays shown, and the same test
        // repeats in the listener.
        if (phoneCall.isGroup()) {
            if(phoneCall.getAliasName() != null && (phoneCall.getAliasName().startsWith("02")||phoneCall.getAliasName().startsWith("50"))) {
                layoutSetPTZ.setVisibility(View.VISIBLE);
            }
        }


        // "scaned_box" defaults to false; when set, a toast tells the user they hold temporary
        // remote permission for this contact for 24 hours.
        if(scaned_box){
            ViewUtils.showToast("您已获取"+phoneCall.getDisplayName()+"的临时遥控权限，有效期为24小时");
        }

        if (actionBar != null) {
            actionBar.setTitle(phoneCall.getDisplayName());
        }
        // Registered only once phoneCall is known; onDestroy removes it.
        Contact.addListener(phoneCallListener);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // SoundPool.Builder exists from API 21; both branches give a pool of ten streams on
        // STREAM_SYSTEM.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(10);
            AudioAttributes.Builder audioAttrBuilder = new AudioAttributes.Builder();
            audioAttrBuilder.setLegacyStreamType(AudioManager.STREAM_SYSTEM);
            builder.setAudioAttributes(audioAttrBuilder.build());
            soundPool = builder.build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        }
        // load works asynchronously, so a tap before loading finishes may play no sound.
        soundId = soundPool.load(this, R.raw.remote_click, 1);
        mKeyDirectionGroup.setContactId(phoneCall.getContactId());
        mKeyDirectionGroup.setRemoteConfigure(vibrator, soundPool, soundId, ControlPanel.ControlMode.SIMPLE);
    }

    private NotifyDispatcher.ChangeListener<Contact> phoneCallListener = new NotifyDispatcher.ChangeListener<Contact>() {

        @Override
        public void onChanged(Contact instance, int type, Object[] argv) {
            // Compares by reference, so only the instance returned by getOrCreate updates this
            // screen.
            if (instance == phoneCall) {
                ActionBar actionBar = getActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(phoneCall.getDisplayName());
                    invalidateOptionsMenu();
                }

                if (phoneCall.isGroup()) {
                    if(phoneCall.getAliasName() != null && (phoneCall.getAliasName().startsWith("02")||phoneCall.getAliasName().startsWith("50"))){
                        layoutSetPTZ.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    };


    @Override
    @OnClick({R.id.key_menu, R.id.key_up, R.id.key_down, R.id.key_ok,R.id.ptz_mode,
            R.id.key_left, R.id.key_right, R.id.key_dialpad,R.id.set_ptz_activity})
    public void onClick(View v) {
        // Feedback runs before the switch, so every bound tap sounds and vibrates for 60 ms,
        // including taps that open a popup or another activity.
        boolean isVibrateOpen = PreferenceStore.isRemoteVibrateOn();
        if (PreferenceStore.isRemoteVoiceOn()) {
            soundPool.play(soundId, 1, 1, 0, 0, 1.0f);
        }
        if (isVibrateOpen) {
            vibrator.vibrate(60);
        }
        // -1 means nothing to send; only the key cases assign a positive code.
        int keycode = -1;
        switch (v.getId()) {
            case R.id.key_left:
                keycode = KeyEvent.KEYCODE_F3;
                break;
            case R.id.key_right:
                keycode = KeyEvent.KEYCODE_F1;
                break;
            case R.id.key_down:
                keycode = KeyEvent.KEYCODE_VOLUME_UP;
                break;
            // key_up is sent as KEYCODE_VOLUME_DOWN (25), giving the payload {"keycode": "25"};
            // key_down likewise sends KEYCODE_VOLUME_UP.
            case R.id.key_up:
                keycode = KeyEvent.KEYCODE_VOLUME_DOWN;
                break;
            case R.id.key_ok:
                keycode = KeyEvent.KEYCODE_BACK;
                break;
            case R.id.key_menu:
                keycode = KeyEvent.KEYCODE_POWER;
                break;
            case R.id.key_option:
                keycode = KeyEvent.KEYCODE_F4;
                break;
            // Dialpad and PTZ settings return before sending, and ptz_mode breaks with keycode
            // still -1, so none of these three sends a key code.
            case R.id.key_dialpad:
                final RemoteKeypadPopup remoteKeypadPopup = new RemoteKeypadPopup(this, phoneCall.getContactId());
                remoteKeypadPopup.setSoundEffects(vibrator, soundPool, soundId);
                return;
            case R.id.set_ptz_activity:
                Intent intent = new Intent(this, MxRemotePTZActivity.class);
                // Passes contactId on under the same "contact_id" key this screen reads.
                intent.putExtra("contact_id", contactId);
                startActivity(intent);
                return;
            case R.id.ptz_mode:
                final RemotePresetPopup remotePresetPopup = new RemotePresetPopup(this, phoneCall.getContactId(), false);
                remotePresetPopup.setSoundEffects(vibrator, soundPool, soundId);
                break;
        }
        if (keycode > 0) {
            HashMap<String, String> fields = new HashMap<>();
            fields.put("keycode", String.valueOf(keycode));
            // Sent through the status service to the contact's id, with the code as a decimal
            // string.
            ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_PHONE_REMOTE, phoneCall.getContactId(),
                    fields);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the path where initView finished early; release frees the pool and
        // the field is nulled afterwards.
        if (soundPool != null) {
            soundPool.stop(soundId);
            soundPool.release();
            soundPool = null;
        }
        // Pairs with addListener in initView, and also runs when initView finished before
        // registering.
        Contact.removeListener(phoneCallListener);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_remote_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_settings:
                // Opens the settings screen with no extras.
                Intent intent = new Intent(this, MxRemoteSettingActivity.class);
                startActivity(intent);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
