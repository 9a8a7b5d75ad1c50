package cn.com.dormetra.legal;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LawHelpActivity;
import cn.com.dormetra.ui.activity.LawHelpApplicationActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;
import unnamed.ServiceHolder;

/**
 * Legal aid (justice edition): the Home tab's tile shows the user's approved application, its guide
 * opens, and the call button calls the approving lawyer back.
 */
@RunWith(RobolectricTestRunner.class)
public class LawAidTest {

    @Test
    public void approvedApplicationCallsTheLawyerBack() {
        // the call screen's blinking status would otherwise spin the clock in one frame loop
        ShadowChoreographer.setPaused(true);
        // as the justice edition's build starts (service_type "sifa"): Home tab with the legal tiles, history
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.stored(app, server, "13800000801", "张三");
        Users.User lawyer = Logins.account(server, "13800000802", "王律师");
        LegalModule legal = server.module(LegalModule.class);
        legal.addLawyer(lawyer.id, "王律师", "008613800000802", "律师", "明理律师事务所");
        legal.addLawAid(me.id, new LegalModule.Party("张三", "男", "城关镇"), me.id,
                new LegalModule.Party("张三", "男", "城关镇"), "1", lawyer.id, "城关司法所", "准予援助");
        app.launch();

        app.click(R.id.home_tab_item_lawhelp);
        app.await(() -> app.top() instanceof LawHelpApplicationActivity
                && app.top().findViewById(R.id.icon_initial_call) != null, 20000);
        app.click(R.id.icon_book);
        assertTrue(app.top() instanceof LawHelpActivity);
        assertTrue(app.texts().contains("1/31"));
        app.top().finish();
        app.settleShort();

        app.click(R.id.icon_initial_call);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof SessionActivity, 30000);
        String confId = ServiceHolder.getInstance().getSettingsStore().getCurrentConference().getTitle();
        assertTrue(server.module(ConfModule.class).memberUids(confId).contains(lawyer.id));
    }
}
