/*
 * Builds the process-wide RxJava schedulers once in a static block and offers a factory for
 * executor-backed ones. Each computed scheduler goes through RxJavaPlugins, which by default calls
 * the matching factory but lets an installed init handler substitute its own scheduler. The
 * factories only read holder-class constants, so each scheduler object is created on the first
 * access to its holder.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import io.reactivex.Scheduler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.schedulers.ComputationScheduler;
import io.reactivex.internal.schedulers.ExecutorScheduler;
import io.reactivex.internal.schedulers.IoScheduler;
import io.reactivex.internal.schedulers.NewThreadScheduler;
import io.reactivex.internal.schedulers.SingleScheduler;
import io.reactivex.internal.schedulers.TrampolineScheduler;
import io.reactivex.plugins.RxJavaPlugins;

/**
 * Holds the default schedulers and creates new ones based on Executors.
 */
public final class Schedulers {

    /**
     * Each factory gives the scheduler of its name. IoFactory gives IoScheduler, and
     * ComputationFactory gives ComputationScheduler via ComputationHolder. SingleFactory gives
     * SingleScheduler via SingleHolder, and NewThreadFactory gives
     * NewThreadScheduler via NewThreadHolder.
     */
    public static final Scheduler ioScheduler;
    /**
     * These fields are assigned once in the static initializer and never change afterward.
     */
    public static final Scheduler computationScheduler;
    public static final Scheduler singleScheduler;
    public static final Scheduler trampolineScheduler;
    public static final Scheduler newThreadScheduler;

    static {

        IoFactory ioFactory = new IoFactory();
        ObjectHelper.requireNonNull(ioFactory, "Scheduler Callable can't be null");
        // By default the plugin hook calls the factory during class initialization, so the
        // IoScheduler is built as soon as Schedulers is first loaded.
        ioScheduler           =  RxJavaPlugins.initIoScheduler(ioFactory);

        ComputationFactory computationFactory = new ComputationFactory();
        ObjectHelper.requireNonNull(computationFactory, "Scheduler Callable can't be null");
        computationScheduler  =  RxJavaPlugins.initComputationScheduler(computationFactory);

        SingleFactory singleFactory = new SingleFactory();
        ObjectHelper.requireNonNull(singleFactory, "Scheduler Callable can't be null");
        singleScheduler       =  RxJavaPlugins.initSingleScheduler(singleFactory);

        // The trampoline scheduler is taken as-is from its own singleton and bypasses the
        // RxJavaPlugins init hooks.
        trampolineScheduler   =  TrampolineScheduler.instance();

        NewThreadFactory newThreadFactory = new NewThreadFactory();
        ObjectHelper.requireNonNull(newThreadFactory, "Scheduler Callable can't be null");
        newThreadScheduler    =  RxJavaPlugins.initNewThreadScheduler(newThreadFactory);
    }

    // Public factories
    //--------------------------------------------------------------------

    /**
     * @param executor
     *            the {@link java.util.concurrent.Executor} to create the
     *            {@link Scheduler} from
     * @return {@link Scheduler} which is backed by the provided
     *         {@link Executor}
     */
    public static Scheduler createExecutorScheduler(Executor executor) {
        // Each call returns a new ExecutorScheduler wrapping the executor passed in.
        return new ExecutorScheduler(executor, false);
    }

    // Holder classes
    //----------------------------------------------------------------

    public static final class IoFactory implements Callable<Scheduler> {
        /**
         * Returns the shared holder instance, so repeated calls give the same object rather than a
         * new scheduler.
         */
        @Override
        public Scheduler call() throws Exception {
            return IoHolder.instance;
        }
    }

    /**
     * The JVM initializes a holder class once, on first access to instance, and does so
     * thread-safely, so each holder yields one shared scheduler.
     */
    public static final class IoHolder {
        public static final Scheduler instance = new IoScheduler();
    }

    public static final class NewThreadFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return NewThreadHolder.instance;
        }
    }

    public static final class NewThreadHolder {
        public static final Scheduler instance = new NewThreadScheduler();
    }

    public static final class SingleFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return SingleHolder.instance;
        }
    }

    public static final class SingleHolder {
        public static final Scheduler instance = new SingleScheduler();
    }

    public static final class ComputationFactory implements Callable<Scheduler> {
        @Override
        public Scheduler call() throws Exception {
            return ComputationHolder.instance;
        }
    }

    public static final class ComputationHolder {
        public static final Scheduler instance = new ComputationScheduler();
    }
}
