package unnamed;

/**
 * Whether this runtime can take dexposed patches: dexposed hooks the Dalvik VM only (VM version
 * 1.x), not ART.
 */
public final class PatchSupportChecker {

    private PatchSupportChecker() {
    }

    public static boolean isSupported() {
        String vmVersion = System.getProperty("java.vm.version", "");
        return vmVersion.startsWith("1.");
    }
}
