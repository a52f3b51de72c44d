// Stand-in for the root-java library's app_process helpers (not served here): where app_process lives and the
// commands that run a relocated copy of it.
package unnamed;

import android.content.Context;

import java.util.List;

public class ShellCommandHelper {
    public static String getAppProcess() {
        return "/system/bin/app_process";
    }

    /** Android 5+ needs the framework's library path for a process started by hand. */
    public static String getLaunchPrefix(String appProcess) {
        return "";
    }

    /** A copy of app_process in the app's cache, made by the pre-commands and removed by the post-commands. */
    public static String getRelocatedAppProcess(Context context, String fileName, List<String> preCommands,
                                                List<String> postCommands, String path) {
        String target = (path != null ? path : context.getCacheDir().getAbsolutePath()) + "/"
                + (fileName != null ? fileName : "app_process_relocated");
        preCommands.add("cp " + getAppProcess() + " " + target);
        preCommands.add("chmod 0700 " + target);
        postCommands.add("rm " + target);
        return target;
    }
}
