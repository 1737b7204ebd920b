package com.elvalio.itelmobiledialer.topup;

/**
 * The service's answer to a top-up: status 1 done, 0 declined, any other pending; its id.
 */
final class TopUpResult {

	final int status;
	final String id;
	final String message;

	TopUpResult(final int status, final String id, final String message) {
		this.status = status;
		this.id = id;
		this.message = message;
	}
}
