package cn.com.dormetra.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.LawAdvisoryApplicationActivity;
import cn.com.dormetra.ui.activity.LawAdvisoryLawFirmActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ConfModule;
import stubserver.GroupsModule;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;
import unnamed.ServiceHolder;

/**
 * Legal advice (justice edition): from the Home tab's tile the law-firm list leads to a firm's
 * lawyers and the phone's dialer, and the advice call opens the "法律咨询" group's chat, which
 * records a counselling with the lawyer on duty and calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class LawAdvisoryTest {

    @Test
    public void firmLawyerIsDialledAndTheAdviceCallReachesTheLawyerOnDuty() {
        ShadowChoreographer.setPaused(true);
        // as the justice edition's build starts (service_type "sifa"): Home tab with the legal tiles, history
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.account(server, "13800000871", "张三");
        Users.User lawyer = Logins.account(server, "13800000872", "钱律师");
        server.module(GroupsModule.class).createSystem("法律咨询", "law-open", Arrays.asList(me.id, lawyer.id),
                Collections.singletonList(lawyer.id));
        LegalModule legal = server.module(LegalModule.class);
        legal.addLawyer(lawyer.id, "钱律师", "008613800000872", "律师", "正义律师事务所");
        String firm = legal.addLawFirm("正义律师事务所", "郑主任", "0871-6123456", "城关路1号", "2001-05-01");
        legal.addFirmLawyer(firm, "钱律师", "男", "13800000872", "劳动争议");
        legal.addFirmLawyer(firm, "孙律师", "女", "", "婚姻家庭");
        Logins.stored(app, server, "13800000871", "张三");
        app.launch();

        app.click(R.id.home_tab_item_lawadvisory);
        assertTrue(app.top() instanceof LawAdvisoryApplicationActivity);
        app.click(R.id.iv_lawyer_list);
        ListView firms = app.view(R.id.lv_lawfirm_list);
        app.await(() -> firms.getCount() == 1, 20000);
        firms.performItemClick(null, 0, 0);
        app.settleShort();
        assertTrue(app.top() instanceof LawAdvisoryLawFirmActivity);
        assertTrue(app.texts().contains("郑主任"));
        ListView lawyers = app.view(R.id.lv_lawyer_list);
        app.await(() -> lawyers.getCount() == 2, 20000);
        lawyers.performItemClick(null, 0, 0);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.call_popup_allowing).performClick();
        Intent dial = Shadows.shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000872", dial.getDataString());
        // a lawyer without a number gets a toast, and the window is not left dimmed
        lawyers.performItemClick(null, 1, 1);
        assertEquals(1f, app.top().getWindow().getAttributes().alpha, 0f);
        app.top().finish();
        app.settleShort();
        app.top().finish();
        app.settleShort();

        app.click(R.id.iv_call_advisory);
        assertTrue(app.top() instanceof SessionActivity);
        app.await(() -> ServiceHolder.getInstance().getSettingsStore().getCurrentConference() != null, 30000);
        String confId = ServiceHolder.getInstance().getSettingsStore().getCurrentConference().getTitle();
        assertTrue(server.module(ConfModule.class).memberUids(confId).contains(lawyer.id));
        assertEquals(Collections.singletonList(lawyer.id), legal.consulted("law", me.id));
    }
}
