/*
 * Shows the details of one legal consultation, identified by the opNumber intent extra, and lets
 * the user ask for a call back to the lawyer. setupViews posts a job that queries the detail
 * record and parses it into record, then posts a LoadConfHistoryTask, which fetches the conference
 * history, fills the bound views from record and sets contact. The recall row acts only once that
 * task has set contact. Confirming the dialog starts a call and registers conferenceListener on
 * the returned Conference, which opens SessionActivity when the conference reports it has
 * connected; onDestroy unregisters that listener.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.Contact;

import com.telvilix.mhsdk.conf.Conference;

import unnamed.CallLauncher;
import unnamed.ConferenceListener;
import unnamed.ConfHistories;
import unnamed.CounselingRecords;
import unnamed.DialogUtils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.Defaults;
import unnamed.KeyedReceiver;
import unnamed.LawQueries;
import unnamed.Logger;
import unnamed.PropertyKey;
import unnamed.Registrar;
import unnamed.RequestCallbacks;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;

/**
 * 法律咨询详情
 */
public class AdvisoryDetatilActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind in setupViews through AdvisoryDetatilActivity_ViewBinding; the
     * fields are package-private so LoadConfHistoryTask can write to these views directly.
     */
    @BindView(R.id.record_icon)
    ImageView recordIcon;
    @BindView(R.id.rl_advisory_recall)
    RelativeLayout rlAdvisoryRecall;
    @BindView(R.id.person_name)
    TextView personName;
    @BindView(R.id.person_position)
    TextView personPosition;
    @BindView(R.id.person_address)
    TextView personAddress;
    @BindView(R.id.advisory_conpleted_num)
    TextView advisoryConpletedNum;
    @BindView(R.id.person_phone)
    TextView personPhone;
    @BindView(R.id.person_time)
    TextView personTime;
    @BindView(R.id.ask_person_name)
    TextView askPersonName;
    @BindView(R.id.ask_person_sex)
    TextView askPersonSex;
    @BindView(R.id.ask_person_address)
    TextView askPersonAddress;
    @BindView(R.id.ask_ending_content)
    TextView askEndingContent;
    /**
     * Stays null until the detail query succeeds with a body that is not JsonNull;
     * LoadConfHistoryTask reads it on the main thread to fill the views.
     */
    CounselingRecords.CounselingRecord record;

    /**
     * Key for both the detail query and the conference-history query; null if the launching intent
     * carries no opNumber extra.
     */
    String opNumber;


    /**
     * Lawyer contact to call back; only LoadConfHistoryTask sets it, so the recall click does
     * nothing until that task has run.
     */
    Contact contact;

    /**
     * Result of the last successful history query; in the code here it is only counted in a log
     * line.
     */
    ConfHistories confHistory;


    @Override
    public final int getLayoutId() {
        return R.layout.activity_advisory_detatil;
    }

    @Override
    public final void setupViews() {
        ButterKnife.bind(this);
        opNumber = getIntent().getStringExtra("opNumber");
        getActionBar().setTitle("法律咨询");
        rlAdvisoryRecall.setOnClickListener(recallListener);

        // Two-stage load: LoadConfHistoryTask is posted only from the detail query's onSuccess,
        // after record is assigned, because that task fills the views from record; a failed detail
        // query never reaches the second stage.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                LawQueries.queryDetail(opNumber, new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        super.onSuccess(data);
                        record = getAdvisoryHistoryRecordBean(data);
                        ThreadUtils.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ThreadUtils.post(new LoadConfHistoryTask(AdvisoryDetatilActivity.this));
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * 解析咨询记录，错误结果返回null
     */
    private CounselingRecords.CounselingRecord getAdvisoryHistoryRecordBean(JsonObject data) {
        Logger.info("getAdvisoryHistoryRecordBean");
        // A JsonNull body yields null instead of a Gson parse, so every reader of record must
        // allow for null.
        return !((Object) data instanceof JsonNull) ? Defaults.gson.fromJson(data, CounselingRecords.CounselingRecord.class) : null;
    }



    /**
     * Conference of the current recall call, kept so the listener can be unregistered before a new
     * call starts or in onDestroy.
     */
    private Conference conference;
    /**
     * 发起回拨申请
     */
    View.OnClickListener recallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // No dialog is shown without a contact.
            if(contact != null){
                DialogUtils.showTwoButtonDialog(AdvisoryDetatilActivity.this, null, "是否回拨至律师处", null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Detaches the listener from the previous call's conference, so only the
                        // newest call can open SessionActivity.
                        if (conference != null) {
                            conference.unregister(conferenceListener);
                        }
                        // startCall may return null; then no listener is registered and conference
                        // is left null.
                        conference = CallLauncher.startCall(AdvisoryDetatilActivity.this, contact, true, progressHandler);
                        if (conference != null) {
                            conference.register(conferenceListener, ThreadMode2.MAIN, 100L);
                        }
                    }
                });
            }
        }
    };


    /**
     * 监听会议状态，连接成功后进入会话界面
     */
    ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
        // Additions and removals are ignored; only property changes drive navigation.
        @Override
        public void onAdded(Registrar processor, Object event) {
        }

        @Override
        public void onPropertyChanged(Registrar processor, PropertyKey key) {
            // The cast holds because recallListener registers this listener only on Conference
            // objects.
            Conference conf = (Conference) processor;
            Logger.info(key, conf.isStarted());
            // Only the connected event opens the session, passing the conference title under the
            // conferenceId extra; each such event starts a new SessionActivity.
            if (key == Conference.ConferenceEvent.CONFERENCE_CONNECTED) {
                Intent intent = new Intent(AdvisoryDetatilActivity.this, SessionActivity.class);
                intent.putExtra("conferenceId", conf.getTitle());
                startActivity(intent);
            }
        }

        @Override
        public void onRemoved(Registrar processor, Object data) {
        }
    };

    /**
     * Adds nothing: BaseActivity.onCreate sets the layout from getLayoutId and calls setupViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so a later connect event no longer starts SessionActivity from
        // this finished screen.
        if (conference != null) {
            conference.unregister(conferenceListener);
        }
    }

}
