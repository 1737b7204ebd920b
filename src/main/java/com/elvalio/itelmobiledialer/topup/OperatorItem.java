package com.elvalio.itelmobiledialer.topup;

/**
 * A mobile operator of the chosen country and the amounts (services) it can be topped up with.
 */
final class OperatorItem {

	private final String id;
	private final String name;
	final String[] services;

	OperatorItem(final String id, final String name, final String[] services) {
		this.id = id;
		this.name = name;
		this.services = services;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}
}
