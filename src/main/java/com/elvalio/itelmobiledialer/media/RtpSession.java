package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The call's audio over RTP on one UDP socket: every 20 ms a frame of 160 samples (8 kHz, 16 bit)
 * from the microphone, times the out gain, goes to the other end; RtpReceiver plays what comes
 * back. A video call's encoded frames go out on the same socket (sendVideo).
 */
public final class RtpSession implements Runnable {

	static final int RATE = 8000;
	static final int SAMPLES = 160;
	static final int HEADER = 12;

	final Context context;
	final DatagramSocket socket;
	volatile boolean running;
	private ScheduledExecutorService sender;
	private AudioRecord record;
	private final short[] samples = new short[SAMPLES];
	private final ByteBuffer packet = ByteBuffer.allocate(HEADER + 2 * SAMPLES);
	private short sequence;

	public RtpSession(final Context context) throws SocketException {
		this.context = context;
		socket = new DatagramSocket();
		socket.setSoTimeout(1000);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	/** Starts sending to and receiving from the other end's "host:port". */
	public synchronized void start(final String address) {
		final int colon = address.lastIndexOf(':');
		try {
			socket.connect(new InetSocketAddress(address.substring(0, colon),
					Integer.parseInt(address.substring(colon + 1))));
		} catch (final Exception e) {
			return;
		}
		record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, Math.max(4 * SAMPLES, AudioRecord.getMinBufferSize(
						RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
		record.startRecording();
		packet.put(0, (byte) 0x80).put(1, (byte) 11).putInt(8, new Random().nextInt());
		MediaStatistics.restart();
		MediaState.callStatus = 1;
		running = true;
		new Thread(new RtpReceiver(this), "RTP receive").start();
		sender = Executors.newSingleThreadScheduledExecutor();
		sender.scheduleAtFixedRate(this, 0, 1000 * SAMPLES / RATE, TimeUnit.MILLISECONDS);
	}

	public synchronized void stop() {
		running = false;
		MediaState.callStatus = 0;
		socket.close();
		if (sender != null) {
			sender.shutdown();
			try {
				sender.awaitTermination(1, TimeUnit.SECONDS);
			} catch (final InterruptedException e) {
			}
			record.stop();
			record.release();
		}
	}

	/** Sends one frame. */
	public void run() {
		final int read = record.read(samples, 0, SAMPLES);
		if (read <= 0 || !running) {
			return;
		}
		packet.putShort(2, sequence).putInt(4, sequence++ * SAMPLES);
		for (int i = 0; i < read; i++) {
			packet.putShort(HEADER + 2 * i, amplify(samples[i], MediaSettings.outGain));
		}
		try {
			socket.send(new DatagramPacket(packet.array(), HEADER + 2 * read));
		} catch (final IOException e) {
		}
	}

	/** The video's RTP payload type (JPEG) and the most frame bytes one packet carries. */
	static final int VIDEO = 26;
	private static final int CHUNK = 1200;
	private final ByteBuffer video = ByteBuffer.allocate(HEADER + 4 + CHUNK);
	private short videoSequence;

	/**
	 * Sends one encoded frame in packets of payload type VIDEO, each with its offset in the frame
	 * after the RTP header; the last one is marked.
	 */
	public synchronized void sendVideo(final byte[] frame) {
		video.put(0, (byte) 0x80).putInt(4, (int) (System.nanoTime() / 11111)).putInt(8, packet.getInt(8) + 1);
		for (int offset = 0; offset < frame.length && running; offset += CHUNK) {
			final int length = Math.min(CHUNK, frame.length - offset);
			video.put(1, (byte) (VIDEO | (offset + length == frame.length ? 0x80 : 0)))
					.putShort(2, videoSequence++).putInt(HEADER, offset);
			System.arraycopy(frame, offset, video.array(), HEADER + 4, length);
			try {
				socket.send(new DatagramPacket(video.array(), HEADER + 4 + length));
			} catch (final IOException e) {
				return;
			}
		}
	}

	static short amplify(final int sample, final int gain) {
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * gain));
	}
}
