// Stand-in for the Android port's harmony.java.awt.Color (not served by any package repository):
// a java.awt.Color, so iText takes it.
package harmony.java.awt;

public class Color extends java.awt.Color {

	public Color(int r, int g, int b) {
		super(r, g, b);
	}
}
