package com.elvalio.itelmobiledialer.topup;

/**
 * A country the top-up service serves.
 */
final class CountryItem {

	final String id;
	final String name;

	CountryItem(final String id, final String name) {
		this.id = id;
		this.name = name;
	}
}
