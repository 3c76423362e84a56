/*
 * Shows a box of text items on the 128-pixel screen, opened and closed with the soft keys or fire
 * and stepped with up and down. handleKey returns the 1-based item when fire or the left soft key
 * closes the open menu, -1 while the menu keeps the key, and 0 when a closed menu ignores it.
 * animate, called once per frame, cycles the knob wobble on the selected row and counts down the
 * text wave that moveUp and moveDown start. paint draws the soft-key images and, when the menu is
 * open, the rows.
 */
package First;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu {

	private String[] items = null;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int x, y, width, height;
	private Image tileImage;
	private Image knobImage = null;
	private Image dimBackground = null;
	private Image activeBackground = null;
	private Image optionalImage = null;
	private Image selectedBox = null;
	private int rowHeight;
	/**
	 * Frames the text wave lasts after each move, and also the divisor that scales the wave down.
	 */
	private int waveTime = 12;
	/**
	 * Knob offsets, one per frame, cycling through all nine.
	 */
	private int[] wobbleOffsets = { 0, -1, -2, -3, -4, -3, -2, -1, 0 };
	private int wobblePos = 0, waveCounter = 0;
	private int selected = 0;
	/**
	 * Vertical character offsets for the wave, indexed by each character's phase plus the frames
	 * elapsed.
	 */
	private int[] pulseOffsets = { 6, 4, 0, -4, -6, -4, 0, 6 };
	private boolean active = false;

	public static final int POSITION_CENTER = 0, POSITION_BOTTOM_LEFT = 1, POSITION_BOTTOM_RIGHT = 2,
			POSITION_TOP_LEFT = 3, POSITION_TOP_RIGHT = 4;

	public Menu(String[] items, boolean includeOptional, int position) throws Exception {
		this.items = items;
		tileImage = Image.createImage("/mbk.png");
		knobImage = Image.createImage("/msl.png");
		dimBackground = Image.createImage("/mm.png");
		if (includeOptional) {
			optionalImage = Image.createImage("/mps.png");
		}
		activeBackground = Image.createImage("/mpl.png");
		selectedBox = Image.createImage("/mrs.png");
		int w = 0, itemW;
		for (int i = 0; i < this.items.length; i++) {
			// Empty items count as width 0.
			itemW = (this.items[i].length() > 0) ? font.stringWidth(this.items[i]) : 0;
			if (w < itemW) {
				w = itemW;
			}
		}
		// Leaves room for a knob and padding on each side of the widest item. Widest item 40 with
		// knob 6 gives 68, and POSITION_CENTER then centres it at x = 30 on the 128-pixel screen.
		width = w + (knobImage.getWidth() + 8) * 2;
		// Each row gets six pixels of padding, and the box gets two more in height for its border.
		rowHeight = font.getHeight() + 6;
		height = rowHeight * this.items.length + 2;
		// Positions are the corners or the centre of the 128 by 128 screen; any other value leaves
		// x and y at 0.
		switch (position) {
		case POSITION_CENTER:
			x = (128 - width) >> 1;
			y = (128 - height) >> 1;
			break;
		case POSITION_BOTTOM_LEFT:
			x = 0;
			y = 128 - height;
			break;
		case POSITION_BOTTOM_RIGHT:
			x = 128 - width;
			y = 128 - height;
			break;
		case POSITION_TOP_LEFT:
			x = 0;
			y = 0;
			break;
		case POSITION_TOP_RIGHT:
			x = 128 - width;
			y = 0;
			break;
		}
	}

	boolean isActive() {
		return active;
	}

	// Opens the menu, or closes it and returns the chosen item (1-based).
	int open() {
		if (active) {
			active = false;
			return selected + 1;
		}
		// Opening restarts the wobble and clears any wave but keeps the last selected item.
		active = true;
		wobblePos = 0;
		waveCounter = 0;
		return -1;
	}

	/**
	 * Both moves wrap at the ends and restart the wave for the new item.
	 */
	void moveUp() {
		selected--;
		if (selected < 0) {
			selected = items.length - 1;
		}
		waveCounter = waveTime;
	}

	void moveDown() {
		selected++;
		if (selected >= items.length) {
			selected = 0;
		}
		waveCounter = waveTime;
	}

	void animate() {
		if (!active) {
			return;
		}
		// wobblePos cycles from 0 to 8, while waveCounter stops at 0.
		if (wobblePos + 1 < wobbleOffsets.length) {
			wobblePos++;
		} else {
			wobblePos = 0;
		}
		if (waveCounter > 0) {
			waveCounter--;
		}
	}

	int handleKey(int code) {
		switch (code) {
		// The right soft key only closes the menu, returning -1 without a choice.
		case GameLoop.KEY_SOFT_RIGHT:
			if (isActive()) {
				open();
				return -1;
			}
			break;
		// The left soft key toggles the menu: -1 when opening, the choice when closing.
		case GameLoop.KEY_SOFT_LEFT:
			return open();
		case GameLoop.FIRE:
			if (isActive()) {
				return open();
			}
			break;
		case GameLoop.DOWN:
			if (isActive()) {
				moveDown();
				return -1;
			}
			break;
		case GameLoop.UP:
			if (isActive()) {
				moveUp();
				return -1;
			}
			break;
		}
		return (isActive() ? -1 : 0);
	}

	void paint(Graphics g, int state) {
		int right = 127;
		int bottom = 127;
		// Closed: the left soft-key image always shows, and the right one depends on the game
		// state. The optional image exists only when the constructor asked for it.
		if (!active) {
			g.drawImage(dimBackground, 1, bottom, Graphics.LEFT | Graphics.BOTTOM);
			switch (state) {
			case GameLoop.STATE_INIT:
				g.drawImage(activeBackground, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			case GameLoop.STATE_RUNNING:
				if (optionalImage != null) {
					g.drawImage(optionalImage, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
				}
				break;
			case GameLoop.STATE_PAUSED:
				g.drawImage(activeBackground, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
				break;
			}
		} else {
			g.drawImage(activeBackground, 1, bottom, Graphics.LEFT | Graphics.BOTTOM);
			g.drawImage(selectedBox, right, bottom, Graphics.RIGHT | Graphics.BOTTOM);
			// The dark fill offset by 2 pixels is the shadow behind the black frame.
			g.setColor(0x3F3F3F);
			g.fillRect(x + 2, y + 2, width, height);
			g.setColor(0x000000);
			g.drawRect(x, y, width - 1, height - 1);
			int rowX = x + 1;
			int rowY = y + 1;
			g.setFont(font);
			for (int i = 0; i < items.length; i++) {
				drawButton(rowX, rowY, width - 2, rowHeight, g, i == selected, items[i]);
				rowY += rowHeight;
			}
			// The text of a newly selected item waves for a short while.
			if (waveCounter <= 0) {
				return;
			}
			String text = items[selected];
			if (text.length() <= 0) {
				return;
			}
			int textW = font.stringWidth(text);
			// charX starts where drawButton centres the text, so the wave lines up with the plain
			// string it replaces.
			int charX = rowX + ((width - 2 - textW) >> 1);
			int charY = 1 + y + rowHeight * selected + ((rowHeight - font.getHeight()) >> 1);
			// textOffset grows by one each frame, sliding the wave along the text.
			int textOffset = (waveTime - waveCounter);
			int maxIndex = text.length() - 1, phase = 0;
			for (int i = 0; i < text.length(); i++) {
				phase = 0;
				if (i > 0) {
					// Spreads phases 0 to 7 across the text: for five letters maxIndex is 4 and
					// the phases are 0, 1, 3, 5, 7. The i > 0 guard avoids dividing by zero for a
					// single letter.
					phase = i * (pulseOffsets.length - 1) / maxIndex;
				}
				// The wave shrinks as waveCounter counts down. At 12 the offset reaches ±6, at 6
				// it is ±3, and at 1 every offset rounds to 0.
				int pulseIndex = (phase + textOffset) % pulseOffsets.length, waveY = pulseOffsets[pulseIndex]
						* waveCounter / waveTime;
				g.setColor(0xBFBFBF);
				g.drawChar(text.charAt(i), charX + 1, charY + waveY + 1, Graphics.TOP | Graphics.LEFT);
				g.setColor(0x7F0000);
				g.drawChar(text.charAt(i), charX, charY + waveY, Graphics.TOP | Graphics.LEFT);
				charX += font.charWidth(text.charAt(i));
			}
		}
	}

	private void drawButton(int x, int y, int width, int height, Graphics g, boolean selected, String text) {
		g.setColor(70, 110, 70);
		g.fillRect(x, y, width, height);
		// Only whole tiles are drawn, with the leftover split on both sides: width 66 with 8-pixel
		// tiles gives 8 tiles starting 1 pixel in.
		int tileW = tileImage.getWidth(), numX = width / tileW;
		int tileX = x + ((width - numX * tileW) >> 1);
		int tileY = y + (height >> 1);
		for (int i = 0; i < numX; i++) {
			g.drawImage(tileImage, tileX, tileY, Graphics.LEFT | Graphics.VCENTER);
			tileX += tileW;
		}
		int textW = (text.length() > 0) ? font.stringWidth(text) : 0;
		int x0 = x + ((width - textW) >> 1), y0 = y + ((height - font.getHeight()) >> 1);
		// Unselected rows get a light top-left edge and a dark bottom-right edge. The selected row
		// instead gets a knob on each side of its text, the right one mirrored through
		// DirectGraphics, and negative wobble offsets push both knobs outward by up to 4 pixels.
		if (!selected) {
			g.setColor(120, 200, 120);
			g.drawLine(x, y + 1, x, y + height - 2);
			g.drawLine(x + 1, y, x + width - 2, y);
			g.setColor(40, 70, 40);
			g.drawLine(x + 1, y + height - 1, x + width - 2, y + height - 1);
			g.drawLine(x + width - 1, y + 1, x + width - 1, y + height - 2);
		} else {
			g.drawImage(knobImage, x0 - 3 + wobbleOffsets[wobblePos], y + (height >> 1), Graphics.RIGHT | Graphics.VCENTER);
			DirectGraphics dg = DirectUtils.getDirectGraphics(g);
			dg.drawImage(knobImage, x0 + textW + 3 - wobbleOffsets[wobblePos], y + (height >> 1), Graphics.LEFT | Graphics.VCENTER, DirectGraphics.FLIP_HORIZONTAL);
		}
		// The waving copy replaces the plain text while waveCounter is 2 or more. At 1 both are
		// drawn, but the wave offset is 0, so they overlap exactly.
		if (selected && waveCounter >= 2) {
			return;
		}
		g.setColor(0xBFBFBF);
		g.drawString(text, x0 + 1, y0 + 1, Graphics.LEFT | Graphics.TOP);
		g.setColor(selected ? 0x7F0000 : 0x000000);
		g.drawString(text, x0, y0, Graphics.LEFT | Graphics.TOP);
	}

	/**
	 * True when the clip rectangle's origin is the menu's top-left corner.
	 */
	boolean isAtOrigin(Graphics g) {
		int clipX = g.getClipX(), clipY = g.getClipY();
		if (clipX == x && clipY == y) {
			return true;
		}
		return false;
	}

}
