/*
 * Shows two checkboxes that mirror PreferenceStore's remote sound and vibration flags. initViews
 * loads the stored values, and onCheckedChanged writes each toggle straight back.
 * MxRemotePTZActivity reads these same flags on every button click.
 */
package cn.com.dormetra.ui.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.dormetra.R;

import unnamed.PreferenceStore;

/**
 * description:遥控设置activity
 *
 */
public class MxRemoteSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private CheckBox soundCheckBox;
    private CheckBox vibrateCheckBox;

    @Override
    public void initViews() {
        super.initViews();
        getActionBar().setTitle(getResources().getString(R.string.remote_settings));
        vibrateCheckBox = findViewById(R.id.dialpad_vibrate_checkbox);
        soundCheckBox = findViewById(R.id.dialpad_voice_checkbox);
        boolean vibrateOn = PreferenceStore.isRemoteVibrateOn();
        boolean voiceOn = PreferenceStore.isRemoteVoiceOn();
        // The stored values are applied before the listener is attached, so loading them does not
        // trigger a write back.
        soundCheckBox.setChecked(voiceOn);
        vibrateCheckBox.setChecked(vibrateOn);
        soundCheckBox.setOnCheckedChangeListener(this);
        vibrateCheckBox.setOnCheckedChangeListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_remote_setting;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by view id; any other id is ignored and nothing is saved.
        switch (buttonView.getId()) {
            case R.id.dialpad_vibrate_checkbox:
                PreferenceStore.setRemoteVibrateOn(isChecked);
                break;
            case R.id.dialpad_voice_checkbox:
                PreferenceStore.setRemoteVoiceOn(isChecked);
                break;
            default:
                break;
        }
    }
}
