// Stand-in for the root-java library's SELinux policy patch (not served here): the rules the helper servers need.
package unnamed;

public class ShellPolicy {
    /** Whether the policy was patched in this process; null where patching does not apply. */
    public static Boolean injected = false;
    public static final String[] policies = {
            "allow appdomain supersu binder { call transfer }",
            "allow audioserver untrusted_app unix_stream_socket { connectto }"
    };
}
