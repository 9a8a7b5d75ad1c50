/*
 * Builds the warning shown when a conference has run past twelve hours, but only for the activity
 * currently on top; for any other context it builds nothing and returns null. The conference is
 * looked up by id in the settings store. If this user is its chairman, a two-button dialog lets
 * them end or continue it. Otherwise a single-button alert tells them to wait for the chairman's
 * decision.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.dormetra.PhoneCallApplication;
import com.telvilix.mhsdk.conf.Conference;

public final class OvertimeDialogs
{
    public static Dialog createOvertimeDialog(Context context, final String conferenceId)
    {
        Dialog dialog = null;
        // The cast assumes the caller passes an Activity; any other Context throws
        // ClassCastException here, before the top-activity check.
        Activity activity = (Activity)context;
        if (activity == PhoneCallApplication.getTopActivity())
        {
            final Conference conference
                    = ServiceHolder.getInstance().getSettingsStore().findConference(conferenceId);

            // A null lookup result, such as an unknown conference id, also falls to the waiting
            // alert, so the two-button dialog only ever holds a real conference.
            if (conference != null && conference.isSelfChairman())
            {
                // Both button listeners capture the conference object found above, so a later
                // click acts on that object rather than on a fresh lookup by id.
                dialog = DialogUtils.showTwoButtonDialogFocused(
                        context, "注意",
                        "您已开会超过12小时，请注意健康工作，立即结束会议？",
                        "结束会议", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ServiceHolder.getInstance().getSettingsStore().endConference(conference);
                            }
                        }, "继续会议",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ServiceHolder.getInstance().getSettingsStore().destroyConference(conference);
                            }
                        },
                        DialogInterface.BUTTON_NEGATIVE);
            }
            else
            {
                dialog = DialogUtils.showAlertDialog(context, "注意",
                        "您已开会超过12小时，请注意健康工作，等待主席确认会议是否继续...",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        });
            }
        }

        return dialog;
    }
}
