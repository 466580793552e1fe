// Stand-in for the licence-check library's callback interface (the library is not served).
package com.a.a.a.a;

/**
 * Receives the licence server's answer; 291 would mean "retry".
 */
public interface m {
	void a(int reason);
}
