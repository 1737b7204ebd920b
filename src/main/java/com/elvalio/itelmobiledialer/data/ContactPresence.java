package com.elvalio.itelmobiledialer.data;

/**
 * The presence of one contact: its id, the number it is known by on the switch, the state (1
 * available, 2 busy, 3 away, 4 offline) and the note.
 */
public final class ContactPresence {
	public int id;
	public String number;
	public int presenceState;
	public String presenceNote;
}
