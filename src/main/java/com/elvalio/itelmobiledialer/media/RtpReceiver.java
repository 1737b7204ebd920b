package com.elvalio.itelmobiledialer.media;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.SocketTimeoutException;

/**
 * Plays the call's received RTP audio (big-endian samples) on the speaker as 16-bit PCM, times the in gain, and counts its packets. It asks the call
 * screen to rate the link after every 500 sequence numbers (so missing / 5 is the share lost in
 * per cent) and after each second without a packet.
 */
final class RtpReceiver implements Runnable {

	private static final int WINDOW = 500;

	private final RtpSession session;

	RtpReceiver(final RtpSession session) {
		this.session = session;
	}

	public void run() {
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RtpSession.RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(8 * RtpSession.SAMPLES,
						AudioTrack.getMinBufferSize(RtpSession.RATE, AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
		track.play();
		final byte[] buffer = new byte[RtpSession.HEADER + 2 * RtpSession.SAMPLES];
		final byte[] samples = new byte[2 * RtpSession.SAMPLES];
		final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		int window = 0;
		while (session.running) {
			try {
				session.socket.setSoTimeout(1000);
				session.socket.receive(packet);
				if (packet.getLength() < RtpSession.HEADER) {
					continue;
				}
				window += MediaStatistics.packetReceived(((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF));
				final int count = (packet.getLength() - RtpSession.HEADER) / 2;
				for (int i = 0; i < count; i++) {
					final int sample = RtpSession.amplify((short) ((buffer[RtpSession.HEADER + 2 * i] << 8)
							| (buffer[RtpSession.HEADER + 2 * i + 1] & 0xFF)), MediaSettings.inGain);
					samples[2 * i] = (byte) sample;
					samples[2 * i + 1] = (byte) (sample >> 8);
				}
				track.write(samples, 0, 2 * count);
				if (window >= WINDOW) {
					window = 0;
					rate();
				}
			} catch (final SocketTimeoutException e) {
				rate();
			} catch (final IOException e) {
				break;
			}
		}
		track.stop();
		track.release();
	}

	private void rate() {
		LocalBroadcastManager.getInstance(session.context).sendBroadcast(
				new Intent(SIPProvider.CALL_ACTION).putExtra("linkquality", true));
	}
}
