/*
 * Full-screen editor for key bindings, with one extra row that toggles sound. setLabels must
 * supply the two parallel label arrays before the canvas is painted or receives keys. paint lists
 * one row per action plus the sound row. keyPressed moves the cursor, toggles editing or sound,
 * writes key names and keeps the cursor in view. The left soft key saves through the owner and
 * shows the owner screen.
 */
package First;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KeyConfigCanvas extends FullCanvas {
	private GameMenu owner = null;	
	private Image cursorIcon;
	private Image background;
	
	private short cursorRow = 0;
	private short scrollTop = 0;
	private String[] keyNames = null;
	private String[] actionNames = null;
	private boolean editing = false;
	/**
	 * Static, so every instance shares one setting.
	 */
	public static boolean soundOn = true;	
	private Font font = Font.getFont(Font.FACE_SYSTEM, 
		Font.STYLE_PLAIN, Font.SIZE_SMALL);
	
	public KeyConfigCanvas(GameMenu the_owner)
		throws Exception {

		owner = the_owner;
		
		try {
			cursorIcon = Image.createImage("/msl.png");
			background = Image.createImage("/mbk.png");
		} catch (Exception e) {
			
		}
	}

	boolean setLabels(String[] action_names, String[] key_names) {
		// The arrays are kept by reference, so key names edited here change the caller's array.
		if (action_names.length != key_names.length) return false;
		
		actionNames = action_names;
		keyNames = key_names;
		return true;
	}

	protected void paint(Graphics g) {
		// Layout assumes a 128 by 128 screen, while keyPressed scrolls using the real getHeight.
		final int screen_width = 128;
		final int screen_height = 128;
		g.setFont(font);
		final int the_lineheight = font.getHeight() + 2;
		final String not_editing_btn = "修改";
		final String editing_btn = "完成";
		
		g.setColor(0);
		g.fillRect(0, 0, screen_width, screen_height);
		
		// 画出背景，提供留给软键的空间
		g.setColor(70, 110, 70);
		g.fillRect(0, screen_height - the_lineheight - 2, 
			screen_width, the_lineheight + 1);
		int soft_top = screen_height - the_lineheight - 1;
		for (int x = 0; x < screen_width; x += background.getWidth()) {
			g.drawImage(background, x, soft_top + (the_lineheight >> 1), 
				Graphics.VCENTER | Graphics.LEFT);
		}
		
		// 右边的软键的提示
		final String right_label = 
			editing ? editing_btn : not_editing_btn;

		// 画出软键提示
		g.setColor(0xbfbfbf);
		// Each label is drawn in light grey one pixel down and right, then in black on top, which
		// gives a shadow.
		g.drawString("好啦", 3, soft_top + 1, Graphics.TOP | Graphics.LEFT);
		g.drawString(right_label, screen_width - 
			font.stringWidth(right_label) - 1, soft_top + 1, 
				Graphics.TOP | Graphics.LEFT);

		g.setColor(0);
		g.drawString("好啦", 2, soft_top, Graphics.TOP | Graphics.LEFT);
		g.drawString(right_label, screen_width - 
			font.stringWidth(right_label) - 2, soft_top, 
				Graphics.TOP | Graphics.LEFT);
		
		int y = 2;
		g.setColor(0xffffaf);
		
		g.drawString("键盘配置", cursorIcon.getWidth(), y, 
			Graphics.TOP | Graphics.LEFT);
		y += the_lineheight;
		g.drawLine(0, y, screen_width, y);
		++y;
			
		// Rows run up to actionNames.length inclusive; the last one is the sound row, and rows
		// below the screen are still drawn.
		for (int row = scrollTop; row <= actionNames.length; ++row) {
			if (row == cursorRow) {
				g.setColor(0x4f4f5f);
				g.fillRect(0, y, screen_width, the_lineheight);
				g.drawImage(cursorIcon, 12, 
					y + (the_lineheight >> 1), Graphics.LEFT | Graphics.VCENTER);
					g.setColor(0xffbfbf);
				} else {
					g.setColor(0xffffff);
			}
			if (row < actionNames.length) {
				g.drawString(actionNames[row] + "[" + keyNames[row] + "]", 
					14 + cursorIcon.getWidth(), y + 1, Graphics.TOP | Graphics.LEFT);
			} else {
				g.drawString("音效[" + (soundOn ? "开" : "关") + "]", 
					14 + cursorIcon.getWidth(), y + 1, Graphics.TOP | Graphics.LEFT);
			}
			
			y += the_lineheight;
		}	
		
	}

	protected void keyPressed(int keyCode) {
		switch (keyCode) {
			case GameLoop.KEY_SOFT_RIGHT:
				// On the sound row, the right soft key toggles sound instead of editing, so
				// editing can only start on an action row.
				if (cursorRow == actionNames.length) {
					// 是音效处理
					soundOn = !soundOn;
					repaint();
					
				} else {
					editing = !editing;
					repaint();
				}
				return;
				
			case GameLoop.KEY_SOFT_LEFT:
			{
				owner.saveState();
				owner.showScreen(owner);
				return;
			}
				
		}
		
		String keyName = getKeyName(keyCode).toUpperCase();
		
		// While editing, any key, arrows included, becomes the name of the current row and the
		// cursor stays put, so cursorRow never reaches the sound row here.
		if (editing) {
			keyNames[cursorRow] = keyName;
		} else {
			if (keyCode == GameLoop.UP) {
				--cursorRow;
				// Moving up from row 0 wraps to the sound row, and moving down past it wraps to
				// row 0.
				if (cursorRow < 0) cursorRow = (short) keyNames.length;
			} else if (keyCode == GameLoop.DOWN) {
				++cursorRow;
				if (cursorRow > keyNames.length) cursorRow = 0;
			}
		}	
		// 如果动作标签将被滚动，则对滚动条目进行调整
		if (scrollTop > cursorRow) {
			scrollTop = cursorRow;
		} else {
			int the_lineheight = font.getHeight() + 2;
			// With a font 13 high, the line height is 15, as in paint, and (128 - 30) / 15 - 1 = 5.
			// The view scrolls so that the cursor stays within scrollTop + 5.
			int max_slots = 
				(getHeight() - (the_lineheight << 1)) / 
					the_lineheight;
			--max_slots;
			if (scrollTop + max_slots < cursorRow) {
				scrollTop = (short) (cursorRow - max_slots);
			}
		}
		
		repaint();
	}	
}
