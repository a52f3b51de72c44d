// Stand-in for the root helper library's SELinux policy patch (librootjava-style, not served by any registry;
// here under the name the app's package gives it): the rules supolicy must add so a root app_process can serve
// the app, and whether they were injected in this process (null: inject every time).
package unnamed;

import java.util.Arrays;
import java.util.List;

public class ShellPolicy {
    public static Boolean injected = false;

    public static final List<String> policies = Arrays.asList(
            "allow appdomain supersu binder { call transfer }",
            "allow appdomain magisk binder { call transfer }",
            "allow untrusted_app app_data_file file { execute execute_no_trans }");
}
