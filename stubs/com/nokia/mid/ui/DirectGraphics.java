/*
 * Replacement for the Nokia UI API's DirectGraphics (no registry serves that API): an image draw
 * with a manipulation. DirectUtils hands it on to MIDP 2's Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Declares just one constant and method, unlike Nokia's much larger interface.
 */
public interface DirectGraphics {

	int FLIP_HORIZONTAL = 1;

	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
