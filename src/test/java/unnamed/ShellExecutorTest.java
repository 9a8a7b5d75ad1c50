package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellExecutorTest {

    @Test
    public void everyCommandRunsInOrder() {
        ShellExecutor.ShellResult result = ShellExecutor.runShell(new String[]{"echo one", "echo two >&2; echo three"});
        assertEquals(0, result.exitCode);
        assertEquals("one\nthree\n", result.stdout);
        assertEquals("two\n", result.stderr);
    }
}
