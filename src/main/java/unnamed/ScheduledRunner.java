/*
 * A Scheduler worker that runs tasks on its own ScheduledExecutorService, created from the given
 * thread factory. Each task is wrapped in a ScheduledRunnable, optionally tracked by a parent
 * container, and submitted either at once or after a delay. After dispose shuts the executor down,
 * schedule returns an empty disposable and runs nothing.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.schedulers.ScheduledRunnable;
import io.reactivex.internal.schedulers.SchedulerPoolFactory;
import io.reactivex.plugins.RxJavaPlugins;

public class ScheduledRunner extends Scheduler.Worker implements Disposable {
   public final ScheduledExecutorService executor;
   public volatile boolean disposed;

   public ScheduledRunner(ThreadFactory threadFactory) {
      this.executor = SchedulerPoolFactory.create(threadFactory);
   }

   @Override
   public Disposable schedule(Runnable run) {
      // A zero delay takes the immediate submit path, so the null unit is never read.
      return this.schedule(run, 0L, null);
   }

   @Override
   public void dispose() {
      if (!this.disposed) {
         this.disposed = true;
         this.executor.shutdownNow();
      }

   }

   @Override
   public boolean isDisposed() {
      return this.disposed;
   }

   @Override
   public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
      return this.disposed ? EmptyDisposable.INSTANCE : this.scheduleActual(run, delay, unit, null);
   }

   public ScheduledRunnable scheduleActual(Runnable run, long delay, TimeUnit unit, DisposableContainer parent) {
      ObjectHelper.requireNonNull(run, "run is null");
      ScheduledRunnable task = new ScheduledRunnable(run, parent);
      // A parent that refuses the task has already been disposed, so the task is returned without
      // being submitted.
      if (parent != null && !parent.add(task)) {
         return task;
      } else {
         try {
            Future<?> future;
            // A delay of zero or less submits the task at once; otherwise the executor waits for
            // delay in unit.
            if (delay <= 0L) {
               future = this.executor.submit((Callable) task);
            } else {
               future = this.executor.schedule((Callable) task, delay, unit);
            }

            task.setFuture(future);
         } catch (RejectedExecutionException e) {
            if (parent != null) {
               parent.remove(task);
            }

            RxJavaPlugins.onError(e);
         }

         return task;
      }
   }
}
