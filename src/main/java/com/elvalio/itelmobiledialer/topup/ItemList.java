package com.elvalio.itelmobiledialer.topup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list the top-up service sent (countries or operators) with the session token it gave.
 */
final class ItemList {

	final String token;
	final List items = new ArrayList();

	ItemList(final String token) {
		this.token = token;
	}
}
