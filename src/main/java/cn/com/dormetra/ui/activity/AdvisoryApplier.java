/*
 * Writes a fetched counseling record into NotarizationAdvisoryDetailActivity on the main thread,
 * where AdvisoryCallback posts it. It stores the entry on the activity and fills the asker fields
 * from the local user profile and the record's remark. When the record carries law info, it fills
 * the counselor fields and resolves a Contact for the avatar and phone number.
 */
package cn.com.dormetra.ui.activity;

import android.text.TextUtils;

import cn.com.dormetra.phonecall.Contact;

import unnamed.CounselingHistory;
import unnamed.RecordUtils;

final class AdvisoryApplier implements Runnable {
    final AdvisoryCallback parent;
    final CounselingHistory.CounselingRecordEntry history;

    AdvisoryApplier(AdvisoryCallback advisoryCallback, CounselingHistory.CounselingRecordEntry entry) {
        this.parent = advisoryCallback;
        this.history = entry;
    }

    @Override
    public void run() {
        NotarizationAdvisoryDetailActivity activity = parent.loader.activity;
        // The entry is stored even when it is null; in that case every view update below is
        // skipped.
        activity.advisoryHistory = this.history;
        if (this.history != null) {
            if (!TextUtils.isEmpty(this.history.getTime())) {
                activity.personTime.setText(RecordUtils.formatTimestamp(this.history.getTime()));
            }
            activity.askPersonName.setText(Contact.self.getDisplayName());
            // Gender code 1 shows 男 (male), 0 shows 女 (female), and any other value shows 未知性别
            // (unknown).
            activity.askPersonSex.setText(Contact.self.getGender() == 1 ? "男" : Contact.self.getGender() == 0 ? "女" : "未知性别");
            activity.askPersonAddress.setText(Contact.self.getPhoneticName());
            activity.askEndingContent.setText(this.history.getRemark());
            // Without law info the asker fields stay filled, but the counselor fields and
            // personContact keep their earlier values.
            if (this.history == null || this.history.getLawInfo() == null) {
                return;
            }
            activity.personName.setText(this.history.getLawInfo().getName());
            activity.personPosition.setText(this.history.getLawInfo().getPosition());
            activity.personAddress.setText(this.history.getLawInfo().getAddress());
            activity.advisoryConpletedNum.setText("已服务：" + this.history.getLawInfo().getServedCount() + "人");
            // A contact cached under the id text is preferred; only if none is found is the id
            // taken as a long and a person contact found or created.
            activity.personContact = Contact.findByIdText(this.history.getLawInfo().getId());
            if (activity.personContact == null) {
                activity.personContact = Contact.findOrCreate(Long.valueOf(this.history.getLawInfo().getId()).longValue(), Contact.TYPE_PERSON, false);
            }
            activity.personContact.showAvatar(false, activity.recordIcon);
            if (!TextUtils.isEmpty(activity.personContact.getPhoneNumber())) {
                // The phone is shown with its country code stripped and is left unchanged when the
                // contact has no number.
                activity.personPhone.setText(RecordUtils.stripCountryCode(activity.personContact.getPhoneNumber()));
            }
        }
    }
}
