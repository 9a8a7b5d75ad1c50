/*
 * Loads the user's legal-aid applications and shows one of three fragments (reviewing, approved or
 * not-audited) for whichever application has the larger numeric id. initViews runs two server
 * queries in order. The second follows the first unless the first fails with a code other than
 * 404. Each query stores its first record in latestApplication or historyApplication, and one
 * selection rule then picks between them. showFragmentFor records the pick and switches fragments
 * by its status. The approved fragment can call back into onInitialCall to phone the approving
 * lawyer, and the resulting Conference is kept so its listener can be moved to a newer call and
 * removed on destroy.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.LawApplicationAuditedCompleteFragment;
import cn.com.dormetra.ui.fragment.LawApplicationNotAuditedFragment;
import cn.com.dormetra.ui.fragment.LawApplicationReviewingFragment;

import com.alibaba.mobileim.R;
import com.telvilix.mhsdk.conf.Conference;

import unnamed.CallLauncher;
import unnamed.DialogUtils;
import unnamed.LawQueries;
import unnamed.LawaidList;
import unnamed.Logger;
import unnamed.PropertyKey;
import unnamed.RecordUtils;
import unnamed.Registrar;
import unnamed.ConferenceListener;
import unnamed.KeyedReceiver;
import unnamed.RequestCallbacks;
import com.google.gson.JsonObject;
import unnamed.ThreadMode2;
import unnamed.ViewUtils;

public class LawHelpApplicationActivity extends BaseActivity implements LawApplicationAuditedCompleteFragment.InitialCallListener {

    LawApplicationNotAuditedFragment notAuditedFragment;
    private LawApplicationReviewingFragment reviewingFragment;
    private LawApplicationAuditedCompleteFragment auditedCompleteFragment;
    /**
     * The fragment now on screen, hidden before each switch; it stays null until the first switch.
     */
    BaseFragment currentFragment;
    /**
     * First record from queryLawAidPage, left null when that query fails or returns no records.
     */
    LawaidList.LawaidInfo latestApplication;
    /**
     * First record from queryLawAidPageByApplicant, left null when that query fails or returns no
     * records.
     */
    LawaidList.LawaidInfo historyApplication;
    /**
     * Set by showFragmentFor and read by onInitialCall for the lawyer's user id and the aid id.
     */
    LawaidList.LawaidInfo currentApplication;

    /**
     * 保存当前通话引用
     */
    private Conference conferenceCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events of a call that outlives this activity no longer open
        // SessionActivity from it.
        if (conferenceCall != null) {
            conferenceCall.unregister(conferenceListener);
        }
    }

    @Override
    public int getLayoutId() {
        return 2130903106;
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this);
        getActionBar().setTitle("法律援助");
        // On success or on a 404 this leads into the applicant query. Any other failure only shows
        // a network-error toast, and no fragment is switched.
        LawQueries.queryLawAidPage("", new RequestCallbacks.ResultCallback() {
            @Override
            public void onSuccess(JsonObject resp) {
                super.onSuccess(resp);
                LawaidList histories = RecordUtils.getLawHelpHistoryRecord(resp);
                // A missing or empty list leaves latestApplication unchanged.
                if (histories != null && histories.getLawaidInfos() != null && histories.getLawaidInfos().size() > 0) {
                    latestApplication = histories.getLawaidInfos().get(0);
                }
                // Runs only after the first query has answered, so latestApplication is final when
                // the selection below reads it.
                LawQueries.queryLawAidPageByApplicant("", new RequestCallbacks.ResultCallback() {
                    @Override
                    public void onSuccess(JsonObject resp) {
                        super.onSuccess(resp);
                        LawaidList histories = RecordUtils.getLawHelpHistoryRecord(resp);
                        if (histories != null && histories.getLawaidInfos() != null && histories.getLawaidInfos().size() > 0) {
                            historyApplication = histories.getLawaidInfos().get(0);
                        }
                        // Shows the only application present. When both exist, it shows the one
                        // whose id is larger once every "la" is removed: "la1002" beats "la998"
                        // because 1002 > 998, and equal numbers favor latestApplication. If either
                        // id is empty nothing is switched. An id that is not numeric after the
                        // removal makes Long.valueOf throw NumberFormatException. With neither
                        // present the not-audited fragment is shown.
                        if (historyApplication != null && latestApplication == null) {
                            showFragmentFor(historyApplication);
                        } else if (historyApplication == null && latestApplication != null) {
                            showFragmentFor(latestApplication);
                        } else if (historyApplication != null && latestApplication != null) {
                            String historyID = historyApplication.getLawaidId();
                            String latestID = latestApplication.getLawaidId();
                            if (!TextUtils.isEmpty(historyID) && !TextUtils.isEmpty(latestID)) {
                                long historyComparable = Long.valueOf(historyID.replace("la", ""));
                                long latestComparable = Long.valueOf(latestID.replace("la", ""));
                                if (historyComparable > latestComparable) {
                                    showFragmentFor(historyApplication);
                                } else {
                                    showFragmentFor(latestApplication);
                                }
                            }
                        } else {
                            hideFragment(currentFragment);
                            addFragment(R.id.container, notAuditedFragment, false, "lawApplicationNotAuditedFragment");
                            showFragment(notAuditedFragment);
                            currentFragment = notAuditedFragment;
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, JsonObject r) {
                        super.onFailure(errorCode, r);
                        // Same selection as in onSuccess, run on what the first query left, so a
                        // failed applicant query can still show latestApplication.
                        if (historyApplication != null && latestApplication == null) {
                            showFragmentFor(historyApplication);
                        } else if (historyApplication == null && latestApplication != null) {
                            showFragmentFor(latestApplication);
                        } else if (historyApplication != null && latestApplication != null) {
                            String historyID = historyApplication.getLawaidId();
                            String latestID = latestApplication.getLawaidId();
                            if (!TextUtils.isEmpty(historyID) && !TextUtils.isEmpty(latestID)) {
                                long historyComparable = Long.valueOf(historyID.replace("la", ""));
                                long latestComparable = Long.valueOf(latestID.replace("la", ""));
                                if (historyComparable > latestComparable) {
                                    showFragmentFor(historyApplication);
                                } else {
                                    showFragmentFor(latestApplication);
                                }
                            }
                        } else {
                            hideFragment(currentFragment);
                            addFragment(R.id.container, notAuditedFragment, false, "lawApplicationNotAuditedFragment");
                            showFragment(notAuditedFragment);
                            currentFragment = notAuditedFragment;
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, JsonObject r) {
                super.onFailure(errorCode, r);
                // On 404 the applicant query still runs with latestApplication unset on this path,
                // so historyApplication or the not-audited fragment decides the screen.
                if (errorCode == 404) {
                    LawQueries.queryLawAidPageByApplicant("", new RequestCallbacks.ResultCallback() {
                        @Override
                        public void onSuccess(JsonObject resp) {
                            super.onSuccess(resp);
                            LawaidList histories = RecordUtils.getLawHelpHistoryRecord(resp);
                            if (histories != null && histories.getLawaidInfos() != null && histories.getLawaidInfos().size() > 0) {
                                historyApplication = histories.getLawaidInfos().get(0);
                            }

                            // Same selection rule as in the outer success path.
                            if (historyApplication != null && latestApplication == null) {
                                showFragmentFor(historyApplication);
                            } else if (historyApplication == null && latestApplication != null) {
                                showFragmentFor(latestApplication);
                            } else if (historyApplication != null && latestApplication != null) {
                                String historyID = historyApplication.getLawaidId();
                                String latestID = latestApplication.getLawaidId();
                                if (!TextUtils.isEmpty(historyID) && !TextUtils.isEmpty(latestID)) {
                                    long historyComparable = Long.valueOf(historyID.replace("la", ""));
                                    long latestComparable = Long.valueOf(latestID.replace("la", ""));

                                    if (historyComparable > latestComparable) {
                                        showFragmentFor(historyApplication);
                                    } else {
                                        showFragmentFor(latestApplication);
                                    }
                                }
                            } else {
                                hideFragment(currentFragment);
                                addFragment(R.id.container, notAuditedFragment, false, "lawApplicationNotAuditedFragment");
                                showFragment(notAuditedFragment);
                                currentFragment = notAuditedFragment;
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, JsonObject r) {
                            super.onFailure(errorCode, r);
                            // Both queries failed, so neither field was set on this path, and the
                            // not-audited fragment is shown unless the fields kept earlier values.
                            if (historyApplication != null && latestApplication == null) {
                                showFragmentFor(historyApplication);
                            } else if (historyApplication == null && latestApplication != null) {
                                showFragmentFor(latestApplication);
                            } else if (historyApplication != null && latestApplication != null) {
                                String historyID = historyApplication.getLawaidId();
                                String latestID = latestApplication.getLawaidId();
                                if (!TextUtils.isEmpty(historyID) && !TextUtils.isEmpty(latestID)) {
                                    long historyComparable = Long.valueOf(historyID.replace("la", ""));
                                    long latestComparable = Long.valueOf(latestID.replace("la", ""));
                                    if (historyComparable > latestComparable) {
                                        showFragmentFor(historyApplication);
                                    } else {
                                        showFragmentFor(latestApplication);
                                    }
                                }
                            } else {
                                hideFragment(currentFragment);
                                addFragment(R.id.container, notAuditedFragment, false, "lawApplicationNotAuditedFragment");
                                showFragment(notAuditedFragment);
                                currentFragment = notAuditedFragment;
                            }
                        }
                    });
                } else {
                    ViewUtils.showToast("网络异常，请稍后重试");
                }
            }
        });
        // The callbacks above switch to these fragments, so these must exist before any callback
        // runs.
        notAuditedFragment = new LawApplicationNotAuditedFragment();
        reviewingFragment = new LawApplicationReviewingFragment();
        auditedCompleteFragment = new LawApplicationAuditedCompleteFragment();
    }

    /**
     * lawaidStatus：0审核中，1审核通过
     */
    private final String statusReviewing = "0";
    private final String statusAuditedComplete = "1";
    private final String statusNotAudited = "2";
    private final String statusUnknown = "3";

    /**
     * Hides the current fragment, then adds and shows the one matching info's status and records
     * it as current. Only "0" and "1" are recognized. Any other status, including null, falls to
     * the not-audited fragment, because equals is called on the constant.
     */
    private void showFragmentFor(LawaidList.LawaidInfo info) {
        currentApplication = info;
        String lawAidStatus = info.getLawaidStatus();
        if (statusReviewing.equals(lawAidStatus)) {
            hideFragment(currentFragment);
            addFragment(R.id.container, reviewingFragment, false, "LawApplicationReviewingFragment");
            showFragment(reviewingFragment);
            currentFragment = reviewingFragment;
        } else if (statusAuditedComplete.equals(lawAidStatus)) {
            hideFragment(currentFragment);
            // Registers this activity so the approved fragment can trigger onInitialCall.
            auditedCompleteFragment.setListener(this);
            addFragment(R.id.container, auditedCompleteFragment, false, "lawApplicationAuditedCompleteFragment");
            showFragment(auditedCompleteFragment);
            currentFragment = auditedCompleteFragment;
        } else {
            hideFragment(currentFragment);
            addFragment(R.id.container, notAuditedFragment, false, "lawApplicationNotAuditedFragment");
            showFragment(notAuditedFragment);
            currentFragment = notAuditedFragment;
        }
    }

    /**
     * Acts only on a connected event, opening SessionActivity with the conference title as its id;
     * every other event is just logged.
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

                Intent i = new Intent(LawHelpApplicationActivity.this, SessionActivity.class);
                i.putExtra("conferenceId", c.getTitle());
                startActivity(i);
            }
        }

        @Override
        public void onRemoved(Registrar r, Object params) {
        }
    };

    @Override
    public void onInitialCall() {
        // Needs a chosen application with approval info, since the lawyer's user id comes from it;
        // otherwise nothing happens.
        if (currentApplication != null && currentApplication.getApprovalInfo() != null) {
            Contact c = Contact.findByIdText(currentApplication.getApprovalInfo().getUserId());
            // Falls back to creating the contact from the user id parsed as a long, which throws
            // NumberFormatException if the id is not numeric.
            if (c == null) {
                c = Contact.findOrCreate(Long.valueOf(currentApplication.getApprovalInfo().getUserId()),
                        Contact.TYPE_PERSON, false);
            }
            final Contact finalC = c;
            c.pin();
            DialogUtils.showTwoButtonDialog(this, null, "是否回拨至律师处", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Unregisters from the previous call before the field is replaced, so only the
                    // newest call can open a session window.
                    if (conferenceCall != null) {
                        conferenceCall.unregister(conferenceListener);
                    }
                    conferenceCall = CallLauncher.startCallWithParams(LawHelpApplicationActivity.this, finalC, currentApplication.getLawaidId(), "lawaid", progressHandler);


                    // When startCallWithParams returns null, nothing is registered and the field
                    // stays null until the next attempt.
                    if (conferenceCall != null) {
                        conferenceCall.register(conferenceListener, ThreadMode2.MAIN, 100);
                    }
                }
            });
        }
    }
}
