package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the emoji picker: 20 emojis and a delete cell at the end, 7 to a row.
 */
public final class EmojiGrid extends GridView {
    static final int PAGE_SIZE = 20;
    static final int COLUMNS = 7;

    public interface OnEmojiItemClickListener {
        void onEmojiClick(String emoji);

        void onDeleteClick();
    }

    private final EmojiAdapter adapter;
    private OnEmojiItemClickListener listener;

    public EmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(COLUMNS);
        adapter = new EmojiAdapter(context);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                if (position == adapter.getCount() - 1) {
                    listener.onDeleteClick();
                } else {
                    EmojiItem item = (EmojiItem) adapter.getItem(position);
                    if (item != null) {
                        listener.onEmojiClick(item.getCode());
                    }
                }
            }
        });
    }

    /** Shows the emojis of the given page; a width above 0 sets the column width to a seventh. */
    public void setPage(int page, int width) {
        List<EmojiItem> all = EmojiManager.getEmojis();
        int from = Math.min(page * PAGE_SIZE, all.size());
        int to = Math.min(from + PAGE_SIZE, all.size());
        adapter.items = new ArrayList<EmojiItem>(all.subList(from, to));
        if (width > 0) {
            setColumnWidth(width / COLUMNS);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }
}
