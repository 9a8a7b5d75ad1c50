package unnamed;

import android.content.Context;

/**
 * The operation menu of a member's video view on the conference screen.
 */
public final class ContextMenuDialog extends MenuDialog {

    public interface ItemListener extends MenuItemListener {
    }

    public ContextMenuDialog(Context context, int styleRes) {
        super(context, styleRes, menuOf(context, styleRes));
    }
}
