// Stand-in for the licence-check library's checker: no licence server can be reached, so every
// check is refused (never 291).
package com.a.a.a.a;

public final class LicenseChecker {
	/** the reason handed on for a refused licence: anything but 291, which asks for a retry */
	public static final int NOT_LICENSED = 1;

	public void checkAccess(m callback) {
		callback.a(NOT_LICENSED);
	}
}
