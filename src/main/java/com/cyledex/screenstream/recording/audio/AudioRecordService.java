/*
 * Binder service that records a single test buffer of audio on its own looper thread. main
 * registers an instance with the system service manager by reflection, unless one is already
 * registered under "AudioRecordService". The constructor starts WorkerThread and spins until that
 * thread publishes mHandler. setValue and startAudioRecordTest only post messages with what 0 or
 * 1, so recording runs on the worker thread, not on the binder caller's thread.
 */
package com.cyledex.screenstream.recording.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.cyledex.screenstream.service.IAudioRecordService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

import unnamed.ServiceManagerCompat;

public class AudioRecordService extends IAudioRecordService.Stub {
	public static final String TAG = "AudioRecordService";

	public static final int AUDIO_BUFFER_SIZE = 4096;

	public WorkerThread mWorker;
	/**
	 * Volatile so the constructor's wait loop sees the handler once the worker thread assigns it.
	 */
	public volatile WorkerHandler mHandler;

	public class WorkerThread extends Thread {
		public WorkerThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			// Create a Handler for the calling thread.
			Looper.prepare();
			// Created after Looper.prepare so it binds to the worker's looper; this assignment
			// releases the constructor's wait.
			mHandler = new WorkerHandler();

			Log.i(TAG, "Before loop");
			// Loop forever.
			Looper.loop();
			Log.i(TAG, "After loop");
		}
	}

	public class WorkerHandler extends Handler {
		public volatile boolean running = false;
		public volatile boolean stopRequested = false;
		public volatile boolean paused = false;

		@Override
		public void handleMessage(Message msg) {
			try {
				// Code 0 only logs its argument; code 1 runs recordAudio on this thread, so later
				// messages wait until it returns.
				if (msg.what == 0) {
					Log.i(TAG, "set message received: " + msg.arg1);
				} else if (msg.what == 1) {
					Log.i(TAG, "start audio record test received");
					recordAudio();
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception in AudioRecordWorkerHandler.handleMessage:", e);
			}
		}

		public final void recordAudio() {
			// The raised priority stays on the worker thread for all later messages.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			try {
				AudioRecord audio = null;
				int recordingChannels = AudioFormat.CHANNEL_IN_STEREO;
				final int sampleRate = 48000;
				int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, recordingChannels,
						AudioFormat.ENCODING_PCM_16BIT);
				Log.d(TAG, "Buffer size = " + minBufferSize);
				if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
				} else {
					try {
						// Captures from REMOTE_SUBMIX at 48000 Hz stereo 16-bit with the minimum
						// buffer; an instance that fails to initialize is released and audio stays
						// null.
						AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.REMOTE_SUBMIX, sampleRate, recordingChannels,
								AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
						if (record.getState() == AudioRecord.STATE_INITIALIZED) {
							audio = record;
						} else {
							record.release();
						}
					} catch (Exception e) {
						Log.e(TAG, "AudioRecord", e);
					}
				}
				Log.d(TAG, "AudioRecord = " + audio);
				if (audio == null) {
					Log.e(TAG, "failed to initialize AudioRecord");
				} else {
					running = true;
					try {
						while (running) {
							if (running && !stopRequested && !paused) {
								Log.v(TAG, "AudioThread:start audio recording");
								final ByteBuffer buf = ByteBuffer.allocateDirect(AUDIO_BUFFER_SIZE);
								audio.startRecording();
								try {
									// The inner loop clears running after one read, so both loops
									// end after a single buffer of at most 4096 bytes.
									for (; running && !stopRequested && !paused; ) {
										buf.clear();
										int readBytes = audio.read(buf, AUDIO_BUFFER_SIZE);
										if (readBytes > 0) {
											buf.position(readBytes);
											buf.flip();
										}
										// The test ends after one buffer
										running = false;
									}
								} finally {
									// Stopping in finally means an exception during the read still
									// stops recording before release.
									audio.stop();
								}
							}
						}
					} finally {
						audio.release();
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "AudioThread#run", e);
			}
			Log.v(TAG, "AudioThread:finished");
		}
	}

	public static void main(String[] args) {
		IBinder service = ServiceManagerCompat.getService("AudioRecordService");
		// Registers only when the lookup returns null, so running main again leaves an existing
		// service in place.
		if (service == null) {
			AudioRecordService asr = new AudioRecordService();
			try {
				// addService is reached by reflection; any of the three failures only prints a
				// stack trace and main returns.
				Method addServiceMethod = ServiceManagerCompat.serviceManagerClass.getDeclaredMethod("addService", String.class, IBinder.class);
				addServiceMethod.setAccessible(true);
				addServiceMethod.invoke(null, "AudioRecordService", asr);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
	}

	public AudioRecordService() {
		mWorker = new WorkerThread("AudioRecordServiceWorker");
		mWorker.start();
		// Binder methods use mHandler without a null check, so construction waits until the worker
		// has created it.
		while (mHandler == null) {
			Thread.yield();
		}
		Log.i(TAG, "Spawned worker thread");
	}

	@Override
	public void setValue(int n) {
		Log.i(TAG, "setValue " + n);
		Message msg = Message.obtain();
		msg.what = 0;
		msg.arg1 = n;
		// Posting returns at once; the binder call does not wait for the message to be handled.
		mHandler.sendMessage(msg);
	}

	@Override
	public void startAudioRecordTest() {
		Log.i(TAG, "startAudioRecordTest");
		Message msg = Message.obtain();
		msg.what = 1;
		mHandler.sendMessage(msg);
	}
}
