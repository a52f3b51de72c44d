/*
 * Unbounded linked queue where producers append by atomically swapping producerNode to a new node
 * and then linking the old tail to it, while a single consumer advances consumerNode along those
 * links. Both references start at one empty sentinel node. The node consumerNode points to has
 * already been consumed, and its successor holds the next value.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/*
 * An unbounded multi-producer-single-consumer queue.
 */
public final class LinkedQueue<T> implements ItemQueue<T> {

    /**
     * The node's own AtomicReference value is its link to the next node; null means no successor
     * has been linked yet.
     */
    public static final class Node<E> extends AtomicReference<Node<E>> {

        public static final long serialVersionUID = 2404266111789071508L;

        public E value;

        public Node() {
        }

        public Node(E val) {
            this.value = val;
        }
    }

    public final AtomicReference<Node<T>> producerNode;
    public final AtomicReference<Node<T>> consumerNode;

    public LinkedQueue() {
        producerNode = new AtomicReference<>();
        consumerNode = new AtomicReference<>();
        Node<T> node = new Node<>();
        consumerNode.lazySet(node);
        producerNode.getAndSet(node); // this ensures correct construction: StoreLoad
    }

    @Override
    public boolean offer(final T value) {
        if (value == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        final Node<T> newNode = new Node<>(value);
        // The swap makes the new node the tail at once, and the old tail is linked to it only
        // afterwards, so a consumer can briefly see a tail with no link.
        final Node<T> oldProducerNode = producerNode.getAndSet(newNode);
        oldProducerNode.lazySet(newNode);
        return true;
    }

    @Override
    public T poll() {
        Node<T> currConsumerNode = consumerNode.get();
        Node<T> nextNode = currConsumerNode.get();

        if (nextNode != null) {
            // we have to null out the value because we are going to hang on to the node
            final T value = nextNode.value;
            // The node becomes the new sentinel and stays referenced, so its value is cleared to
            // release the element.
            nextNode.value = null;
            consumerNode.lazySet(nextNode);
            return value;
        } else if (currConsumerNode != producerNode.get()) {
            // producer is entering the queue
            do {
                // A producer has swapped the tail but not yet linked it, so the consumer spins
                // until the link appears instead of reporting empty.
                nextNode = currConsumerNode.get();
            } while (nextNode == null);

            final T value = nextNode.value;
            nextNode.value = null;
            consumerNode.lazySet(nextNode);
            return value;
        }
        return null;
    }

    @Override
    public boolean isEmpty() {
        // Equal references mean no node has been swapped in after the current sentinel.
        return consumerNode.get() == producerNode.get();
    }

    @Override
    public void clear() {
        // Polls until poll returns null or the queue reports empty.
        while (poll() != null && !isEmpty()) {
        }
    }
}
