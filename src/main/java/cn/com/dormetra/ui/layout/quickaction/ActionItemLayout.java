package cn.com.dormetra.ui.layout.quickaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * ActionItemLayout
 * Android Quick Action
 *
 */
public class ActionItemLayout extends RelativeLayout {
    private Context context = null;
    private LayoutInflater inflater = null;
    private View itemView = null;
    private View labelView = null;
    private int orientation = 1;
    private int itemHeight = 0;
    private int background = 0;
    private ActionListener actionListener = null;

    /**
     * Constructor with target context.
     *
     * @param context
     */
    public ActionItemLayout(Context context) {
        // The inflater comes from this context's LAYOUT_INFLATER_SERVICE, so the context must be
        // able to supply it.
        super(context);
        this.context = context;
        this.itemView = null;
        this.orientation = 1;

        // Load the default inflater.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Set the action item click register listener.
     *
     * @param listener
     */
    public void setActionItemListener(ActionListener listener) {
        // A later call replaces the earlier listener, and null is accepted.
        this.actionListener = listener;
    }

    /**
     * Set the height of a action item.
     *
     * @param height
     */
    public void setItemHeight(int height) {
        // Stored as given, with no range check, so 0 (the default) or negative values pass through
        // unchanged.
        this.itemHeight = height;
    }

    /**
     * Set the background resource of a action item.
     *
     * @param bgId
     */
    public void setBackgroud(int bgId) {
        // Takes a resource id and stores it unchanged. It stays 0 until this is called.
        this.background = bgId;
    }
}
