package com.elvalio.itelmobiledialer.media;

/**
 * Counts the call's RTP packets: those received and those missing, the gaps in their sequence
 * numbers.
 */
public final class MediaStatistics {

	private static int received;
	private static int missing;
	private static int next = -1;

	public static synchronized int getReceivedPackets() {
		return received;
	}

	public static synchronized int getMissingPackets() {
		return missing;
	}

	public static synchronized void resetMissingPackets() {
		missing = 0;
	}

	public static synchronized void resetReceivedPackets() {
		received = 0;
	}

	/** Starts counting a new stream. */
	static synchronized void restart() {
		received = 0;
		missing = 0;
		next = -1;
	}

	/**
	 * Counts a packet with this 16-bit sequence number and returns how many sequence numbers it
	 * used up: 1, plus the missing ones before it. A late packet uses up none.
	 */
	static synchronized int packetReceived(final int sequence) {
		received++;
		final int gap = next < 0 ? 0 : (sequence - next) & 0xFFFF;
		if (gap >= 0x8000) {
			return 0;
		}
		missing += gap;
		next = (sequence + 1) & 0xFFFF;
		return gap + 1;
	}
}
