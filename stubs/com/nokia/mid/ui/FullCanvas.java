/*
 * Replacement for the Nokia UI API's FullCanvas (no registry serves that API): a Canvas in
 * MIDP 2's full-screen mode. The device profile gives the soft keys the codes -6 and -7, so they
 * reach keyPressed.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Lacks Nokia's KEY_SOFTKEY constants, and addCommand doesn't throw as Nokia's does.
 */
public abstract class FullCanvas extends Canvas {

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
