// Stand-in for the root shell library the app was built with (a libsuperuser-style Shell, not served by any
// registry; here under the names the app's package gives it). This device has no root: there is no su, so
// run() answers null as when the shell can't be started, check() finds no root in that answer, and the pool's
// shells fail with ShellException; the app's no-root paths run.
package unnamed;

import java.util.List;

public class RootShell {
    // The commands that test a shell: the marker echoed back and the user id (uid=0 for root).
    public static final String[] defaultConfig = {"echo -BOC-", "id"};
    public static final Pool pool = new Pool();

    public static class ShellException extends Exception {
        public ShellException(String message) {
            super(message);
        }
    }

    public interface OpenListener {
        void onOpenResult(boolean success, int reason);
    }

    public static final class Spec {
        public final int flags;
        public final String command;

        private Spec(int flags, String command) {
            this.flags = flags;
            this.command = command;
        }

        public static Spec of(int flags, String command) {
            return new Spec(flags, command);
        }
    }

    // A shell of the pool; a root shell can't be opened here.
    public static final class Shell {
        public final Spec spec;

        Shell(Spec spec) {
            this.spec = spec;
        }

        public int run(List<String> commands, List<String> output, List<String> errors, boolean clear)
                throws ShellException {
            throw new ShellException("Shell \"" + spec.command + "\" not available: no root on this device");
        }
    }

    public static final class Pool {
        public final Shell defaultShell = new Shell(Spec.of(0, "su"));

        public Shell get(Spec spec, OpenListener listener) {
            return new Shell(spec);
        }
    }

    // Runs the commands in the given shell and answers its output, or null when the shell can't be started;
    // su, the only shell asked for, does not exist here.
    public static List<String> run(String shell, String[] commands, String[] environment, boolean wantStderr) {
        return null;
    }

    // Whether the answer to defaultConfig shows a working shell (and root, when asked).
    public static boolean check(List<String> result, boolean checkForRoot) {
        if (result == null || !result.contains("-BOC-")) {
            return false;
        }
        if (!checkForRoot) {
            return true;
        }
        for (String line : result) {
            if (line.contains("uid=0")) {
                return true;
            }
        }
        return false;
    }
}
