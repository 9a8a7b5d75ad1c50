/*
 * Shows the shipping details of a box device. The box is found from the "boxid" extra, and its
 * DeviceInfo is read from the shared DeviceInfo.devices map. If no entry exists yet, the device
 * list is requested and the fields are filled once that request succeeds. An unknown box leaves
 * the layout's default text in place.
 */
package cn.com.dormetra.ui.activity;

import com.google.gson.JsonObject;

import android.content.Intent;
import android.widget.TextView;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.DeviceInfo;

import unnamed.RequestCallbacks;

public class BoxExpressActivity extends BaseActivity {

    private Contact box;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_box_express_info;
    }

    @Override
    public final void initViews() {
        super.initViews();
        Intent intent = getIntent();
        long boxId = intent.getLongExtra("boxid", -1);
        box = Contact.findById(boxId);
        if (box != null) {
            // The shared device map is keyed by the box Contact, so a hit needs no request.
            DeviceInfo boxInfo = DeviceInfo.devices.get(box);
            if (boxInfo == null) {
                DeviceInfo.requestDevices(new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onFailure(int errorCode, JsonObject errorMsg) {
                    }

                    @Override
                    public void onSuccess(JsonObject result) {
                        // The text views must be updated on the UI thread, so the fill is posted
                        // there from the request callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fillBoxInfo();
                            }
                        });
                    }
                });
            } else {
                fillBoxInfo();
            }
        }
    }

    /**
     * The map is read again here instead of reusing an earlier lookup, so the same method serves
     * both the cached path and the path after the refresh; if the box is still absent, no field is
     * touched.
     */
    final void fillBoxInfo() {
        DeviceInfo boxInfo = DeviceInfo.devices.get(box);
        if (boxInfo != null) {
            ((TextView)findViewById(2131558600)).setText(boxInfo.oid);
            ((TextView)findViewById(R.id.express_company)).setText(boxInfo.expressName);
            ((TextView)findViewById(R.id.express_order_num)).setText(boxInfo.expressId);
            ((TextView)findViewById(R.id.receiver)).setText(boxInfo.receiver);
            ((TextView)findViewById(R.id.receiver_phone_num)).setText(boxInfo.receiverPhone);
            ((TextView)findViewById(R.id.receiver_addr)).setText(boxInfo.address);
        }
    }
}
