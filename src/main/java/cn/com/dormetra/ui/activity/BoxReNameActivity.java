/*
 * Renames a box device. The edit field is pre-filled with the current name and limited to 16
 * characters. On confirm, an MX_BOX_MODIFY_NAME payload carrying the new name and uuid is sent
 * through the status service, addressed by boxId. The outcome arrives later as an
 * MX_BOX_MODIFY_STATUS push, which statusListener turns into a toast. The listener is registered
 * in bindListeners and onResume and unregistered in onPause, so results are only shown while the
 * screen is in front.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import cn.com.dormetra.R;

import unnamed.JsonHelper;
import unnamed.MessageListener;
import unnamed.PushChannel;
import unnamed.PushDispatcher;
import com.google.gson.JsonObject;
import unnamed.ServiceHolder;
import unnamed.ViewUtils;

public class BoxReNameActivity extends BaseActivity {

    EditText nameEdit;
    Button confirmButton;
    TextView titleView;
    String oldName;
    String uuid;
    long boxId;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_newname_box;
    }

    @Override
    public final void initViews() {
        super.initViews();
        // Keeps the screen on while the rename is pending.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        nameEdit = (EditText) findViewById(R.id.box_newname_edit);
        confirmButton = (Button) findViewById(R.id.box_reformation_confirm_sure);
        titleView = (TextView) findViewById(R.id.title_view);
        Intent intent = getIntent();
        oldName = intent.getStringExtra("boxname");
        // The box id arrives as a string and is parsed here; a missing or non-numeric extra throws
        // NumberFormatException.
        boxId = Long.valueOf(intent.getStringExtra("boxid"));
        uuid = intent.getStringExtra("uuid");
        nameEdit.setText(oldName);
        // The filter is applied after the old name is set, so an existing name longer than 16
        // characters is shown in full, but newly typed or pasted text is capped at 16.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        if (!TextUtils.isEmpty(oldName)) {
            // Puts the cursor after the old name; the check skips null or empty names.
            nameEdit.setSelection(oldName.length());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PushDispatcher.getInstance().unregister(PushChannel.MessageType.MX_BOX_MODIFY_STATUS.name, statusListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every return, since onPause unregisters it.
        PushDispatcher.getInstance().register(PushChannel.MessageType.MX_BOX_MODIFY_STATUS.name, statusListener);
    }

    @Override
    public final void bindListeners(Activity context) {
        confirmButton.setOnClickListener(confirmListener);
        // Tapping the title view clears the name field.
        titleView.setOnClickListener(clearListener);
        PushDispatcher.getInstance().register(PushChannel.MessageType.MX_BOX_MODIFY_STATUS.name, statusListener);
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            HashMap<String, String> parameter = new HashMap<>();
            String boxName = nameEdit.getText().toString();
            parameter.put("boxname", boxName);
            parameter.put("uuid", uuid);
            // Only a zero-length name is rejected; a name of just spaces is still sent.
            if (!TextUtils.isEmpty(boxName)) {
                ServiceHolder.getInstance().getStatusService().sendPayload(PushChannel.MessageType.MX_BOX_MODIFY_NAME, boxId, parameter);
            } else {
                ViewUtils.showToast("名字不能为空，请重新输入");
            }
        }
    };

    private View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            nameEdit.setText("");
        }
    };

    private MessageListener statusListener = new MessageListener() {
        @Override
        public void onMessage(String messageId, JsonObject data) {
            // The message type is checked again even though the listener is registered only for
            // this type.
            if (messageId.equals(PushChannel.MessageType.MX_BOX_MODIFY_STATUS.name)) {
                // Only a status of exactly "ok" counts as success; any other status, or none, is
                // reported as an expired QR code.
                if ("ok".equals(JsonHelper.getString(data, "status", ""))) {
                    ViewUtils.showToast("为盒子改名成功");
                    ViewUtils.hideKeyboard(BoxReNameActivity.this, nameEdit);
                } else {
                    ViewUtils.showToast("二维码已失效，请重新扫描");
                }
            }
        }
    };
}
