/*
 * Shows the detail of one legal-aid case, named by the "opNumber" intent extra, and lets the user
 * call the approving lawyer back. onCreate starts a chain of two queries: first the case detail,
 * then its conference history. Only once both succeed does it switch to the main thread and fill
 * the lawyer, applicant and agent views. The lawyer's Contact is resolved during that rendering,
 * and the recall row does nothing until it is set. A started call's Conference is kept so its
 * listener can be moved to a later call and removed on destroy.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.Contact;

import com.alibaba.mobileim.R;
import com.telvilix.mhsdk.conf.Conference;

import unnamed.CallLauncher;
import unnamed.ConferenceListener;
import unnamed.ConfHistories;
import unnamed.Defaults;
import unnamed.DialogUtils;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import unnamed.KeyedReceiver;
import unnamed.LawQueries;
import unnamed.LawaidList;
import unnamed.Logger;
import unnamed.PropertyKey;
import unnamed.RecordUtils;
import unnamed.Registrar;
import unnamed.RequestCallbacks;
import unnamed.ThreadMode2;
import unnamed.ThreadUtils;

public class LawHelpDetailActivity extends BaseActivity {

    @BindView(R.id.tv_person_name)
    TextView tvPersonName;
    @BindView(R.id.tv_person_address)
    TextView tvPersonAddress;
    @BindView(R.id.tv_person_position)
    TextView tvPersonPosition;
    @BindView(R.id.history_record_icon)
    ImageView historyRecordIcon;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.tv_applicant_person_name)
    TextView tvApplicantPersonName;
    @BindView(R.id.tv_applicant_person_address)
    TextView tvApplicantPersonAddress;
    @BindView(R.id.tv_applicant_sex)
    TextView tvApplicantSex;

    @BindView(R.id.tv_agent_person_name)
    TextView tvAgentPersonName;
    @BindView(R.id.tv_agent_person_address)
    TextView tvAgentPersonAddress;
    @BindView(R.id.tv_agent_sex)
    TextView tvAgentSex;

    @BindView(R.id.tv_law_help_completed_num)
    TextView tvLawHelpConpletedNum;
    @BindView(R.id.tv_law_help_ending_content)
    TextView tvLawHelpEndingContent;
    @BindView(R.id.rl_law_help_recall)
    RelativeLayout rlLawHelpRecall;

    /**
     * Intent中传递的opNumber
     */
    String opNumber;
    /**
     * Parsed case detail; null when the detail response is JSON null.
     */
    LawaidList.LawaidInfo lawHelpDetail;
    /**
     * Conference history of the case; only its size is used, and only for logging.
     */
    ConfHistories conferenceInfo;

    /**
     * The approving lawyer, set while rendering; callClickListener does nothing while it is null.
     */
    Contact contact;

    /**
     * 保存当前通话引用
     */
    private Conference conferenceCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Keys both queries below; a missing extra yields null, which is passed on as is.
        opNumber = getIntent().getStringExtra("opNumber");
        rlLawHelpRecall.setOnClickListener(callClickListener);
        // Only onSuccess is overridden at each step, so no view is filled here after a failed
        // detail or history query. Rendering also waits for the history answer even though that
        // answer is only logged.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                LawQueries.queryNotaryDetail(opNumber, new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(JsonObject resp) {
                        super.onSuccess(resp);
                        Logger.info("getLawHelpHistoryLawAidInfos");
                        // The cast to Object is needed because Java rejects instanceof between the
                        // unrelated types JsonObject and JsonNull. A JSON null leaves
                        // lawHelpDetail null, and the case fields are not rendered.
                        lawHelpDetail = (Object) resp instanceof JsonNull ? null : Defaults.gson.fromJson(resp, LawaidList.LawaidInfo.class);
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                LawQueries.queryConfHistories(opNumber, new RequestCallbacks.ResultCallback() {
                                    @Override
                                    public void onSuccess(JsonObject resp) {
                                        super.onSuccess(resp);
                                        conferenceInfo = RecordUtils.getConfHistoryInfo(resp);
                                        // Views may only be touched on the main thread, so the
                                        // results are handed over here.
                                        ThreadUtils.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Works on local copies of both results for the rest
                                                // of this rendering.
                                                LawaidList.LawaidInfo lawaidInfo = lawHelpDetail;
                                                ConfHistories confHistories = conferenceInfo;
                                                lawHelpDetail = lawaidInfo;
                                                if (lawaidInfo != null) {
                                                    // The time, avatar, lawyer fields and the recall
                                                    // contact all depend on approval info; without it
                                                    // only applicant and agent data can appear.
                                                    if (lawaidInfo.getApprovalInfo() != null) {
                                                        if (!TextUtils.isEmpty(lawaidInfo.getBeginTime())) {
                                                            tvTime.setText(RecordUtils.formatTimestamp(lawaidInfo.getBeginTime()));
                                                        }
                                                        contact = Contact.findByIdText(lawaidInfo.getApprovalInfo().getUserId());
                                                        if (contact == null) {
                                                            // Unknown contacts are created from the user id
                                                            // parsed as a long, which throws
                                                            // NumberFormatException for a non-numeric id.
                                                            contact = Contact.findOrCreate(Long.valueOf(lawaidInfo.getApprovalInfo().getUserId()),
                                                                    Contact.TYPE_PERSON, false);
                                                        }
                                                        contact.showAvatar(false, historyRecordIcon);
                                                        tvLawHelpEndingContent.setText(lawaidInfo.getApprovalInfo().getEndingContent());
                                                        tvPersonName.setText(lawaidInfo.getApprovalInfo().getPersonName());
                                                        tvPhone.setText(RecordUtils.stripCountryCode(lawaidInfo.getApprovalInfo().getPhoneNumber()));
                                                        tvPersonPosition.setText("律师");
                                                        tvPersonAddress.setText(lawaidInfo.getApprovalInfo().getAddress());
                                                    }
                                                    if (lawaidInfo.getApplicantInfo() != null) {
                                                        tvApplicantPersonName.setText(lawaidInfo.getApplicantInfo().getName());
                                                        tvApplicantSex.setText(lawaidInfo.getApplicantInfo().getSex());
                                                        tvApplicantPersonAddress.setText(lawaidInfo.getApplicantInfo().getAddress());
                                                    }
                                                    if (lawaidInfo.getAgentInfo() != null) {
                                                        tvAgentPersonName.setText(lawaidInfo.getAgentInfo().getName());
                                                        tvAgentSex.setText(lawaidInfo.getAgentInfo().getSex());
                                                        tvAgentPersonAddress.setText(lawaidInfo.getAgentInfo().getAddress());
                                                    }
                                                }

                                                if (confHistories != null && confHistories.getConfHistories() != null) {
                                                    Logger.info("会议信息不为空" + confHistories.getConfHistories().size());
                                                }
                                            }
                                        });


                                    }
                                });

                            }
                        });


                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so a call still running no longer opens
        // SessionActivity from this activity.
        if (conferenceCall != null) {
            conferenceCall.unregister(conferenceListener);
        }
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return 2130903107;
    }

    View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignored until rendering has resolved the lawyer's contact.
            if (contact != null) {
                DialogUtils.showTwoButtonDialog(LawHelpDetailActivity.this, null, "是否回拨至律师处",
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Moves the listener off any earlier call, so only the newest call
                                // can open a session window.
                                if (conferenceCall != null) {
                                    conferenceCall.unregister(conferenceListener);
                                }
                                conferenceCall = CallLauncher.startCall(LawHelpDetailActivity.this, contact, true, progressHandler);


                                // Registered only when startCall returned a call; otherwise the
                                // field stays null.
                                if (conferenceCall != null) {
                                    conferenceCall.register(conferenceListener, ThreadMode2.MAIN, 100);
                                }
                            }
                        });
            }
        }
    };


    /**
     * Acts only on a connected event, opening SessionActivity with the conference title as its id;
     * all other events are just logged.
     */
    ConferenceListener conferenceListener = new KeyedReceiver<Conference>() {
        @Override
        public void onAdded(Registrar r, Object params) {
        }

        @Override
        public void onPropertyChanged(Registrar r, PropertyKey what) {
            Conference c = (Conference) r;
            Logger.info(what, c.isStarted());
            if (what == Conference.ConferenceEvent.CONFERENCE_CONNECTED) {
                // 拨打成功，进入对话窗口

                Intent i = new Intent(LawHelpDetailActivity.this, SessionActivity.class);
                i.putExtra("conferenceId", c.getTitle());
                startActivity(i);
            }
        }

        @Override
        public void onRemoved(Registrar r, Object params) {
        }
    };
}
