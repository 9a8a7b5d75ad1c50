/*
 * Task that posts a group notice about a contact having entered or joined the group. The joined
 * wording names either a real-name team or a meeting group.
 */
package unnamed;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

final class GroupMessageHandler$2 implements Runnable {
        final Contact contact;
        final boolean entered;
        final Group group;

        GroupMessageHandler$2(Contact arg1, boolean arg2, Group arg3) {
            super();
            this.contact = arg1;
            this.entered = arg2;
            this.group = arg3;
        }

        @Override
        public final void run() {
            // Entering is announced only for self, while joining is announced for anyone. For
            // example, another member with entered true produces no message, while entered false
            // gives name + 已加入会议群 in a group that is not real-name.
            if(this.contact.isSelf() || !this.entered) {
                String dn = this.contact.getDisplayName();
                if(this.group.isRealName()) {
                    ChatMessage.createGroupText(this.group, new StringBuilder().append(dn).append(this.entered?"已进入":"已加入实名团队").toString());
                }
                else {
                    ChatMessage.createGroupText(this.group, new StringBuilder().append(dn).append(this.entered?"已进入":"已加入会议群").toString());
                }
            }
        }
    }
