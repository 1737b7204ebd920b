/*
 * Builds each request as a keyword followed by its fields, joined with tabs, and queues it on the
 * given ConnectionHandler, which adds the ending newline.
 */
package com.elvalio.itelmobiledialer.topup;

import android.text.TextUtils;

/**
 * Writes the requests of the top-up service's line protocol: a keyword and tab-separated fields.
 */
final class TopUpRequestSender {

	private TopUpRequestSender() {
	}

	private static void send(final ConnectionHandler connection, final String... fields) {
		// For example, requestOperatorList(c, "44", "u1") queues OPERATORS, 44 and u1 with a tab
		// between each.
		connection.send(TextUtils.join("\t", fields));
	}

	static void login(final ConnectionHandler connection, final String userName,
			final String password) {
		send(connection, "LOGIN", userName, password);
	}

	static void requestCountryList(final ConnectionHandler connection, final String userName) {
		send(connection, "COUNTRIES", userName);
	}

	static void requestOperatorList(final ConnectionHandler connection, final String countryId,
			final String userName) {
		send(connection, "OPERATORS", countryId, userName);
	}

	static void requestAmount(final ConnectionHandler connection, final String operatorId,
			final String service, final String mobile, final String userName) {
		send(connection, "AMOUNT", operatorId, service, mobile, userName);
	}

	/**
	 * The signature is the session token followed by the user name and password.
	 */
	static void requestTopUp(final ConnectionHandler connection, final String operatorId,
			final String mobile, final String amount, final String userName,
			final String signature) {
		send(connection, "TOPUP", operatorId, mobile, amount, userName, signature);
	}

	static void requestLogReport(final ConnectionHandler connection, final String[] ids,
			final String userName) {
		// The pending ids travel as one comma-separated field after the user name, e.g. {"a","b"}
		// becomes "a,b"; an empty array gives an empty field.
		send(connection, "LOG", userName, TextUtils.join(",", ids));
	}
}
