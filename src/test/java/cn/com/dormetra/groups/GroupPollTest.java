package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.account.SessionEndTest;
import cn.com.dormetra.phonecall.CallDetail;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupPollActivity;
import cn.com.dormetra.ui.activity.GroupPollEditActivity;
import cn.com.dormetra.ui.activity.LoginActivity;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupPollTest {

    @Test
    public void aPollIsMadeWithItsIntervalLayoutTerminalAndMembersThenEdited() throws Exception {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000360", "张三");
        Users.User li = Logins.account(server, "13800000361", "李四");
        Users.User wang = Logins.account(server, "13800000362", "王五");
        GroupsModule groups = server.module(GroupsModule.class);
        String id = groups.create(me.id, "轮播群", false, me.id, li.id, wang.id);
        groups.save(me.id, id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000360", "张三");
        app.launch();
        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        Ui.clickText(app, "轮播群");
        Ui.menu(app, R.id.action_group_detail);
        app.await(() -> Group.findGroupById(id).getMemberCount() == 3, 10000);
        app.click(R.id.row_poll);
        assertTrue(app.top() instanceof GroupPollActivity);

        Ui.clickText(app, "＋ 新建轮播分组");
        assertTrue(app.top() instanceof GroupPollEditActivity);
        app.type(R.id.et_group_poll_name, "早会轮播");
        app.click(R.id.rl_group_poll_time);
        Ui.dialogClickText(app, "30S");
        app.click(R.id.rl_group_poll_type);
        Ui.dialogClickText(app, "四分屏");
        app.click(R.id.rl_group_poll_terminal);
        Ui.clickText(app, "李四");
        app.click(R.id.rl_group_poll_num);
        Ui.clickText(app, "李四");
        Ui.clickText(app, "王五");
        Ui.menu(app, R.id.ok);
        // picking again starts from the members already picked
        app.click(R.id.rl_group_poll_num);
        Ui.menu(app, R.id.ok);
        assertTrue(app.texts().contains("选择成员2"));
        Ui.clickText(app, "完成");
        app.await(() -> app.top() instanceof GroupPollActivity, 5000);
        app.await(() -> Ui.shows(app, "早会轮播"), 5000);

        List<CallDetail> polls = Group.findGroupById(id).getPolls();
        assertEquals(1, polls.size());
        CallDetail poll = polls.get(0);
        assertEquals("30S", poll.getNumber());
        assertEquals(30, poll.getDuration());
        assertEquals(4, poll.getDirection());
        assertEquals(li.id, poll.getDate());
        assertEquals("选择成员2", poll.getCountryIso());
        assertTrue(poll.getLookupKey().contains(String.valueOf(wang.id)));

        Ui.clickText(app, "早会轮播");
        assertTrue(app.top() instanceof GroupPollEditActivity);
        assertTrue(app.texts().contains("四分屏") || app.texts().contains("4分屏"));
        app.click(R.id.rl_group_poll_time);
        Ui.dialogClickText(app, "三分钟");
        Ui.clickText(app, "完成");
        app.await(() -> app.top() instanceof GroupPollActivity, 5000);
        polls = Group.findGroupById(id).getPolls();
        assertEquals(1, polls.size());
        assertEquals("三分钟", polls.get(0).getNumber());
        assertEquals(180, polls.get(0).getDuration());

        // logged in elsewhere while editing: back from the login and edit screens closes the list
        Ui.clickText(app, "早会轮播");
        app.await(() -> server.push().isOnline(me.id), 20000);
        SessionEndTest.loginElsewhere(me.account);
        app.await(() -> app.top() instanceof LoginActivity, 30000);
        app.top().onBackPressed();
        app.await(() -> app.top() instanceof GroupPollEditActivity, 5000);
        app.top().onBackPressed();
        app.await(() -> !(app.top() instanceof GroupPollEditActivity || app.top() instanceof GroupPollActivity), 5000);
    }
}
