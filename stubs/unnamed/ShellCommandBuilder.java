// Stand-in for the root helper library's launch command builder (librootjava-style, not served by any registry;
// here under the name the app's package gives it): the shell line that starts a class's main(args) from an APK
// or dex with app_process, under a process name.
package unnamed;

public class ShellCommandBuilder {

    public static String buildLaunchCommand(String codePath, String className, String appProcess, String prefix,
            String[] args, String niceName) {
        StringBuilder sb = new StringBuilder(prefix).append("CLASSPATH=").append(codePath).append(' ')
                .append(appProcess).append(" /system/bin");
        if (niceName != null) {
            sb.append(" --nice-name=").append(niceName);
        }
        sb.append(' ').append(className);
        if (args != null) {
            for (String arg : args) {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }
}
