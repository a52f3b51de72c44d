package unnamed;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread owning a selector: it accepts, connects, reads and writes the channels registered on
 * it and runs posted tasks between selects. It starts on the first post and ends on shutdown,
 * closing every channel it holds.
 */
public class EventLoop {
    public static final EventLoop defaultInstance = new EventLoop();
    /**
     * Host name look-ups block, so they run here and post their results back to a loop.
     */
    public static final ExecutorService lookupExecutor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "HostLookup");
        thread.setDaemon(true);
        return thread;
    });

    private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();
    private Selector selector;
    private Thread thread;
    private boolean stopping;

    /**
     * What a registered channel is attached to.
     */
    public interface Handler {
        void onReady(SelectionKey key) throws IOException;

        void onClose(Exception ex);
    }

    public static class ResultHolder<T> {
        public T value;

        public ResultHolder(T value) {
            this.value = value;
        }
    }

    /**
     * A connection being made; value is the socket once connected.
     */
    public class PendingConnection {
        public Object value;

        public PendingConnection(Object value) {
            this.value = value;
        }
    }

    public void post(Runnable task) {
        Selector current;
        synchronized (this) {
            tasks.add(task);
            if (thread == null) {
                try {
                    selector = Selector.open();
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
                final Selector loopSelector = selector;
                thread = new Thread(() -> loop(loopSelector), "EventLoop");
                thread.setDaemon(true);
                thread.start();
            }
            current = selector;
        }
        current.wakeup();
    }

    /**
     * Runs the task on the loop thread and returns once it has run.
     */
    public void runAndWait(final Runnable task) {
        if (Thread.currentThread() == thread) {
            task.run();
            return;
        }
        final CountDownLatch done = new CountDownLatch(1);
        post(() -> {
            try {
                task.run();
            } finally {
                done.countDown();
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Ends the loop thread after closing every channel on it. A later post starts a new thread.
     */
    public void shutdown() {
        Thread current;
        synchronized (this) {
            current = thread;
            if (current == null) return;
            stopping = true;
            selector.wakeup();
        }
        if (current != Thread.currentThread()) {
            try {
                current.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public SelectionKey register(SelectableChannel channel, int ops, Handler handler) throws IOException {
        return channel.register(selector, ops, handler);
    }

    private void loop(Selector loopSelector) {
        while (true) {
            ArrayList<Runnable> now;
            synchronized (this) {
                if (stopping) break;
                now = new ArrayList<Runnable>(tasks);
                tasks.clear();
            }
            for (Runnable task : now) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            try {
                synchronized (this) {
                    if (!tasks.isEmpty() || stopping) continue;
                }
                loopSelector.select();
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
            for (SelectionKey key : loopSelector.selectedKeys()) {
                Handler handler = (Handler) key.attachment();
                try {
                    if (key.isValid() && handler != null) handler.onReady(key);
                } catch (IOException | RuntimeException e) {
                    if (handler != null) handler.onClose(e);
                }
            }
            loopSelector.selectedKeys().clear();
        }
        for (SelectionKey key : new ArrayList<SelectionKey>(loopSelector.keys())) {
            Handler handler = (Handler) key.attachment();
            if (handler != null) handler.onClose(null);
            try {
                key.channel().close();
            } catch (IOException ignored) {
            }
        }
        try {
            loopSelector.close();
        } catch (IOException ignored) {
        }
        synchronized (this) {
            stopping = false;
            thread = null;
            selector = null;
            tasks.clear();
        }
    }
}
