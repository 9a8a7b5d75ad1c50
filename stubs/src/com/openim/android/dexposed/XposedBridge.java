// Stand-in for the method-hooking library bundled with the IM SDK (dexposed, not served by any
// registry). No method is ever hooked here, so there is nothing to undo.
package com.openim.android.dexposed;

public final class XposedBridge {
    private XposedBridge() {
    }

    public static void unhookAllMethods() {
    }
}
