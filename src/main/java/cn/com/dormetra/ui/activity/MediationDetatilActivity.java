/*
 * Shows one mediation case whose key, opNumber, comes from the launching intent. onCreate binds
 * the views, wires the back and video buttons, and posts a task that loads the case. Loading runs
 * as a fixed chain: the record query stores historyRecord, then a conference-history query stores
 * videoRecords. After either outcome of that second query, showPersonDetail runs on the main
 * thread to fill the views. The video button reads videoRecords only when tapped, so a tap before
 * the chain finishes reports that there is no video.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.layout.ListChoiceDialog;

import com.alibaba.mobileim.R;

import java.util.List;

import unnamed.ConfHistories;
import unnamed.DetailListAdapter2;
import unnamed.Logger;
import unnamed.MediationInfos;
import unnamed.RecordUtils;
import unnamed.ThreadUtils;
import unnamed.ViewUtils;
import unnamed.VideoListAdapter;

/**
 * MediationDetatil显示调解详情的页面
 */

public class MediationDetatilActivity extends BaseActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.history_record_icon)
    ImageView historyRecordIcon;
    @BindView(R.id.tv_person_position)
    TextView tvPersonPosition;
    @BindView(R.id.tv_person_address)
    TextView tvPersonAddress;
    @BindView(R.id.tv_mediation_conpleted_num)
    TextView tvMediationConpletedNum;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.listView_mediation_person)
    ListView listViewMediationPerson;
    @BindView(R.id.tv_mediation_ending_content)
    TextView tvMediationEndingContent;
    @BindView(R.id.iv_start_video)
    ImageView ivStartVideo;

    /**
     * Replaced with a new adapter each time showPersonDetail gets past its null checks.
     */
    DetailListAdapter2 personAdapter;
    /**
     * Read from the intent extra "opNumber" and used by both queries; it is null when the extra is
     * absent.
     */
    String opNumber;
    /**
     * Set by the record-query callback. While it is null, showPersonDetail returns without
     * touching any view.
     */
    MediationInfos.MediationRecord historyRecord;
    /**
     * Recreated on each tap of the video button that finds recordings.
     */
    ListChoiceDialog videoDialog;

    @Override
    public final int getLayoutId() {
        return 2130903112;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before the listener setup below, because ivStartVideo and ivBack are
        // null until ButterKnife assigns them.
        ButterKnife.bind(this);
        opNumber = getIntent().getStringExtra("opNumber");

        ivStartVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the recordings of the first conference history are listed. A missing or
                // empty history list shows the no-video toast instead.
                if (videoRecords != null && videoRecords.getConfHistories() != null && videoRecords.getConfHistories().size() > 0) {
                    // 开启录像列表
                    List<ConfHistories.ConfHistoryItem> confRecords = videoRecords.getConfHistories().get(0).getConfRecords();
                    VideoListAdapter videoListInfoAdapter = new VideoListAdapter(MediationDetatilActivity.this, confRecords);
                    videoDialog = new ListChoiceDialog(MediationDetatilActivity.this, videoListInfoAdapter, new ListChoiceDialog.ChoiceListener() {
                        @Override
                        public void onItemSelected(ConfHistories.ConfHistoryItem confRecord) {
                            // A null selection, or one with an empty record URI, shows the
                            // missing-recording toast and opens nothing.
                            if (confRecord != null && !TextUtils.isEmpty(confRecord.getRecordUri())) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                String url = confRecord.getRecordUri();
                                if (!TextUtils.isEmpty(url)) {
                                    try {
                                        Logger.info(new Object[]{"RecordUri:" + url});
                                        Uri uri = Uri.parse(url);
                                        intent.setDataAndType(uri, "video/*");
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        ViewUtils.showToast("播放视频失败");
                                    }
                                } else {
                                    ViewUtils.showToast("视频录像不存在");
                                }
                            } else {
                                ViewUtils.showToast("视频录像不存在");
                            }
                        }
                    });
                    // Sizes the dialog to the full screen width and 60% of the screen height. For
                    // example, a 1080×1920 display gives a 1080×1152 dialog. If the dialog has no
                    // window, it is not shown at all.
                    WindowManager m = getWindowManager();
                    Window window = videoDialog.getWindow();
                    if (window != null) {
                        Display d = m.getDefaultDisplay();
                        WindowManager.LayoutParams p = window.getAttributes();
                        Point point = new Point();
                        d.getSize(point);
                        p.height = (int) (point.y * 0.6);
                        p.width = point.x;
                        window.setAttributes(p);
                        videoDialog.show();
                    }

                } else {
                    ViewUtils.showToast("暂无视频");
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The load chain starts only after both listeners are set. The detail views stay empty
        // until it ends.
        ThreadUtils.post(new MediationDetatilActivity$3(this));

    }

    /**
     * Set by the conference-history callback on success, and read by the video button when tapped.
     */
    ConfHistories videoRecords;

    /**
     * Fills the views from historyRecord and must run on the main thread. It returns early,
     * changing nothing, when the record or its person list is null.
     */
    void showPersonDetail() {
        if (historyRecord == null || historyRecord.getMediationPersons() == null) {
            return;
        }


        // The time is formatted only when it is non-empty, so an empty time leaves tvTime
        // unchanged.
        if (!TextUtils.isEmpty(historyRecord.getTime())) {
            tvTime.setText(RecordUtils.formatTimestamp(historyRecord.getTime()));
        }

        /** 显示客户的照片 **/
        if (historyRecord != null && historyRecord.getPersonId() != null) {
            // 根据IdText，查找联系人
            Contact contact = Contact.findByIdText(historyRecord.getPersonId());
            // When no contact matches the id text, one is found or created from the id parsed as a
            // long. A non-numeric id makes Long.valueOf throw NumberFormatException.
            if (contact == null) {
                contact = Contact.findOrCreate(Long.valueOf(historyRecord.getPersonId()), Contact.TYPE_PERSON, false);
            }
            // 显示头像
            contact.showAvatar(false, historyRecordIcon);
        }
        // 显示调解人的基本信息
        if (historyRecord != null && historyRecord.getLawInfo() != null) {
            tvPersonName.setText(historyRecord.getLawInfo().getName());
            tvPhone.setText(RecordUtils.stripCountryCode(historyRecord.getLawInfo().getPhone()));
            tvPersonPosition.setText(historyRecord.getLawInfo().getPosition());
            tvPersonAddress.setText(historyRecord.getLawInfo().getAddress());
            // For example, a completed count of 12 is shown as "已完成：12宗调解".
            tvMediationConpletedNum.setText("已完成：" + historyRecord.getLawInfo().getCompletedCount() + "宗调解");
        }

        // 显示调解结文书的内容
        tvMediationEndingContent.setText(historyRecord.getRemark());

        // 显示调解人员
        personAdapter = new DetailListAdapter2(this, historyRecord.getMediationPersons());
        // Setting a fresh adapter replaces any list shown by an earlier call.
        listViewMediationPerson.setAdapter(personAdapter);
    }

}
