/*
 * A splash canvas that draws a background image with a loading caption, and starts the loop from
 * paint. The first update stops the loop, plays a tone sequence once and asks CatMID to create the
 * game.
 */
package First;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends GameLoop
{
	private Image background = null;

	public void update()
	{
		// Stopping first keeps the tone and game creation from repeating on later ticks.
		stop();
		Sound s = new Sound(new byte[]
		{ 2, 74, 58, 64, 4, 0, 59, 28, -126, 80, 39, 2, -80, 47, 2, -80, 49, 2, -16, 53, 3, 48, 52, -62, 80,
				39, 2, -80, 47, 3, 16, 47, 3, 80, 51, 3, -112, 55, 3, -116, 39, 2, -80, 46, -61, -116, 40, -61, -116, 0
		}, Sound.FORMAT_TONE);
		s.setGain(240);
		s.play(1);
		CatMID.createGame();
	}

	public LoadingCanvas(CatMID mid)
	{
		super(mid);
		try
		{
			background = Image.createImage("/st.png");
		} catch (Exception _ex)
		{
		}
	}

	protected void paint(Graphics g)
	{
		int w = getWidth();
		int h = getHeight();
		g.setColor(0xffffff);
		g.fillRect(0, 0, w, h);
		if (background != null)
		{
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			g.setColor(0xffffff);
			// The caption is drawn in white one pixel down and right, then in black, giving it a
			// shadow.
			g.drawString("载入中，请等待....", 11, background.getHeight() - 19, Graphics.TOP | Graphics.LEFT);
			g.setColor(0);
			g.drawString("载入中，请等待....", 10, background.getHeight() - 20, Graphics.TOP | Graphics.LEFT);
		}
		// Starting the loop here means update runs only after the splash has been painted at least
		// once.
		beginRunning();
	}
}
