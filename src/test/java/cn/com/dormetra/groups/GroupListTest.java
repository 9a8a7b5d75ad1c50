package cn.com.dormetra.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.com.dormetra.AppDriver;
import cn.com.dormetra.Logins;
import cn.com.dormetra.R;
import cn.com.dormetra.phonecall.ChatSession;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.ui.activity.GroupCreatingActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.SessionActivity;
import stubserver.ContactsModule;
import stubserver.GroupsModule;
import stubserver.StubServer;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @Test
    public void theGroupListShowsSavedGroupsOpensThemAndPicksMembersFromAGroup() {
        StubServer server = StubServer.start();
        Users.User me = Logins.account(server, "13800000400", "张三");
        Users.User li = Logins.account(server, "13800000401", "李四");
        Users.User wang = Logins.account(server, "13800000402", "王五");
        Users.User zhao = Logins.account(server, "13800000403", "赵六");
        server.module(ContactsModule.class).befriend(me, wang);
        GroupsModule groups = server.module(GroupsModule.class);
        String saved = groups.create(me.id, "甲群", false, me.id, li.id);
        groups.save(me.id, saved);
        String other = groups.create(zhao.id, "乙群", false, zhao.id, me.id, wang.id);
        AppDriver app = new AppDriver();
        app.launch();
        Logins.stored(app, server, "13800000400", "张三");
        app.launch();
        app.await(() -> Group.findGroupById(other) != null, 20000);

        app.click(R.id.rb_join);
        app.click(R.id.ll_group);
        assertTrue(app.top() instanceof GroupListActivity);
        assertTrue(app.texts().contains("甲群"));
        assertFalse(app.texts().contains("乙群"));
        Ui.clickText(app, "甲群");
        assertTrue(app.top() instanceof SessionActivity);
        assertEquals(ChatSession.findByGroup(Group.findGroupById(saved), false).getId(), app.top().getIntent().getIntExtra("id", -1));
        app.top().finish();
        app.settleShort();

        Ui.clickText(app, "创建新的群聊");
        assertTrue(app.top() instanceof GroupCreatingActivity);
        Ui.clickText(app, "团队消息");
        Ui.clickText(app, "乙群");
        Ui.clickText(app, "王五");
        app.click(R.id.btn_confirm_select);
        app.await(() -> app.top() instanceof SessionActivity && groups.groupsOf(wang.id).size() == 2, 20000);
        List<String> wangs = groups.groupsOf(wang.id);
        String created = wangs.get(0).equals(other) ? wangs.get(1) : wangs.get(0);
        assertEquals(new HashSet<>(Arrays.asList(me.id, wang.id)), new HashSet<>(groups.members(created)));
    }
}
