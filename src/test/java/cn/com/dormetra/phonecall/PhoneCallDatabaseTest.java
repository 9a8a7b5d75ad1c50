package cn.com.dormetra.phonecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.AppContext;
import unnamed.ContactNameComparator;
import unnamed.LoginKeys;

/**
 * The local store against Robolectric's SQLite: what is written is there after the caches are
 * rebuilt from the file, as on the next login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneCallDatabaseTest {

    @Before
    public void openUserDatabase() {
        AppContext.init(RuntimeEnvironment.getApplication(), AppContext.SERVICE_ENTERPRISE);
        LoginKeys.getInstance().userKey.set("8613800000001");
        PhoneCallDatabase.loadCache();
    }

    @After
    public void closeUserDatabase() {
        PhoneCallDatabase.shutdown();
    }

    @Test
    public void contactAndGroupAreReadBack() {
        Contact friend = Contact.findOrCreate(100000101L, Contact.TYPE_PERSON, false);
        friend.setProfileName("张三");
        friend.setRemarkName("老张");
        friend.setPhoneNumber("13900000001");
        friend.setSourceTag("司法局");
        friend.setRelation(CallStatus.ACCEPTED);
        PhoneCallDatabase.getInstance().updateContact(friend);
        Contact pending = Contact.findOrCreate(100000102L, Contact.TYPE_PERSON, false);

        Group group = new Group("1000000201", "项目组");
        group.setOwnerById(friend.getContactId());
        group.addMember(friend, "张工", "组长", false);
        group.addPendingMember(pending);
        PhoneCallDatabase.getInstance().saveGroup(group);
        PhoneCallDatabase.getInstance().saveGroupMembers(group);

        PhoneCallDatabase.loadCache();

        Contact c = Contact.findById(100000101L);
        assertNotNull(c);
        assertTrue(c != friend);
        assertEquals("张三", c.getProfileName());
        assertEquals("老张", c.getDisplayName());
        assertEquals("13900000001", c.getPhoneNumber());
        assertEquals("司法局", c.getSourceTag());
        assertTrue(c.isAcceptedFriend(false));
        Group g = Group.findGroupById("1000000201");
        assertNotNull(g);
        assertEquals("项目组", g.getName());
        assertEquals(c, g.getOwner());
        assertTrue(g.containsMember(c));
        assertEquals("张工", g.getMemberNickname(c));
        assertTrue(g.isPendingMember(Contact.findById(100000102L)));
    }

    @Test
    public void chatMessageKeepsItsSessionAndStatus() {
        Contact peer = Contact.findOrCreate(100000103L, Contact.TYPE_PERSON, false);
        ChatSession session = ChatSession.findByContact(peer, true);
        ChatMessage.createText(session, 1700000000L, peer, "你好", ChatMessage.STATUS_RECV_UNREAD, 4711L);

        PhoneCallDatabase.loadCache();

        ChatSession reloaded = ChatSession.findByContact(Contact.findById(100000103L), false);
        assertNotNull(reloaded);
        assertEquals(1, reloaded.getUnread());
        ArrayList<ChatMessage> logs = PhoneCallDatabase.loadChatLogs(reloaded, null, 0L);
        assertEquals(1, logs.size());
        ChatMessage m = logs.get(0);
        assertEquals("你好", ((ChatMessage.FileContent) m.getContent()).getText());
        assertEquals(ChatMessage.STATUS_RECV_UNREAD, m.getStatus());
        assertEquals(4711L, m.getExtra(0));
        assertEquals(1700000000000L, m.getTimestamp().getTimeInMillis());

        reloaded.markRead();
        PhoneCallDatabase.loadCache();

        ChatSession again = ChatSession.findByContact(Contact.findById(100000103L), false);
        assertEquals(0, again.getUnread());
        assertFalse(PhoneCallDatabase.loadChatLogs(again, null, 0L).get(0).isUnread());
    }

    @Test
    public void imageStoredByAnOlderVersionLoadsWithItsPlaceholder() throws Exception {
        Contact peer = Contact.findOrCreate(100000104L, Contact.TYPE_PERSON, false);
        ChatSession session = ChatSession.findByContact(peer, true);
        ChatMessage.createImage(session, 1700000000L, peer, "http://h/o.jpg", "http://h/t.jpg", ChatMessage.STATUS_RECV_UNREAD, 4712L);
        PhoneCallDatabase.loadCache();
        // an image row as the first content version wrote it: only the id and the original's URL
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeByte(1);
        oos.writeLong(4712L);
        oos.writeObject("http://h/o.jpg");
        oos.close();
        PhoneCallDatabase.getInstance().getWritableDatabase().execSQL("update TBL_CHAT_LOG set content = ?", new Object[] { bytes.toByteArray() });

        PhoneCallDatabase.loadCache();

        ChatSession reloaded = ChatSession.findByContact(Contact.findById(100000104L), false);
        ChatMessage.ImageContent image = (ChatMessage.ImageContent) PhoneCallDatabase.loadChatLogs(reloaded, null, 0L).get(0).getContent();
        assertEquals("http://h/o.jpg", image.getOriginalUrl());
        // the chat row asks for the thumbnail; none is cached
        assertNotNull(image.getThumbnail(true));
    }

    @Test
    public void contactsSortByPinyinOfTheirShownName() {
        Contact zhang = Contact.findOrCreate(100000111L, Contact.TYPE_PERSON, false);
        zhang.setProfileName("张三");
        Contact li = Contact.findOrCreate(100000112L, Contact.TYPE_PERSON, false);
        li.setProfileName("李四");
        Contact wang = Contact.findOrCreate(100000113L, Contact.TYPE_PERSON, false);
        wang.setProfileName("王五");
        wang.setRemarkName("阿明");

        List<Contact> list = new ArrayList<>(Arrays.asList(zhang, wang, li));
        Collections.sort(list, new ContactNameComparator());

        assertEquals(Arrays.asList(wang, li, zhang), list);
    }
}
