// Stand-in for the root helper library's app_process helpers (librootjava-style, not served by any registry;
// here under the name the app's package gives it): which app_process to start Java code as root with, the
// environment it needs, and a copy of it relocated into the app's files so it runs under the app's label.
package unnamed;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.util.List;

public class ShellCommandHelper {

    public static String getAppProcess() {
        String base = "/system/bin/app_process";
        String bits = Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "64" : "32";
        return new File(base + bits).exists() ? base + bits : base;
    }

    // 32-bit app_process on 64-bit kernels needs the address layout fix-up turned off.
    public static String getLaunchPrefix(String appProcess) {
        return appProcess.endsWith("32") ? "NO_ADDR_COMPAT_LAYOUT_FIXUP=1 " : "";
    }

    // Adds the commands that copy appProcess (or the default one) into the app's files before the launch and
    // remove it after, and answers the copy's path.
    public static String getRelocatedAppProcess(Context context, String appProcess, List<String> preCommands,
            List<String> postCommands, String name) {
        String source = appProcess != null ? appProcess : getAppProcess();
        String target = new File(context.getFilesDir(), name != null ? name : ".app_process").getAbsolutePath();
        preCommands.add("cp " + source + " " + target);
        preCommands.add("chmod 0700 " + target);
        preCommands.add("chcon u:object_r:app_data_file:s0 " + target);
        postCommands.add("rm " + target);
        return target;
    }
}
