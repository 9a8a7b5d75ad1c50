/*
 * Dialog subclass holding one static listener slot, shared by all instances.
 */
package unnamed;

import android.app.Dialog;

public final class BaseDialog extends Dialog {

    public static DialogListener listener;

    protected BaseDialog() {
        super(null);
    }

    public static interface DialogListener {
    }
}
