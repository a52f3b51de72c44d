// Stand-in for the root shell library the service starts its helper servers with (libsuperuser-shaped, not
// served here). This machine stands for a device without root: "su" is not found, so every root shell fails
// the way a shell without root does, and the service's no-root paths run.
package unnamed;

import java.util.Collections;
import java.util.List;

public class RootShell {
    public static final Object defaultConfig = new Object();
    public static final Pool pool = new Pool();

    /** Runs a shell command line; without root, "su" and any root command end with "not found" (exit 127). */
    public static Result run(String command, Object config, Object environment, boolean wantStderr) {
        return new Result(127, Collections.<String>emptyList(), Collections.singletonList(command + ": not found"));
    }

    /** Whether a result came from a shell that ran: exit code 0 (and output when it is wanted). */
    public static boolean check(Result result, boolean requireOutput) {
        return result != null && result.exitCode == 0 && (!requireOutput || !result.output.isEmpty());
    }

    public static class Result {
        public final int exitCode;
        public final List<String> output;
        public final List<String> errors;

        public Result(int exitCode, List<String> output, List<String> errors) {
            this.exitCode = exitCode;
            this.output = output;
            this.errors = errors;
        }
    }

    public static class Spec {
        public final int flags;
        public final String shell;

        private Spec(int flags, String shell) {
            this.flags = flags;
            this.shell = shell;
        }

        public static Spec of(int flags, String shell) {
            return new Spec(flags, shell);
        }
    }

    public static class ShellException extends RuntimeException {
        public ShellException(String message) {
            super(message);
        }
    }

    /** A root shell that could not be opened: each run fails. */
    public static class Shell {
        public final String name;

        Shell(String name) {
            this.name = name;
        }

        public Result run(List<String> commands, Object output, Object errors, boolean wantStderr) {
            throw new ShellException(name + ": not found");
        }
    }

    public static class Pool {
        public final Shell defaultShell = new Shell("su");

        public Shell get(Spec spec, Object callback) {
            return new Shell(spec.shell);
        }
    }
}
