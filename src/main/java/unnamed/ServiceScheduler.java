/*
 * A named object that can start and stop listening.
 */
package unnamed;

public interface ServiceScheduler {
    void startListening();

    void stopListening();

    String getName();
}
