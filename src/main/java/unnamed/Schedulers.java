package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Holds the default schedulers and creates new ones based on Executors.
 */
public final class Schedulers {

    /**
     * Factory and holder names do not match what they yield. IoFactory gives IoTaskScheduler, and
     * ComputationHolder gives ComputationTaskScheduler via SingleHolder. SingleFactory gives
     * SingleTaskScheduler via TrampolineHolder, and ComputationFactory gives
     * NewThreadTaskScheduler via NewThreadHolder.
     */
    public static final TaskScheduler ioScheduler;
    public static final TaskScheduler computationScheduler;
    public static final TaskScheduler singleScheduler;
    public static final TaskScheduler trampolineScheduler;
    public static final TaskScheduler newThreadScheduler;

    static {

        IoFactory ioFactory = new IoFactory();
        Validation.requireNonNull(ioFactory, "Scheduler Callable can't be null");
        ioScheduler           =  Checks.initScheduler(ioFactory);

        ComputationHolder computationFactory = new ComputationHolder();
        Validation.requireNonNull(computationFactory, "Scheduler Callable can't be null");
        computationScheduler  =  Checks.initScheduler(computationFactory);

        SingleFactory singleFactory = new SingleFactory();
        Validation.requireNonNull(singleFactory, "Scheduler Callable can't be null");
        singleScheduler       =  Checks.initScheduler(singleFactory);

        // The trampoline scheduler is a shared singleton and does not go through a factory
        // Callable.
        trampolineScheduler   =  TrampolineTaskScheduler.INSTANCE;

        ComputationFactory newThreadFactory = new ComputationFactory();
        Validation.requireNonNull(newThreadFactory, "Scheduler Callable can't be null");
        newThreadScheduler    =  Checks.initScheduler(newThreadFactory);
    }

    // Public factories
    //--------------------------------------------------------------------

    /**
     * @param executor
     *            the {@link java.util.concurrent.Executor} to create the
     *            {@link TaskScheduler} from
     * @return {@link TaskScheduler} which is backed by the provided
     *         {@link Executor}
     */
    public static TaskScheduler createExecutorScheduler(Executor executor) {
        // Each call returns a new ExecutorTaskScheduler wrapping the executor passed in.
        return new ExecutorTaskScheduler(executor, false);
    }

    // Holder classes
    //----------------------------------------------------------------

    public static final class IoFactory implements Callable<TaskScheduler> {
        @Override
        public TaskScheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    /**
     * Holder idiom: the JVM builds the scheduler when the holder class is first loaded. That
     * happens thread-safely on the first factory call().
     */
    public static final class IoHolder {
        public static final TaskScheduler instance = new IoTaskScheduler();
    }

    public static final class ComputationFactory implements Callable<TaskScheduler> {
        @Override
        public TaskScheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    public static final class NewThreadHolder {
        public static final TaskScheduler instance = new NewThreadTaskScheduler();
    }

    public static final class SingleFactory implements Callable<TaskScheduler> {
        @Override
        public TaskScheduler call() throws Exception {
            return TrampolineHolder.instance;
        }
    }

    public static final class TrampolineHolder {
        public static final TaskScheduler instance = new SingleTaskScheduler();
    }

    public static final class ComputationHolder implements Callable<TaskScheduler> {
        @Override
        public TaskScheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    public static final class SingleHolder {
        public static final TaskScheduler instance = new ComputationTaskScheduler();
    }
}
