package unnamed;

import android.content.Context;

/**
 * The control menu of one conference member; the callback gets the chosen item and the member
 * set as target.
 */
public final class MemberMenu extends MenuDialog {

    public interface Callback extends MenuItemListener {
    }

    public MemberMenu(Context context, int styleRes) {
        super(context, styleRes, menuOf(context, styleRes));
    }

    public void setCallback(Callback callback) {
        setItemListener(callback);
    }

    public void setTarget(Object target) {
        setTag(target);
    }
}
