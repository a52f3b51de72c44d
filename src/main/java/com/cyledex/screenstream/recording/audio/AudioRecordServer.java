/*
 * Standalone entry point that captures audio and serves it to one or more clients over a loopback
 * TCP socket. main adjusts LD_LIBRARY_PATH and may load a native library from the directory in its
 * first argument. It then runs SocketLoop on a thread and waits for it. SocketLoop uses one
 * non-blocking selector for accepts and reads, where each message is a text command: STARTAUDIO
 * creates the recorder, READAUDIO returns one length-prefixed chunk, STOPAUDIO releases audio,
 * STOPSERVER ends the loop. Recorder, track and buffers are shared by every client, and integers
 * are sent in native byte order.
 */
package com.cyledex.screenstream.recording.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.system.Os;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import unnamed.ErrorReporter;
import unnamed.ExceptionHandler;

public class AudioRecordServer {

	/**
	 * All fields are touched only from the selector thread that runs this loop.
	 */
	public class SocketLoop implements Runnable {
		public AudioRecord recorder = null;
		public AudioTrack track = null;
		/**
		 * 16384-byte direct buffer that bounds one READAUDIO reply; recorder and track buffer
		 * sizes are raised to at least this size.
		 */
		public ByteBuffer audioBuffer = ByteBuffer.allocateDirect(0x4000);
		/**
		 * Holds the 4-byte integer sent before each audio chunk and as the STARTAUDIO reply.
		 */
		public ByteBuffer header = ByteBuffer.allocate(4);
		public ByteBuffer msg = ByteBuffer.allocate(50);

		public ServerSocketChannel serverSocketChannel = null;
		public Selector selector = null;

		public boolean running = false;

		public void handleKeys(Set<SelectionKey> keys) throws Exception {
			for (Iterator<SelectionKey> iterator = keys.iterator(); iterator.hasNext();) {
				SelectionKey key = iterator.next();
				// Removing the key from the selected set is required; otherwise the selector
				// reports it again on the next select.
				iterator.remove();

				if (key.isAcceptable()) {
					ServerSocketChannel server = (ServerSocketChannel) key.channel();

					SocketChannel channel = server.accept();
					channel.configureBlocking(false);
					// Clients are registered only for reads, so replies are written directly
					// inside the read handler.
					channel.register(key.selector(), SelectionKey.OP_READ);
				}

				if (key.isReadable()) {
					SocketChannel channel = (SocketChannel) key.channel();

					msg.clear();
					int bytesRead = channel.read(msg);
					msg.flip();
					if (bytesRead > 0) {
						// Decodes only the bytes received in this read; trim drops trailing
						// whitespace such as a newline.
						String msgString = new String(msg.array(), 0, bytesRead).trim();

						if (msgString.startsWith("READAUDIO")) {
							audioBuffer.clear();
							// Without a recorder nothing is read and no reply is sent, so
							// READAUDIO before a successful STARTAUDIO gets no header.
							int numBytesRead = recorder == null ? 0 : recorder.read(audioBuffer, audioBuffer.capacity());
							if (numBytesRead > 0) {
								if (track != null) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										track.write(audioBuffer, numBytesRead, AudioTrack.WRITE_NON_BLOCKING);
									} else {
										track.write(audioBuffer.array(), 0, numBytesRead);
									}
									if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
										track.play();
								}
								// Reading into the buffer leaves its position at zero, so it is
								// set by hand: 3840 bytes read gives position 3840, then flip
								// makes the range 0 to 3840 ready to send.
								audioBuffer.position(numBytesRead);
								audioBuffer.flip();
								try {
									header.clear();
									// Native order suffices because the client runs on the same
									// device.
									header.order(ByteOrder.nativeOrder());
									header.putInt(numBytesRead);
									header.flip();
									channel.write(header);
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									while (audioBuffer.remaining() > 0 && channel.write(audioBuffer) >= 0);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else if (msgString.startsWith("STARTAUDIO")) {
							// Expects STARTAUDIO/rate/source/playback; e.g. STARTAUDIO/48000/1/1
							// gives 48000 Hz, source value 1 passed straight to AudioRecord, and
							// playback on.
							String[] msgParts = msgString.split("/");
							int sampleRate = Integer.parseInt(msgParts[1]);
							int micSource = Integer.parseInt(msgParts[2]);
							int playback = Integer.parseInt(msgParts[3]);

							// Any earlier recorder and track are released first, so at most one
							// pair is ever live.
							releaseAudio();

							// Stays the uninitialized state when the buffer-size query or
							// construction fails, so the reply tells the client recording did not
							// start.
							int recordingResult = AudioRecord.STATE_UNINITIALIZED;
							int recordingChannels = AudioFormat.CHANNEL_IN_STEREO;
							int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, recordingChannels,
									AudioFormat.ENCODING_PCM_16BIT);
							if (minBufferSize == AudioRecord.ERROR || minBufferSize == AudioRecord.ERROR_BAD_VALUE) {
							} else {
								if (minBufferSize < 0x4000)
									minBufferSize = 0x4000;
								try {
									recorder = new AudioRecord(micSource, sampleRate, recordingChannels,
											AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
									recordingResult = recorder.getState();
									if (recordingResult != AudioRecord.STATE_INITIALIZED) {
										recorder.release();
										recorder = null;
									}
								} catch (Exception e) {
									recorder = null;
								}
							}

							if (recorder != null) {
								// nativeLoaded picks native or Java start here, and releaseAudio
								// makes the same choice for stop.
								if (nativeLoaded) {
									nativeAudioRecordStart(recorder);
								} else {
									recorder.startRecording();
								}
							}
							try {
								header.clear();
								header.order(ByteOrder.nativeOrder());
								// Sent whether or not recording started; the value is the
								// recorder's state.
								header.putInt(recordingResult);
								header.flip();
								channel.write(header);
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Playback is set up only after recording started and when the flag is
							// exactly 1; a failure here leaves track null without changing the
							// reply already sent.
							if (recorder != null && playback == 1) {
								int trackBufferSize = AudioTrack.getMinBufferSize(sampleRate,
										AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
								if (trackBufferSize == AudioTrack.ERROR || trackBufferSize == AudioTrack.ERROR_BAD_VALUE) {
								} else {
									if (trackBufferSize < 0x4000)
										trackBufferSize = 0x4000;
									try {
										track = new AudioTrack(AudioManager.STREAM_RING, sampleRate,
												AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
												trackBufferSize, AudioTrack.MODE_STREAM);
										if (track.getState() != AudioTrack.STATE_INITIALIZED) {
											track.release();
											track = null;
										}
									} catch (Exception e) {
										track = null;
									}
								}
							}
						} else if (msgString.startsWith("STOPAUDIO")) {
							releaseAudio();
						} else if (msgString.startsWith("STOPSERVER")) {
							// The loop ends after the current batch of keys is handled.
							running = false;
						}
					} else if (bytesRead < 0) {
						// A negative count means the peer closed; closing the channel also cancels
						// its selection key.
						channel.close();
					}
				}
			}
		}

		@Override
		public void run() {
			try {
				selector = Selector.open();

				serverSocketChannel = ServerSocketChannel.open();
				serverSocketChannel.configureBlocking(false);

				// Bound to loopback only, so only processes on the same device can connect.
				InetAddress inetAddress = InetAddress.getByName("127.0.0.1");
				InetSocketAddress inetSocketAddress = new InetSocketAddress(inetAddress, port);
				serverSocketChannel.socket().bind(inetSocketAddress);

				serverSocketChannel.register(selector, SelectionKey.OP_ACCEPT);

				running = true;
			} catch (IOException e) {
				e.printStackTrace();
				running = false;
			}

			try {
				while (running) {
					int readyChannels = selector.select();
					if (readyChannels > 0)
						handleKeys(selector.selectedKeys());

					// Sleep while no recorder is active
					if (recorder == null)
						Thread.sleep(1000);
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Reached after STOPSERVER and after an exception in the loop alike.
			try {
				serverSocketChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			releaseAudio();
		}

		/** Stops and releases the recorder and the playback track, if any. */
		public void releaseAudio() {
			// Runs before each STARTAUDIO and when the loop ends; nulling the fields makes repeat
			// calls do nothing.
			if (recorder != null) {
				if (nativeLoaded) {
					nativeAudioRecordStop(recorder);
				} else {
					recorder.stop();
				}
				recorder.release();
				recorder = null;
			}
			if (track != null) {
				track.stop();
				track.release();
				track = null;
			}
		}
	};

	public int port;

	public AudioRecordServer(int port) {
		this.port = port;
	}

	public Thread thread = null;

	/**
	 * Static and set by main before the loop thread starts.
	 */
	public static boolean nativeLoaded = false;

	public final native void nativeAudioRecordStart(Object audioRecord);

	public final native void nativeAudioRecordStop(Object audioRecord);

	public static void main(String[] args) {
		// Strips entries up to the marker, e.g. "/a:/librootjava:/b" gives "/b" because indexOf
		// plus 14, the marker's length, skips it; a value ending in ":/librootjava" becomes null
		// and the variable is removed.
		String ldLibraryPath = System.getenv("LD_LIBRARY_PATH");
		if (ldLibraryPath != null) {
			if (ldLibraryPath.endsWith(":/librootjava")) {
				ldLibraryPath = null;
			} else if (ldLibraryPath.contains(":/librootjava:")) {
				ldLibraryPath = ldLibraryPath.substring(ldLibraryPath.indexOf(":/librootjava:") + 14);
			}
		}
		// The environment is changed only when ErrorReporter.isSupported() returns true; failures
		// go to ExceptionHandler.
		if (ErrorReporter.isSupported()) {
			try {
				if (ldLibraryPath == null)
					Os.unsetenv("LD_LIBRARY_PATH");
				else
					Os.setenv("LD_LIBRARY_PATH", ldLibraryPath, true);
			} catch (Exception e) {
				ExceptionHandler.handle(e);
			}
		}

		String path = null;
		try {
			if (args != null && args.length > 0)
				path = args[0];
			if (path != null) {
				// With no argument nothing is loaded, and recording uses the Java start and stop
				// calls.
				System.load(path + "/libNativeAudioRecord.so");
				nativeLoaded = true;
			}
		} catch (NoSuchFieldError e) {
			// The library is treated as loaded in this case
			nativeLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			Log.e("AudioRecordServer", "Error loading native library " + e);
			Log.e("AudioRecordServer", Log.getStackTraceString(e));
			// Any load failure other than NoSuchFieldError leaves nativeLoaded false and is only
			// logged.
			nativeLoaded = false;
		} catch (RuntimeException e) {
			Log.e("AudioRecordServer", "Error loading native library " + e);
			Log.e("AudioRecordServer", Log.getStackTraceString(e));
			nativeLoaded = false;
		} catch (Error e) {
			Log.e("AudioRecordServer", "Error loading native library " + e);
			Log.e("AudioRecordServer", Log.getStackTraceString(e));
			nativeLoaded = false;
		}

		// main blocks on join until the loop ends via STOPSERVER or an error.
		AudioRecordServer server = new AudioRecordServer(45554);
		server.thread = new Thread(server.new SocketLoop());
		server.thread.start();
		try {
			server.thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
