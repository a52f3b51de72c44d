/*
 * Base for monitors that register PhoneStateListeners on every active telephony manager. An atomic
 * flag makes repeated start or stop calls do nothing; registration runs on a dedicated
 * HandlerThread, and phoneListeners records each manager's listener so stop can unregister it.
 * Subclasses supply the listener, event mask, thread name and per-phone cleanup.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PhoneStateMonitor implements ContinuousMonitor {

	public List<TelephonyManager> tm = new ArrayList<>();
	/**
	 * Locked on itself because it is filled on the handler thread and cleared on the thread that
	 * calls stop.
	 */
	public final Map<TelephonyManager, PhoneStateListener> phoneListeners = new HashMap<>();
	public final AtomicBoolean running = new AtomicBoolean(false);
	public HandlerThread handlerThread;

	public PhoneStateMonitor()
	{
		handlerThread = new HandlerThread(getThreadName());
		handlerThread.start();
	}

	/**
	 * Start the monitoring.
	 */
	@Override
	public void start() {

		if (running.compareAndSet(false, true))
		{
			tm = new TelephonyHelper().getActiveTelephonyManagers(AppContext.context);

			// A HandlerThread that has quit and ended returns a null looper, so a start after stop
			// needs a fresh thread.
			if (handlerThread.getLooper() == null) {
				handlerThread = new HandlerThread(getThreadName());
				handlerThread.start();
			}

			// Posting makes createListener run on the handler thread, so listeners built there use
			// that thread's looper for their callbacks.
			new Handler(handlerThread.getLooper()).post(new Runnable() {
				@Override
				public void run() {
					synchronized (phoneListeners) {
						for (TelephonyManager manager : tm) {
							PhoneStateListener phoneStateListener = createListener(manager);
							// A null listener means that phone is neither monitored nor recorded.
							if (phoneStateListener != null)
							{
								manager.listen(phoneStateListener, getListenEvents());
								phoneListeners.put(manager, phoneStateListener);
							}
						}
					}
				}
			});
		}
		else
		{
			getThreadName();
		}
	}

	/**
	 * Create the phone state listener to be registered on the phone(s).
	 * @return phone state listener
	 */
	public abstract PhoneStateListener createListener(TelephonyManager telephonyManager);

	/**
	 * The events the PhoneStateListener should listen to.
	 * @return filter (see: {@link android.telephony.PhoneStateListener})
	 */
	public abstract int getListenEvents();

	/**
	 * The name used for the handler thread.
	 * @return a recognizable name to identify this service's class
	 */
	public abstract String getThreadName();

	/**
	 * Stop the monitoring service.
	 */
	@Override
	public void stop() {

		if (running.compareAndSet(true, false))
		{
			if (handlerThread != null)
				handlerThread.quit();

			synchronized (phoneListeners) {
				for (Map.Entry<TelephonyManager, PhoneStateListener> t : phoneListeners.entrySet())
				{
					final TelephonyManager key = t.getKey();
					final PhoneStateListener value = t.getValue();

					if (key != null && value != null)
					{
						// LISTEN_NONE unregisters the listener from that manager.
						key.listen(value, PhoneStateListener.LISTEN_NONE);
					}

					if (key != null)
						detachListener(key);
				}

				// Clearing lets the next start register a fresh set.
				phoneListeners.clear();
			}
		}
		else
		{
			getThreadName();
		}
	}

	/**
	 * Called for each phone whose listener is removed when monitoring stops.
	 */
	public abstract void detachListener(TelephonyManager telephonyManager);
}
