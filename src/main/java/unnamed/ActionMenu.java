package unnamed;

import android.content.Context;

/**
 * A choice dialog whose style names its menu (dialogMenu attribute), e.g. run_poll_selecter_base
 * for the poll intervals and run_video_mode_selecter_base for the video layouts.
 */
public final class ActionMenu extends MenuDialog {

    public interface ItemListener extends MenuItemListener {
    }

    public ActionMenu(Context context, int styleRes) {
        super(context, styleRes, menuOf(context, styleRes));
    }
}
