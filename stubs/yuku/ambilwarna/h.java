// Stand-in for the colour-picker library: the listener that receives the picked colour.
package yuku.ambilwarna;

public interface h {
	/** Called with the colour the user confirmed. */
	void a(int color);
}
