/*
 * Shows a title-less dialog listing contacts from an adapter the caller supplies. Tapping a row
 * reports that contact's id to the listener and then closes the dialog. The constructor only
 * stores the adapter and listener, and onCreate wires them to the list.
 */
package cn.com.dormetra.ui.layout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dormetra.phonecall.Contact;

import unnamed.ContactArrayAdapter;

public final class CallItemDialog extends Dialog {
    private Context context;
    private ContactArrayAdapter adapter;
    private ItemSelectListener listener;

    public CallItemDialog(Context context, ContactArrayAdapter listAdapter, ItemSelectListener listener) {
        super(context);
        this.context = context;
        adapter = listAdapter;
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle save_instance) {
        super.onCreate(save_instance);
        // 无标题
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means the root view's own layout params are not applied,
        // and the lint suppression covers that warning.
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.cloud_call_item_dialog, null);
        // Must come after the no-title request, because window features can no longer be requested
        // once content is set.
        setContentView(layout);
        final ListView listView = layout.findViewById(R.id.lvChoices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Every item the adapter returns must be a Contact, or this cast fails. The
                // listener runs before dismiss, while the dialog is still showing.
                listener.onItemSelected(((Contact) listView.getItemAtPosition(position)).getContactId());
                dismiss();
            }
        });
    }

    /**
     * Called once per tap with the id of the chosen contact.
     */
    public interface ItemSelectListener {
        void onItemSelected(long contactId);
    }
}
