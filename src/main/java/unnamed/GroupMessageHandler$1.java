/*
 * Success callback for a request that removes a contact from a group. It saves the contact with
 * the REPLACE conflict policy, then posts a group notice that the contact has left. The notice
 * says real-name team (实名团队) or meeting group (会议群), depending on the group.
 */
package unnamed;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;
import cn.com.dormetra.phonecall.PhoneCallDatabase;

final class GroupMessageHandler$1 extends RequestCallbacks.EmptyCallback {
    final Contact contact;
    final Group group;

    GroupMessageHandler$1(Contact arg1, Group arg2) {
      super();
      this.contact = arg1;
      this.group = arg2;
    }

    @Override
    protected final void onSuccessSimple() {
        PhoneCallDatabase.getInstance().saveContact(this.contact, PhoneCallDatabase.ConflictPolicy.REPLACE);
            String dn = this.contact.getDisplayName();
            if(this.group.isRealName()) {
                ChatMessage.createGroupText(this.group, new StringBuilder().append(dn).append("已退出实名团队").toString());
            }
            else {
                ChatMessage.createGroupText(this.group, new StringBuilder().append(dn).append("已退出会议群").toString());
            }
        }

    @Override
    protected final void onFailureCode(int arg1) {
    }
}
