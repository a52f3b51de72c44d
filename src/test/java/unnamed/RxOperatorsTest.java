/*
 * JUnit tests, with no Android runtime, of the project's own RxJava 2 operator, scheduler and
 * helper classes. Each is driven from library sources such as Observable.just, PublishSubject and
 * TestScheduler and checked with TestObserver or blocking calls. The tests cover single-result
 * reducers, operators that pass signals on, retry, blocking iteration, the internal queue, set and
 * error helpers, and the thread each scheduler runs work on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.internal.disposables.EmptyDisposable;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.schedulers.Timed;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class RxOperatorsTest {

    @Test
    public void singleOperatorsGiveTheirResult() {
        Observable<Integer> evens = Observable.just(2, 4, 6);
        assertTrue(new AllMatchSingle<>(evens, v -> v % 2 == 0).blockingGet());
        assertFalse(new AllMatchSingle<>(Observable.just(2, 3, 4), v -> v % 2 == 0).blockingGet());
        // On an empty source AllMatchSingle gives true, since no item fails the test, while
        // ObservableAny on an empty source gives false.
        assertTrue(new AllMatchSingle<Integer>(Observable.empty(), v -> false).blockingGet());
        assertTrue(new ObservableAny<>(evens, v -> v > 5).blockingGet());
        assertFalse(new ObservableAny<>(evens, v -> v > 6).blockingGet());
        assertFalse(new ObservableAny<Integer>(Observable.empty(), v -> true).blockingGet());
        // Items are compared pairwise with the given comparer. A second source that runs out early
        // (2, 4) or has a different item (5) makes the result false.
        assertTrue(new EqualSingle<Integer>(evens, Observable.fromIterable(Arrays.asList(2, 4, 6)), Integer::equals, 4).blockingGet());
        assertFalse(new EqualSingle<Integer>(evens, Observable.just(2, 4), Integer::equals, 4).blockingGet());
        assertFalse(new EqualSingle<Integer>(evens, Observable.just(2, 5, 6), Integer::equals, 4).blockingGet());
        // BufferSingle collects every item into one list, emitted when the source completes.
        assertEquals(Arrays.asList(2, 4, 6), new BufferSingle<Integer, List<Integer>>(evens, 4).blockingGet());
        // SingleDefaultItem gives the last item, 6, or the default 0 when the source completes
        // empty.
        assertEquals(Integer.valueOf(6), new SingleDefaultItem<>(evens, 0).blockingGet());
        assertEquals(Integer.valueOf(0), new SingleDefaultItem<Integer>(Observable.empty(), 0).blockingGet());
        Observable<Integer> failing = Observable.error(new IOException("down"));
        // Each operator must pass an upstream error on as its error instead of giving a value.
        new AllMatchSingle<>(failing, v -> true).test().assertError(IOException.class);
        new ObservableAny<>(failing, v -> true).test().assertError(IOException.class);
        new EqualSingle<Integer>(evens, failing, Integer::equals, 4).test().assertError(IOException.class);
        new BufferSingle<Integer, List<Integer>>(failing, 4).test().assertError(IOException.class);
        new SingleDefaultItem<>(failing, 0).test().assertError(IOException.class);
    }

    @Test
    public void observableOperatorsPassSignalsOn() {
        List<String> log = new ArrayList<>();
        // The logged order shows that each onNext callback runs before the item reaches the
        // subscriber. The complete callback runs before termination and the after callback runs
        // last.
        new DoOnEachObservable<>(Observable.just(1, 2), v -> log.add("next" + v), e -> log.add("error"),
                () -> log.add("complete"), () -> log.add("after")).subscribe(v -> log.add("got" + v));
        assertEquals(Arrays.asList("next1", "got1", "next2", "got2", "complete", "after"), log);

        PublishSubject<Integer> main = PublishSubject.create();
        PublishSubject<String> stop = PublishSubject.create();
        // Once the other source emits, the result completes and drops later items. The main source
        // is also disposed, which is why it has no observers left.
        TestObserver<Integer> taken = new ObservableTakeUntil<Integer, String>(main, stop).test();
        main.onNext(1);
        stop.onNext("stop");
        main.onNext(2);
        taken.assertResult(1);
        assertFalse(main.hasObservers());

        TestScheduler clock = new TestScheduler();
        PublishSubject<String> items = PublishSubject.create();
        // Each item is stamped with the time since the previous item, or since subscription for
        // the first, measured on the given scheduler: "a" gets 100 and "b" gets 250, not 350.
        TestObserver<Timed<String>> timed = new TimeIntervalOperator<>(items, TimeUnit.MILLISECONDS, clock).test();
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        items.onNext("a");
        clock.advanceTimeBy(250, TimeUnit.MILLISECONDS);
        items.onNext("b");
        timed.assertValues(new Timed<>("a", 100, TimeUnit.MILLISECONDS), new Timed<>("b", 250, TimeUnit.MILLISECONDS));

        // NeverObservable hands the observer a subscription but never signals anything after it.
        NeverObservable.INSTANCE.test().assertSubscribed().assertNoValues().assertNoErrors().assertNotComplete();
    }

    @Test
    public void retryResubscribesWhileThePredicateAllows() {
        AtomicInteger subscriptions = new AtomicInteger();
        List<Integer> counts = new ArrayList<>();
        Observable<Integer> flaky = Observable.defer(() -> {
            subscriptions.incrementAndGet();
            return Observable.just(7).concatWith(Observable.error(new IOException("flaky")));
        });
        // The predicate gets the number of failures so far, starting at 1. counts.add always
        // returns true, so the predicate only records it. Counts 1 and 2 allow a resubscription
        // and 3 does not, giving three subscriptions, three 7s and then the error.
        new ObservableRetryBiPredicate<>(flaky, (count, e) -> counts.add(count) && count < 3 && e instanceof IOException)
                .test().assertValues(7, 7, 7).assertError(IOException.class);
        assertEquals(3, subscriptions.get());
        assertEquals(Arrays.asList(1, 2, 3), counts);
    }

    @Test
    public void wrapperAndZipDeliverItems() throws Exception {
        new FlowableFromObservable<>(Observable.just(1, 2, 3)).test().assertResult(1, 2, 3);
        // ZipMapper zips the listed sources and passes one item from each, as an array, to the
        // function. Zipping stops at the shortest source, so three numbers and two letters give
        // two results.
        Observable<String> zipped = (Observable<String>) new ZipMapper<Object, String>(a -> "" + a[0] + a[1])
                .apply(Arrays.asList(Observable.just(1, 2, 3), Observable.just("x", "y")));
        zipped.test().assertResult("1x", "2y");
    }

    @Test
    public void blockingIterationQueuesSetsAndErrors() {
        List<Integer> seen = new ArrayList<>();
        // The source emits on a computation thread while this thread iterates, so items cross
        // between threads yet still come out in order.
        for (Integer v : new BlockingIterable<>(Observable.range(1, 5).subscribeOn(Schedulers.computationScheduler), 2)) {
            seen.add(v);
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5), seen);
        try {
            // The source is synchronous, so by the first next() both 1 and the error are in. The
            // iterator reports the error first, wrapped in a RuntimeException.
            new BlockingIterable<>(Observable.just(1).concatWith(Observable.error(new IOException("io"))), 2).iterator().next();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }

        // LinkedQueue is first in, first out, and poll on an empty queue gives null.
        LinkedQueue<String> queue = new LinkedQueue<>();
        assertTrue(queue.isEmpty());
        queue.offer("a");
        queue.offer("b");
        assertEquals("a", queue.poll());
        assertFalse(queue.isEmpty());
        assertEquals("b", queue.poll());
        assertNull(queue.poll());
        assertTrue(queue.isEmpty());

        // Twenty distinct multiples of 16 are all added, and a second 32 is refused. Holding
        // twenty entries takes a table of 32 slots.
        OpenHashSet<Integer> set = new OpenHashSet<>();
        for (int i = 0; i < 20; i++) {
            assertTrue(set.add(i * 16));
        }
        assertFalse(set.add(32));
        Object[] table = ((OpenHashSet) set).table;
        assertEquals(32, table.length);
        assertEquals(20, set.size);
        ((OpenHashSet) set).removeAt(Arrays.asList(table).indexOf(32), table, set.mask);
        assertEquals(19, set.size);
        for (int i = 0; i < 20; i++) {
            assertEquals(i == 2, set.add(i * 16));
        }

        AtomicReference<Throwable> errors = new AtomicReference<>();
        IOException first = new IOException("first");
        IllegalStateException second = new IllegalStateException("second");
        // Errors build up in the reference until terminate. terminate gives both errors, in order,
        // inside one CompositeException, and leaves TERMINATED behind, so later adds return false
        // and a second terminate returns that marker.
        assertTrue(ExceptionHelper.addThrowable(errors, first));
        assertTrue(ExceptionHelper.addThrowable(errors, second));
        Throwable all = ExceptionHelper.terminate(errors);
        assertEquals(Arrays.asList(first, second), ((CompositeException) all).getExceptions());
        assertFalse(ExceptionHelper.addThrowable(errors, first));
        assertSame(ExceptionHelper.TERMINATED, ExceptionHelper.terminate(errors));
    }

    /**
     * Runs a callable on the scheduler and blocks until it has the name of the thread that ran it.
     */
    static String threadOf(Scheduler scheduler) {
        return Single.fromCallable(() -> Thread.currentThread().getName()).subscribeOn(scheduler).blockingGet();
    }

    @Test
    public void schedulersRunTasksOnTheirThreads() throws Exception {
        assertTrue(threadOf(Schedulers.ioScheduler).startsWith("RxCachedThreadScheduler"));
        assertTrue(threadOf(Schedulers.computationScheduler).startsWith("RxComputationThreadPool"));
        assertTrue(threadOf(Schedulers.singleScheduler).startsWith("RxSingleScheduler"));
        assertTrue(threadOf(Schedulers.newThreadScheduler).startsWith("RxNewThreadScheduler"));
        // The trampoline scheduler runs work on the calling thread, so the name is this test's own
        // thread.
        assertEquals(Thread.currentThread().getName(), threadOf(Schedulers.trampolineScheduler));
        ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory("exec"));
        // Threads from NamedThreadFactory are expected to start with the given prefix followed by
        // " pool-".
        assertTrue(threadOf(Schedulers.createExecutorScheduler(executor)).startsWith("exec pool-"));
        executor.shutdown();

        ScheduledRunner runner = new ScheduledRunner(new NamedThreadFactory("runner"));
        AtomicReference<String> ranOn = new AtomicReference<>();
        CountDownLatch ran = new CountDownLatch(1);
        long start = System.nanoTime();
        runner.schedule(() -> { ranOn.set(Thread.currentThread().getName()); ran.countDown(); }, 50, TimeUnit.MILLISECONDS);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // The delayed task must not run before its 50 ms have passed, and it runs on a thread
        // named with the factory's prefix.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(50));
        assertTrue(ranOn.get().startsWith("runner "));
        AtomicInteger late = new AtomicInteger();
        Disposable pending = runner.schedule(late::incrementAndGet, 100, TimeUnit.MILLISECONDS);
        pending.dispose();
        runner.dispose();
        assertTrue(runner.isDisposed());
        // Once disposed, the runner refuses new work by returning EmptyDisposable. Sleeping 200
        // ms, past the 100 ms delay, shows the cancelled task never ran either.
        assertSame(EmptyDisposable.INSTANCE, runner.schedule(late::incrementAndGet));
        Thread.sleep(200);
        assertEquals(0, late.get());

        AtomicInteger runs = new AtomicInteger();
        RunnableFuture task = new RunnableFuture(runs::incrementAndGet);
        // call runs the runnable and returns null. Afterwards the task's state is FINISHED and its
        // reference to the running thread is cleared.
        assertNull(task.call());
        assertEquals(1, runs.get());
        assertSame(AbstractRunnableTask.FINISHED, task.get());
        assertNull(task.runner);
    }
}
