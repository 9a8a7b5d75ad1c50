/*
 * Shows one notarization advisory record and lets the user call the counselor back. initViews
 * binds the views, reads opNumber from the intent and posts AdvisoryLoader; AdvisoryApplier then
 * writes the query result into this activity's fields and views, including personContact. The
 * recall row asks for confirmation and then starts a call to personContact. It registers a
 * listener on the new conference that opens SessionActivity once the call connects, and onDestroy
 * unregisters that listener.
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
import unnamed.CounselingHistory;
import unnamed.DialogUtils;
import unnamed.KeyedReceiver;
import unnamed.Logger;
import unnamed.PropertyKey;
import unnamed.Registrar;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;

/**
 * 公证咨询详情
 */
public class NotarizationAdvisoryDetailActivity extends BaseActivity {
    /**
     * Set by AdvisoryApplier; recall does nothing while it is null, for example before the record
     * loads or when the record has no law info.
     */
    Contact personContact;
    @BindView(R.id.record_icon)
    ImageView recordIcon;
    @BindView(R.id.person_name)
    TextView personName;
    @BindView(R.id.person_position)
    TextView personPosition;
    @BindView(R.id.person_address)
    TextView personAddress;
    @BindView(R.id.person_completed_num)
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
    @BindView(R.id.rl_advisory_recall)
    RelativeLayout rlAdvisoryRecall;

    /**
     * Set by AdvisoryApplier once the query returns, possibly to null.
     */
    CounselingHistory.CounselingRecordEntry advisoryHistory;
    View.OnClickListener recallClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (personContact != null) {
                DialogUtils.showTwoButtonDialog(
                        NotarizationAdvisoryDetailActivity.this,
                        null,
                        "是否回拨至律师处",
                        null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The listener moves from any earlier conference to the new one,
                                // so only the latest call's events are handled.
                                if (conference != null) {
                                    conference.unregister(conferenceListener);
                                }
                                // If startCall returns null, conference becomes null and no
                                // listener stays registered.
                                conference = CallLauncher.startCall(
                                        NotarizationAdvisoryDetailActivity.this,
                                        personContact, true, progressHandler);
                                if (conference != null) {
                                    conference.register(conferenceListener,
                                            ThreadMode2.MAIN, 100);
                                }
                            }
                        });
            }
        }
    };
    /**
     * The record number from the intent's opNumber extra; it must be set before AdvisoryLoader is
     * posted, because the loader reads it for the query.
     */
    String opNumber;
    ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
        @Override
        public void onAdded(Registrar registrar,
                            Object tag) {

        }

        @Override
        public void onPropertyChanged(Registrar registrar,
                                      PropertyKey key) {
            Conference conference = (Conference) registrar;
            Logger.info(key, conference.isStarted());
            // Only the connected event opens SessionActivity, which receives the conference title
            // as conferenceId.
            if (key == Conference.ConferenceEvent.CONFERENCE_CONNECTED) {
                Intent intent = new Intent(NotarizationAdvisoryDetailActivity.this, SessionActivity.class);
                intent.putExtra("conferenceId", conference.getTitle());
                startActivity(intent);
            }
        }

        @Override
        public void onRemoved(Registrar registrar,
                              Object tag) {

        }
    };
    private Conference conference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (conference != null) {
            conference.unregister(conferenceListener);
        }
        super.onDestroy();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_advisory_detail;
    }

    @Override
    public final void initViews() {
        // Binding must come first so the views exist before AdvisoryApplier writes into them.
        ButterKnife.bind(this);
        opNumber = getIntent().getStringExtra("opNumber");
        getActionBar().setTitle("公证咨询");
        rlAdvisoryRecall.setOnClickListener(recallClickListener);
        // The query runs off the calling code, and its result returns to the main thread through
        // AdvisoryCallback.
        ThreadUtils.post(new AdvisoryLoader(this));
    }
}
