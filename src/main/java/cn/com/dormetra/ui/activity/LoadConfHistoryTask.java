/*
 * Loads the conference history for an AdvisoryDetatilActivity's consultation and then fills that
 * activity's views. The activity posts it as a Runnable once record is set; it queries by the
 * activity's opNumber, and on success it stores the parsed result in the activity's confHistory.
 * Both callbacks then go through ThreadUtils.runOnMainThread to write the lawyer's details from
 * record and the current user's details from Contact.self, resolve the contact used by the recall
 * button and show its avatar; the history itself is only logged. All of this works on the
 * activity's package-private fields directly.
 */
package cn.com.dormetra.ui.activity;

import android.text.TextUtils;

import cn.com.dormetra.phonecall.Contact;

import com.google.gson.JsonObject;
import unnamed.LawQueries;
import unnamed.Logger;
import unnamed.RecordUtils;
import unnamed.RequestCallbacks;
import unnamed.ThreadUtils;

final class LoadConfHistoryTask implements Runnable {
    final AdvisoryDetatilActivity activity;

    LoadConfHistoryTask(AdvisoryDetatilActivity activity){
        this.activity = activity;
    }
    @Override
    public void run() {
        // opNumber is the same key the activity used for its detail query.
        LawQueries.queryConfHistories(activity.opNumber, new RequestCallbacks.ResultCallback() {
            @Override
            public void onFailure(int code, JsonObject response) {
                super.onFailure(code, response);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                        更新界面
                         */
                        if(activity.record != null && activity.record.getLawInfo() != null){
                            activity.personName.setText(activity.record.getLawInfo().getName());
                            activity.personPosition.setText(activity.record.getLawInfo().getPosition());
                            activity.personAddress.setText(activity.record.getLawInfo().getAddress());
                            // Example: a served count of 12 shows 已服务：12人.
                            activity.advisoryConpletedNum.setText("已服务："+ activity.record.getLawInfo().getServedCount()+"人");

                            // A null or empty time leaves personTime unchanged.
                            if (!TextUtils.isEmpty(activity.record.getTime())) {
                                activity.personTime.setText(RecordUtils.formatTimestamp(activity.record.getTime()));
                            }

                            activity.askPersonName.setText(Contact.self.getDisplayName());
                            // Gender 1 shows 男, 0 shows 女, and any other value shows 未知性别.
                            activity.askPersonSex.setText(Contact.self.getGender() == 1 ? "男" : Contact.self.getGender() == 0 ? "女" : "未知性别");
                            activity.askPersonAddress.setText(Contact.self.getPhoneticName());
                            activity.askEndingContent.setText(activity.record.getRemark());

                            if (activity.record != null && activity.record.getLawInfo() != null) {
                                // Looks up the lawyer by id text first; only when that finds
                                // nothing is a person contact created from the id parsed as a
                                // long, and a non-numeric id makes Long.valueOf throw
                                // NumberFormatException.
                                activity.contact = Contact.findByIdText(activity.record.getLawInfo().getId());
                                if (activity.contact == null) {
                                    activity.contact = Contact.findOrCreate(Long.valueOf(activity.record.getLawInfo().getId()), Contact.TYPE_PERSON,false);
                                }

                                activity.contact.showAvatar(false, activity.recordIcon);
                                // stripCountryCode runs only on a non-empty phone; otherwise
                                // personPhone keeps its current text.
                                if (!TextUtils.isEmpty(activity.record.getLawInfo().getPhone())) {
                                    activity.personPhone.setText(RecordUtils.stripCountryCode(activity.record.getLawInfo().getPhone()));
                                }
                            }
                        }

                        if (activity.confHistory != null && activity.confHistory.getConfHistories() != null) {
                            Logger.info("会议信息不为空"+ activity.confHistory.getConfHistories().size());

                        }
                    }
                });
            }

            @Override
            public void onSuccess(JsonObject data) {
                super.onSuccess(data);
                // Parsed on the callback's thread before the switch, so confHistory is already set
                // when the main-thread update runs.
                activity.confHistory = RecordUtils.getConfHistoryInfo(data);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                        更新界面
                         */
                        if(activity.record != null && activity.record.getLawInfo() != null){
                            // Same view update as the onFailure path.
                            activity.personName.setText(activity.record.getLawInfo().getName());
                            activity.personPosition.setText(activity.record.getLawInfo().getPosition());
                            activity.personAddress.setText(activity.record.getLawInfo().getAddress());
                            activity.advisoryConpletedNum.setText("已服务："+ activity.record.getLawInfo().getServedCount()+"人");

                            if (!TextUtils.isEmpty(activity.record.getTime())) {
                                activity.personTime.setText(RecordUtils.formatTimestamp(activity.record.getTime()));
                            }
                            activity.askPersonName.setText(Contact.self.getDisplayName());
                            activity.askPersonSex.setText(Contact.self.getGender() == 1 ? "男" : Contact.self.getGender() == 0 ? "女" : "未知性别");
                            activity.askPersonAddress.setText(Contact.self.getPhoneticName());
                            activity.askEndingContent.setText(activity.record.getRemark());

                            if (activity.record != null && activity.record.getLawInfo() != null) {
                                activity.contact = Contact.findByIdText(activity.record.getLawInfo().getId());
                                if (activity.contact == null) {
                                    activity.contact = Contact.findOrCreate(Long.valueOf(activity.record.getLawInfo().getId()), Contact.TYPE_PERSON,false);
                                }

                                activity.contact.showAvatar(false, activity.recordIcon);
                                if (!TextUtils.isEmpty(activity.record.getLawInfo().getPhone())) {
                                    activity.personPhone.setText(RecordUtils.stripCountryCode(activity.record.getLawInfo().getPhone()));
                                }
                            }
                        }
                        // The history list is only counted in the log; nothing else here reads it.
                        if (activity.confHistory != null && activity.confHistory.getConfHistories() != null) {
                            Logger.info("会议信息不为空"+ activity.confHistory.getConfHistories().size());

                        }
                    }
                });
            }
        });
    }
}
