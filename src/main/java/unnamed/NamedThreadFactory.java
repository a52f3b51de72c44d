/*
 * Thread factory that keeps the default factory's threads but prefixes their names, so prefix "io"
 * turns "pool-1-thread-3" into "io pool-1-thread-3".
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {

	public final String namePrefix;
	public final ThreadFactory delegateFactory;

	public NamedThreadFactory(String namePrefix) {
		this.namePrefix = namePrefix;
		this.delegateFactory = Executors.defaultThreadFactory();
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = delegateFactory.newThread(r);
		t.setName(namePrefix + " " + t.getName());
		return t;
	}
}
