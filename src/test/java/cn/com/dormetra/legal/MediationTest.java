package cn.com.dormetra.legal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.ui.activity.MediationDetatilActivity;
import stubserver.LegalModule;
import stubserver.StubServer;
import stubserver.Users;
import unnamed.AppContext;

/**
 * Mediation (justice edition): a mediation the user is party to opens from the Mine tab's history
 * with its mediator, parties and closing document, and its recording plays in a video player.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

    @Test
    public void mediationDetailShowsPartiesAndPlaysItsRecording() {
        // as the justice edition's build starts (service_type "sifa"): Home tab with the legal tiles, history
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_JUSTICE);
        StubServer server = StubServer.start();
        AppDriver app = new AppDriver();
        app.launch();
        Users.User me = Logins.stored(app, server, "13800000841", "张三");
        Users.User mediator = Logins.account(server, "13800000842", "赵调解员");
        LegalModule legal = server.module(LegalModule.class);
        legal.addLawyer(mediator.id, "赵调解员", "008613800000842", "人民调解员", "城关调解委员会");
        String op = legal.addMediation(me.id, mediator.id, "双方自愿达成调解协议",
                new LegalModule.MediationPerson("张三", "男", "汉族", "35"),
                new LegalModule.MediationPerson("李四", "女", "汉族", "33"));
        legal.addRecordings(op, "http://127.0.0.1:18080/records/md1.mp4");
        app.launch();

        app.click(R.id.rb_mine);
        app.click(R.id.history);
        ListView history = app.view(R.id.xlv_history_record_list);
        app.await(() -> history.getCount() == 1, 20000);
        history.performItemClick(null, 0, 0);
        app.settleShort();
        assertTrue(app.top() instanceof MediationDetatilActivity);
        // the parties' list is filled last
        app.await(() -> app.texts().contains("李四"), 20000);
        assertTrue(app.texts().contains("赵调解员"));
        assertTrue(app.texts().contains("已完成：1宗调解"));
        assertTrue(app.texts().contains("双方自愿达成调解协议"));

        app.click(R.id.iv_start_video);
        Dialog videos = ShadowDialog.getLatestDialog();
        ListView list = videos.findViewById(R.id.video_list_view);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent play = Shadows.shadowOf(app.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://127.0.0.1:18080/records/md1.mp4", play.getDataString());
        assertEquals("video/*", play.getType());
    }
}
