/*
 * Shows a title-less dialog listing conference history entries from an adapter the caller
 * supplies. Tapping a row hands the whole entry to the listener and closes the dialog. The
 * constructor only stores the adapter and listener, and onCreate binds them to the list.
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

import unnamed.ConfHistories;
import unnamed.VideoListAdapter;

public final class ListChoiceDialog extends Dialog {
    private Context context;
    private VideoListAdapter adapter;
    private ChoiceListener listener;

    public ListChoiceDialog(Context context, VideoListAdapter listAdapter, ChoiceListener listener) {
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
        @SuppressLint("InflateParams") View layout = inflater.inflate(R.layout.fragment_video_list_dialog, null);
        // Must follow the no-title request, because window features cannot be requested once
        // content has been added.
        setContentView(layout);
        // This numeric id must name a ListView inside the inflated layout, since findViewById
        // returns null when nothing matches.
        final ListView listView = layout.findViewById(2131559335);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
                // Every item the adapter returns must be a ConfHistoryItem for this cast to
                // succeed. The listener runs before the dialog is dismissed.
                listener.onItemSelected(((ConfHistories.ConfHistoryItem) listView.getItemAtPosition(position)));
                dismiss();
            }
        });
    }

    /**
     * Called once per tap with the selected history entry, before the dialog closes.
     */
    public interface ChoiceListener {
        void onItemSelected(ConfHistories.ConfHistoryItem contactId);
    }
}
