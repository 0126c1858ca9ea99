/*
 * Stand-in for the Amazon in-app purchasing SDK (not the real SDK): only the members that the
 * app's billing code calls. A position in a user's purchase history, kept as text between sessions.
 */
package com.amazon.inapp.purchasing;

public final class Offset {

	public static final Offset BEGINNING = new Offset("BEGINNING");

	private final String value;

	private Offset(String value) {
		this.value = value;
	}

	public static Offset fromString(String value) {
		return BEGINNING.value.equals(value) ? BEGINNING : new Offset(value);
	}

	@Override
	public String toString() {
		return value;
	}
}
