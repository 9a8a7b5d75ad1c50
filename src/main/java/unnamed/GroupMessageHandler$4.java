/*
 * Result callback that, after its request succeeds, posts a notice naming the group's new name. It
 * posts only when the name differs from oldName and the operator is not self, so self's own
 * renames add no message.
 */
package unnamed;

import cn.com.dormetra.phonecall.ChatMessage;
import cn.com.dormetra.phonecall.Contact;
import cn.com.dormetra.phonecall.Group;

final class GroupMessageHandler$4 extends RequestCallbacks.ResultCallback {
        final String oldName;
        final Group group;
        final String operatorId;

        GroupMessageHandler$4(String arg1, Group arg2, String arg3) {
            super();
            this.oldName = arg1;
            this.group = arg2;
            this.operatorId = arg3;
        }

        @Override
        public final void onSuccess(com.google.gson.JsonObject result) {
            if((!CommonUtils.isEqual((Object) this.oldName, (Object) this.group.getName()))
		        && (!Contact.self.getContactIdString().equals(this.operatorId))) {
                ChatMessage.createGroupText(this.group, new StringBuilder().append("群名已修改为").append(this.group.getName()).toString());
            }
        }
    }
