package cn.com.dormetra.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ListView;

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
import cn.com.dormetra.ui.activity.AdvisoryDetatilActivity;
import cn.com.dormetra.ui.activity.LawDetatilActivity;
import cn.com.dormetra.ui.activity.LawHelpDetailActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.ContactsModule;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;
import unnamed.ListEntry;
import unnamed.ServiceHolder;

/**
 * History (justice edition): the Mine tab's history lists every kind of legal-service record; the
 * law-publicity, legal-advice and legal-aid rows open their details, and the recall buttons call
 * the lawyer back.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private AppDriver app;
    private StubServer server;

    @Test
    public void historyListsEveryServiceAndItsDetailsCallTheLawyerBack() {
        ShadowChoreographer.setPaused(true);
        // as the justice edition's build starts (service_type "sifa"): Home tab with the legal tiles, history
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        server = StubServer.start();
        app = new AppDriver();
        app.launch();
        Users.User me = Logins.account(server, "13800000851", "张三");
        Users.User adviser = Logins.account(server, "13800000852", "钱律师");
        Users.User aidLawyer = Logins.account(server, "13800000853", "孙律师");
        Users.User notary = Logins.account(server, "13800000854", "周公证员");
        Users.User mediator = Logins.account(server, "13800000855", "吴调解员");
        server.module(ContactsModule.class).befriend(me, adviser);
        server.module(ContactsModule.class).befriend(me, aidLawyer);
        LegalModule legal = server.module(LegalModule.class);
        legal.addLawyer(adviser.id, "钱律师", "008613800000852", "律师", "正义律师事务所");
        legal.addLawyer(aidLawyer.id, "孙律师", "008613800000853", "援助律师", "法律援助中心");
        legal.addLawyer(notary.id, "周公证员", "008613800000854", "公证员", "城关公证处");
        legal.addLawyer(mediator.id, "吴调解员", "008613800000855", "人民调解员", "城关调解委员会");
        legal.addLaw("publicitylaw", "民法典进社区", "婚姻家庭编要点讲解", "郑老师", "普法讲座", "讲座已结束");
        legal.addLawCounseling(me.id, adviser.id, "劳动合同纠纷咨询");
        legal.addLawAid(adviser.id, new LegalModule.Party("钱律师", "男", "正义律师事务所"), me.id,
                new LegalModule.Party("张三", "男", "城关镇"), "2", aidLawyer.id, "城关司法所", "援助已结案");
        legal.addNotaryCounseling(me.id, notary.id, "房产继承公证咨询");
        legal.addMediation(me.id, mediator.id, "邻里纠纷已调解");
        Logins.stored(app, server, "13800000851", "张三");
        app.launch();

        app.click(R.id.rb_mine);
        app.click(R.id.history);
        ListView history = app.view(R.id.xlv_history_record_list);
        app.await(() -> history.getCount() == 5, 20000);
        for (int type = 0; type <= 4; type++) {
            assertTrue("row type " + type, row(history, type) >= 0);
        }

        open(history, 1, LawDetatilActivity.class);
        app.await(() -> app.texts().contains("婚姻家庭编要点讲解"), 20000);
        assertTrue(app.texts().contains("郑老师"));
        back();

        open(history, 3, LawHelpDetailActivity.class);
        app.await(() -> app.texts().contains("孙律师"), 20000);
        assertTrue(app.texts().contains("援助已结案"));
        recall(R.id.rl_law_help_recall, aidLawyer);
        back();

        open(history, 2, AdvisoryDetatilActivity.class);
        app.await(() -> app.texts().contains("已服务：1人"), 20000);
        assertTrue(app.texts().contains("劳动合同纠纷咨询"));
        recall(R.id.rl_advisory_recall, adviser);
    }

    private static int row(ListView list, int type) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((ListEntry) list.getItemAtPosition(i)).getType() == type) {
                return i;
            }
        }
        return -1;
    }

    private void open(ListView history, int type, Class<? extends Activity> detail) {
        int position = row(history, type);
        history.performItemClick(null, position, position);
        app.settleShort();
        assertEquals(detail, app.top().getClass());
    }

    /** Confirms the recall dialog; the call reaches the lawyer and the call screen opens. Leaves it and hangs up. */
    private void recall(int button, Users.User lawyer) {
        app.click(button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.await(() -> app.top() instanceof SessionActivity, 30000);
        ConferenceManager2 calls = ServiceHolder.getInstance().getSettingsStore();
        assertTrue(server.module(ConfModule.class).memberUids(calls.getCurrentConference().getTitle()).contains(lawyer.id));
        back();
        calls.leaveConference(calls.getCurrentConference());
        app.settleShort();
    }

    private void back() {
        app.top().finish();
        app.settleShort();
    }
}
