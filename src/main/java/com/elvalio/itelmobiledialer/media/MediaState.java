package com.elvalio.itelmobiledialer.media;

/**
 * The call's media status: 1 while its RTP audio runs, 0 otherwise.
 */
public final class MediaState {

	public static volatile int callStatus;
}
