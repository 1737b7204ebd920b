package com.elvalio.itelmobiledialer.topup;

/**
 * The service's quote for a top-up: status "0" with the amount and the quote text, or another
 * status with the reason.
 */
final class AmountInfo {

	final String statusCode;
	final String amount;
	final String message;

	AmountInfo(final String statusCode, final String amount, final String message) {
		this.statusCode = statusCode;
		this.amount = amount;
		this.message = message;
	}
}
