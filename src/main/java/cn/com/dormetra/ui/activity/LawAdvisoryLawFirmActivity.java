/*
 * Shows one law firm's details, passed in as the "lawFirm" intent extra, lists its lawyers from a
 * directory query, and offers a popup that asks before dialing. initView fills the text views,
 * builds the popup and starts the lawyer query on a worker thread. initListener then wires the
 * call row and the popup buttons, so it needs the popup and buttons that initView creates when a
 * law firm is present. A tap on the call row or on a lawyer goes through dial(). dial() stores the
 * number in a field that the popup's dial button reads later, dims the window and shows the popup,
 * and any dismissal restores the window's opacity.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AddressQueries;
import unnamed.DetailListAdapter;
import unnamed.EnterpriseApi;
import com.google.gson.JsonObject;
import unnamed.LawyerDirectory;
import unnamed.Logger;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;

public class LawAdvisoryLawFirmActivity extends BaseActivity {

    @BindView(R.id.rl_advisory_call)
    RelativeLayout rlAdvisoryCall;

    @BindView(R.id.tv_lawfirm_name)
    TextView tvLawfirmName;

    @BindView(R.id.tv_lawfirm_number)
    TextView tvLawfirmNumber;

    @BindView(R.id.text_lawfirm_phone)
    TextView textLawfirmPhone;

    @BindView(R.id.tv_lawfirm_address)
    TextView tvLawfirmAddress;

    @BindView(R.id.tv_lawfirm_director)
    TextView tvLawfirmDirector;

    @BindView(R.id.tv_lawfirm_establish_time)
    TextView tvLawfirmEstablishTime;

    @BindView(R.id.lv_lawyer_list)
    ListView lawyerListView;

    DetailListAdapter lawyerAdapter;

    /**
     * Replaced wholesale by the list from each successful lawyer query; it starts empty, so it is
     * not null before then.
     */
    List<LawyerDirectory.Lawyer> lawyers = new ArrayList<>();

    /**
     * Read from the "lawFirm" extra; when it is null the detail views stay unset and the popup is
     * never built.
     */
    LawyerDirectory.LawFirm lawFirm;

    private PopupWindow popupWindow;

    private TextView popupPhoneText;
    private Button dialButton;
    private Button cancelButton;
    private View popupView;
    /**
     * Carries the number from dial(), which shows the popup, to the dial button that uses it; it
     * is cleared to "" after dialing, while cancelling keeps it until the next dial() overwrites
     * it.
     */
    private String phoneNumber;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_lawadvisory_lawfirm;
    }

    @Override
    public final void initView() {

        super.initView();
        // Must come before the setText calls below, which use the @BindView fields.
        ButterKnife.bind(LawAdvisoryLawFirmActivity.this);

        Logger.debug("initLayout");
        Intent intent = getIntent();
        getActionBar().setTitle("律师事务所");
        lawFirm = (LawyerDirectory.LawFirm) intent.getSerializableExtra("lawFirm");
        if (lawFirm != null) {
            tvLawfirmName.setText(lawFirm.getName());
            tvLawfirmNumber.setText(lawFirm.getCount());
            textLawfirmPhone.setText(lawFirm.getOfficeTel());
            tvLawfirmAddress.setText(lawFirm.getAddress());
            tvLawfirmDirector.setText(lawFirm.getDirector());
            tvLawfirmEstablishTime.setText(lawFirm.getEstablishTime());
            //律师电话拨打弹框
            popupView = getLayoutInflater().inflate(cn.com.dormetra.R.layout.dial_popup, null);
            popupPhoneText = (TextView) popupView.findViewById(cn.com.dormetra.R.id.text_popup_phone);
            dialButton = (Button) popupView.findViewById(cn.com.dormetra.R.id.call_popup_allowing);
            cancelButton = (Button) popupView.findViewById(cn.com.dormetra.R.id.call_popup_cancel);
            popupWindow = new PopupWindow(LawAdvisoryLawFirmActivity.this);
            popupWindow.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
            popupWindow.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
            // 设置PopupWindow弹出窗体的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // 设置PopupWindow弹出窗体可点击
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // 设置popupwindow的布局
            popupWindow.setContentView(popupView);

            // The lawyer query runs off the main thread and searches the whole subtree under the
            // firm's DN with the single type filter "LAWER".
            ThreadUtils.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    Set<String> types = new HashSet<String>();
                    types.add("LAWER");
                    AddressQueries.queryAddressWithTypes(lawFirm.getDn(), "SUBTREE", types, new RequestCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(final JsonObject eventPayload) {
                            super.onSuccess(eventPayload);
                            Logger.info("律师事务所通讯录信息"+eventPayload);
                            LawyerDirectory lawyerDirectory = EnterpriseApi.getAdvisoryLayerList(eventPayload);
                            // If parsing yields a null directory, the list gets no adapter and no
                            // click listener.
                            if (lawyerDirectory != null) {
                                lawyers = lawyerDirectory.getLawyers();
                                lawyerAdapter = new DetailListAdapter(LawAdvisoryLawFirmActivity.this, lawyers);
                                lawyerListView.setAdapter(lawyerAdapter);
                                // The click listener is attached only once data is present, so the
                                // list has no item handler before the query succeeds.
                                lawyerListView.setOnItemClickListener(onLawyerClickListener);
                            }
                        }
                    });
                }
            });

        }
    }

    @Override
    public final void initListener(Activity activity) {
        super.initListener(activity);
        //拨打律师事务所电话
        rlAdvisoryCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lawFirm != null){
                    dial(lawFirm.getOfficeTel());
                }
            }
        });

        // 设置popupWindow消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the 0.7 alpha set in dial(); this runs on every dismissal, whether by the
                // dial button, cancel, an outside touch or back.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });

        // 设置popupWindow确定点击事件
        dialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 调用系统拨号界面
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                startActivity(intent);
                popupWindow.dismiss();
                phoneNumber = "";
            }
        });

        // 设置popupWindow取消点击事件
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Looks the row up through the list view and checks its type, so a null or non-Lawyer item is
     * ignored; a Lawyer with an empty mobile number ends in the toast from dial().
     */
    AdapterView.OnItemClickListener onLawyerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = lawyerListView.getItemAtPosition(position);
            if (item != null && item instanceof LawyerDirectory.Lawyer) {
                dial(((LawyerDirectory.Lawyer) item).getMobile());
            }
        }
    };

    /**
     * Stores the number for the dial button, dims the window to 0.7 and shows the popup anchored
     * at the bottom. A null or empty number shows a toast instead of the popup and leaves the
     * window undimmed.
     */
    final void dial(String phoneNumber) {
        // The field is written even for a null or empty number, replacing any number left from a
        // cancelled popup.
        LawAdvisoryLawFirmActivity.this.phoneNumber = phoneNumber;
        if (!TextUtils.isEmpty(LawAdvisoryLawFirmActivity.this.phoneNumber)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            popupPhoneText.setText(LawAdvisoryLawFirmActivity.this.phoneNumber);
            popupWindow.showAtLocation(popupPhoneText, Gravity.BOTTOM, 0, 0);
        } else {
            ViewUtils.showToast("获取号码失败");
        }
    }
}
