package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupJoinByNumberTest {

    @Test
    public void theTenDigitGroupNumberJoinsTheGroupAndAgainReopensIt() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000310", "张三");
        Users.User li = Logins.account(server, "13800000311", "李四");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(li.id, "周例会", false, li.id);
        String number = groups.enableShare(id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000310", "张三");
        app.launch();

        app.click(R.id.rb_join);
        app.click(R.id.ll_join_group);
        Ui.dialogType("6199999999");
        Ui.dialogOk(app);
        app.settleShort();
        assertTrue(ShadowToast.showedToast("无效的会议群号"));
        assertTrue(app.top() instanceof MainActivity);
        assertFalse(groups.members(id).contains(me.id));

        app.click(R.id.ll_join_group);
        Ui.dialogType(number);
        Ui.dialogOk(app);
        app.await(() -> app.top() instanceof SessionActivity, 20000);
        assertTrue(groups.members(id).contains(me.id));
        Group group = Group.findGroupById(id);
        assertTrue(group.containsSelf());
        assertEquals("周例会", group.getName());
        int session = ChatSession.findByGroup(group, false).getId();
        assertEquals(session, app.top().getIntent().getIntExtra("id", -1));

        app.top().finish();
        app.settle();
        app.click(R.id.ll_join_group);
        Ui.dialogType(number);
        Ui.dialogOk(app);
        app.await(() -> app.top() instanceof SessionActivity, 20000);
        assertTrue(ShadowToast.showedToast("返回会议群成功"));
        assertEquals(session, app.top().getIntent().getIntExtra("id", -1));
    }
}
