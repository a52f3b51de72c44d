// Stand-in for the root-java library's launch command builder (not served here).
package unnamed;

public class ShellCommandBuilder {
    /** The shell line that runs className's main from apk in a new app_process under niceName. */
    public static String buildLaunchCommand(String apk, String className, String appProcess, String prefix,
                                            String[] args, String niceName) {
        StringBuilder line = new StringBuilder(prefix).append("CLASSPATH=").append(apk).append(' ')
                .append(appProcess).append(" /system/bin");
        if (niceName != null) {
            line.append(" --nice-name=").append(niceName);
        }
        line.append(' ').append(className);
        for (String arg : args) {
            line.append(' ').append(arg);
        }
        return line.toString();
    }
}
