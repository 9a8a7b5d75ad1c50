package cn.com.dormetra.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import com.telvilix.mhsdk.conf.ConferenceManager2;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.NotarizationAdvisoryDetailActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.GroupsModule;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;
import unnamed.ServiceHolder;

/**
 * Notarization advice (justice edition): the Home tab's tile opens the "公证咨询" group's chat, which
 * records a counselling with the notary on duty and calls them; the history then shows that
 * counselling's detail, whose recall button calls the notary again.
 */
@RunWith(RobolectricTestRunner.class)
public class NotaryAdvisoryTest {

    @Test
    public void notaryCallIsRecordedAndItsDetailCallsTheNotaryBack() {
        ShadowChoreographer.setPaused(true);
        // as the justice edition's build starts (service_type "sifa"): Home tab with the legal tiles, history
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.account(server, "13800000881", "张三");
        Users.User notary = Logins.account(server, "13800000882", "周公证员");
        server.module(GroupsModule.class).createSystem("公证咨询", "notary-open", Arrays.asList(me.id, notary.id),
                Collections.singletonList(notary.id));
        LegalModule legal = server.module(LegalModule.class);
        legal.addLawyer(notary.id, "周公证员", "008613800000882", "公证员", "城关公证处");
        Logins.stored(app, server, "13800000881", "张三");
        app.launch();
        ConferenceManager2 calls = ServiceHolder.getInstance().getSettingsStore();

        app.click(R.id.home_tab_item_notary);
        assertTrue(app.top() instanceof SessionActivity);
        app.await(() -> calls.getCurrentConference() != null, 30000);
        assertTrue(server.module(ConfModule.class).memberUids(calls.getCurrentConference().getTitle()).contains(notary.id));
        assertEquals(Collections.singletonList(notary.id), legal.consulted("notary", me.id));
        app.top().finish();
        app.settleShort();
        calls.leaveConference(calls.getCurrentConference());
        app.settleShort();

        app.click(R.id.rb_mine);
        app.click(R.id.history);
        ListView history = app.view(R.id.xlv_history_record_list);
        app.await(() -> history.getCount() == 1, 20000);
        history.performItemClick(null, 0, 0);
        app.settleShort();
        assertTrue(app.top() instanceof NotarizationAdvisoryDetailActivity);
        app.await(() -> app.texts().contains("已服务：1人"), 20000);
        assertTrue(app.texts().contains("周公证员"));
        assertTrue(app.texts().contains("城关公证处"));

        app.click(R.id.rl_advisory_recall);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof SessionActivity, 30000);
        assertTrue(server.module(ConfModule.class).memberUids(calls.getCurrentConference().getTitle()).contains(notary.id));
    }
}
