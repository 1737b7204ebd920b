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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Plays the call's received RTP audio, times the in gain, and counts its packets. It asks the call
 * screen to rate the link after every 500 sequence numbers and after each second without a
 * packet, which starts the counts and the window afresh. Video packets are left out.
 */
final class RtpReceiver implements Runnable {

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
		final ByteBuffer in = ByteBuffer.allocate(RtpSession.HEADER + 2 * RtpSession.SAMPLES);
		final ByteBuffer out = ByteBuffer.allocate(2 * RtpSession.SAMPLES).order(ByteOrder.LITTLE_ENDIAN);
		final DatagramPacket packet = new DatagramPacket(in.array(), in.capacity());
		int window = 0;
		while (session.running) {
			try {
				session.socket.receive(packet);
				if ((in.get(1) & 0x7F) == RtpSession.VIDEO) {
					continue;
				}
				window += MediaStatistics.packetReceived(in.getShort(2) & 0xFFFF);
				final int count = (packet.getLength() - RtpSession.HEADER) / 2;
				for (int i = 0; i < count; i++) {
					out.putShort(2 * i, RtpSession.amplify(in.getShort(RtpSession.HEADER + 2 * i),
							MediaSettings.inGain));
				}
				track.write(out.array(), 0, Math.max(0, 2 * count));
				if (window >= 500) {
					window = 0;
					rate();
				}
			} catch (final SocketTimeoutException e) {
				window = 0;
				MediaStatistics.restart();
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
