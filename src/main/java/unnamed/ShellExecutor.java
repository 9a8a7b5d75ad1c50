/*
 * Runs a list of commands through one sh process and returns its exit code and captured output.
 * runShell writes each command to the shell's stdin and ends with exit. It then reads stdout and
 * stderr to end of stream, waits for the exit code, and finally closes the streams and destroys
 * the process. Both the commands and the result are logged at debug level, and a call from the
 * main thread logs an error but still runs.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

/**
 * 执行的shell命令辅助类
 */

public final class ShellExecutor {

    /**
     * 执行命令结果
     */
    public static final class ShellResult {
        public int exitCode;
        public String stdout;
        public String stderr;

        public ShellResult(int exit, String out, String err) {
            this.exitCode = exit;
            this.stdout = out;
            this.stderr = err;
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder("result:");
            sb.append(exitCode);
            if (!StringUtils.isEmpty(stdout)) {
                sb.append(", ");
                sb.append(stdout);
            }
            if (!StringUtils.isEmpty(stderr)) {
                sb.append(", ");
                sb.append(stderr);
            }
            return sb.toString();
        }

    }


    /**
     * 运行shell命令 <br>
     * 不应该使用在主线程 (在主线程调用时会输出警告). <br>
     *
     * @param commands 命令内容
     * @return 执行结果
     */
    public static ShellResult runShell(String[] commands) {

        // These constants are only reported in the debug log; the process started below is plain
        // sh.
        final boolean runInOneProcess = false;
        final boolean requiredRoot = true;
        Logger.debug(Arrays.toString(commands), runInOneProcess, requiredRoot);

        // Stays -1 when anything throws before waitFor returns. A null commands array is one such
        // case: it fails on its length after the shell has started.
        int code = -1;

        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        if (ThreadUtils.isMainThread()) {
            Logger.error("It is strongly recommended not to run in the main thread!");
        }

        DataOutputStream os = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        Process process = null;
        try {
            // All commands share one shell, so state such as a cd carries over to later commands.
            process = Runtime.getRuntime().exec("sh");
            os = new DataOutputStream(process.getOutputStream());
            // Sends each command on its own line, in order; a null command is skipped.
            for (int i = 0; i < commands.length; i++) {
                String command = commands[i];
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // exit ends the shell after the last command, which closes its output streams so the
            // read loops below reach end of stream.
            os.writeBytes("exit\n");
            os.flush();
            // Stdout is read while the shell runs, so a long output does not block it; the exit
            // code is taken after both outputs have closed.
            successMsg = new StringBuilder();
            errorMsg = new StringBuilder();
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            String s;
            while (null != (s = successResult.readLine())) {
                successMsg.append(s);
                successMsg.append("\n");
            }
            while (null != (s = errorResult.readLine())) {
                errorMsg.append(s);
                errorMsg.append("\n");
            }
            // An InterruptedException here is printed and leaves the code at -1.
            code = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
                if (errorResult != null) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Runs on every path, so a shell left running by an exception is also ended.
            if (process != null) {
                process.destroy();
            }
        }

        // The outputs are null when a failure came before the builders were created, and empty
        // strings when the shell printed nothing; each captured line ends in a newline.
        ShellResult result = new ShellResult(
                code,
                successMsg == null ? null : successMsg.toString(),
                errorMsg == null ? null : errorMsg.toString());
        Logger.debug(result);
        return result;
    }

}
