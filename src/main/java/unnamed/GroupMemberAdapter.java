package unnamed;

import android.content.Context;
import android.view.View;

import cn.com.dormetra.phonecall.Contact;

import java.util.List;

/**
 * Directory members with a check box: the listener (the picking screen) says which contacts are
 * selected and which may be toggled. Without a listener nothing is checked.
 */
public final class GroupMemberAdapter extends GroupContactAdapter {

    public interface Listener {
        boolean isSelected(Contact contact);

        boolean canBeSelected(Contact contact);
    }

    private final Listener listener;

    public GroupMemberAdapter(Context context, List<MemberInfo> items, Listener listener) {
        super(context, items);
        this.listener = listener;
    }

    @Override
    protected void bindRow(ViewHolder holder, Contact contact) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(contact != null && listener != null && listener.isSelected(contact));
        holder.checkBox.setEnabled(contact == null || listener == null || listener.canBeSelected(contact));
    }
}
