/*
 * A Runnable that passes its StreamStartTask to runStartupCommands with a null second argument, so
 * the commands run on whichever thread executes this runnable.
 */
package unnamed;

import com.cyledex.screenstream.service.ScreenStreamService;

/**
 * Runs the startup commands of a StreamStartTask in the default root shell, on the thread the
 * task waits for.
 */
public class StartupCommandsRunner implements Runnable {

    public final ScreenStreamService.StreamStartTask task;

    public StartupCommandsRunner(ScreenStreamService.StreamStartTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        ScreenStreamService.StreamStartTask.runStartupCommands(task, null);
    }
}
