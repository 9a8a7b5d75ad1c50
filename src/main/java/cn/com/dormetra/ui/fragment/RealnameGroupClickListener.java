/*
 * Click handler for one real-name team row; it keeps that row's holder and, on each click, asks
 * the fragment to open the group the holder holds at that moment.
 */
package cn.com.dormetra.ui.fragment;

import android.view.View;

import cn.com.dormetra.phonecall.Group;

import unnamed.BaseContactAdapter;

final class RealnameGroupClickListener implements View.OnClickListener {
    final ContactListFragment fragment;
    final BaseContactAdapter.ContactViewHolder<Group> holder;

    RealnameGroupClickListener(ContactListFragment f, BaseContactAdapter.ContactViewHolder<Group> h) {
        fragment = f;
        holder = h;
    }

    @Override
    public final void onClick(View v) {
        fragment.openRealnameGroup(holder.item);
    }
}
