/*
 * Displays pages of the online service on a full-screen canvas and lets the keys walk them. open
 * records the page and its params and shows a waiting line; onTimer then posts the request, and
 * show parses the reply into TextWidgets, lays them out and swaps them in. Keys scroll or select
 * through move and act through choose: a link opens another page, a box goes to a system TextBox
 * whose OK commandAction copies back, and a button posts the page's values. nickname and
 * phoneNumber are static, so every form and every request shares them.
 */
package First;

import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the pages of the online service. A page comes from the server as one widget a line: the
 * TextWidget kind, the link or button target (the label for boxes and hidden values) and the text,
 * split by tabs. The server's address is the suite's Express-URL property.
 */
public class ProfileForm extends FullCanvas implements CommandListener
{
	static String nickname = "", phoneNumber = "";
	static final String SCORE_PAGE = "rank";

	private MIDlet midlet;
	private GameMenu owner;
	private FrameTimer timer;
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private final int lineHeight = font.getHeight() + 2;
	private final int barHeight = font.getHeight() + 4;
	private Vector widgets = new Vector();
	/**
	 * selected indexes widgets, with -1 for none; scroll is the pixel offset of the view's top
	 * into the page; pageHeight is the bottom of the last widget.
	 */
	private int selected = -1, scroll = 0, pageHeight = 0;
	private String page, params;
	private TextWidget editing;
	private Command okCommand;

	public ProfileForm(MIDlet mid, GameMenu owner)
	{
		this.midlet = mid;
		this.owner = owner;
		timer = new FrameTimer(this);
	}

	/**
	 * Shows a waiting line and leaves the request to onTimer. A null page is the home page.
	 */
	void open(String page, String params)
	{
		// A null page becomes empty, so the URL is the Express-URL property alone.
		this.page = (page == null) ? "" : page;
		this.params = params;
		// The waiting text is itself a reply line (kind 0, no target), so show parses it like a
		// real page.
		show("0\t\t连接中...");
		// Until the request has run, keyPressed ignores every key but the left soft key.
		timer.schedule(0);
		repaint();
	}

	void onTimer()
	{
		try
		{
			// A parse error from show, such as a kind that is not a number, also lands here and
			// gives the failure line.
			show(fetch());
		} catch (Exception e)
		{
			show("0\t\t无法连接服务器");
		}
	}

	/**
	 * Posts the profile and the params as name=value lines, and returns the reply.
	 */
	private String fetch() throws IOException
	{
		HttpConnection c = (HttpConnection) Connector.open(midlet.getAppProperty("Express-URL") + page);
		try
		{
			c.setRequestMethod(HttpConnection.POST);
			OutputStream out = c.openOutputStream();
			// The profile values get quotes and a newline each; params are appended as given, so
			// callers pass whole name=value lines or an empty string.
			out.write(("nick=\"" + nickname + "\"\nphone=\"" + phoneNumber + "\"\n" + params).getBytes("UTF-8"));
			out.close();
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode());
			InputStream in = c.openInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			// The reply is buffered whole and decoded once, so a UTF-8 character is never split
			// between reads.
			for (int b = in.read(); b >= 0; b = in.read())
				reply.write(b);
			in.close();
			return new String(reply.toByteArray(), "UTF-8");
		} finally
		{
			c.close();
		}
	}

	private void show(String reply)
	{
		Vector page = new Vector();
		for (int start = 0; start < reply.length();)
		{
			int end = reply.indexOf('\n', start);
			if (end < 0)
				end = reply.length();
			String line = reply.substring(start, end);
			start = end + 1;
			// b is searched for after a, so only the first two tabs split the line and the text
			// may hold more; a line without two tabs, such as an empty one, is dropped.
			int a = line.indexOf('\t'), b = line.indexOf('\t', a + 1);
			if (a < 0 || b < 0)
				continue;
			int kind = Integer.parseInt(line.substring(0, a));
			TextWidget w = new TextWidget(0, 0, 0xFFFFFF, (kind == TextWidget.KIND_HIGHLIGHT) ? 0xFF : 0, font,
					TextWidget.ALIGN_LEFT);
			w.kind = kind;
			w.label = line.substring(a + 1, b);
			w.setText(line.substring(b + 1), lineHeight);
			page.addElement(w);
		}
		selected = -1;
		scroll = 0;
		// The new list is laid out before the field takes it, so widgets never holds a page
		// without positions.
		layoutPage(page);
		widgets = page;
	}

	/**
	 * Stacks the widgets from y 0, each at the bottom of the one before; heights 15 and 30 give
	 * tops 0 and 15 and a pageHeight of 45.
	 */
	private void layoutPage(Vector page)
	{
		int y = 0;
		for (int i = 0; i < page.size(); i++)
		{
			TextWidget w = (TextWidget) page.elementAt(i);
			w.moveTo(0, y);
			w.layout(lineHeight);
			y = w.bottom;
		}
		pageHeight = y;
	}

	private TextWidget widget(int i)
	{
		return (TextWidget) widgets.elementAt(i);
	}

	/**
	 * Selects the next selectable widget in the direction when it is on screen, and scrolls a line
	 * otherwise.
	 */
	private void move(int dir)
	{
		int view = GameLoop.SCREEN_SIZE - barHeight * 2;
		int i = selected + dir;
		while (i >= 0 && i < widgets.size() && !widget(i).isSelectable())
			i += dir;
		// The widget found is taken only if it overlaps the band from scroll to scroll + view; the
		// view then shifts to show it, the top winning when it is taller than the view.
		if (i >= 0 && i < widgets.size() && widget(i).top < scroll + view && widget(i).bottom > scroll)
		{
			selected = i;
			if (widget(i).bottom > scroll + view)
				scroll = widget(i).bottom - view;
			if (widget(i).top < scroll)
				scroll = widget(i).top;
		} else
		{
			// Otherwise the view scrolls a line, clamped to 0 and pageHeight - view; with a page
			// of 80 and a view of 100 the upper bound is -20, and max keeps 0.
			scroll = Math.max(0, Math.min(scroll + dir * lineHeight, pageHeight - view));
		}
	}

	private void choose(TextWidget w)
	{
		switch (w.kind)
		{
		case TextWidget.KIND_HIGHLIGHT:
			open(w.label, "");
			break;

		case TextWidget.KIND_BOX:
			editing = w;
			TextBox box = new TextBox(w.label, w.text, 64, TextField.ANY);
			// A new OK command each time; commandAction compares by identity, so any other
			// command, such as cancel, leaves the text alone.
			okCommand = new Command("确定", Command.OK, 1);
			box.addCommand(okCommand);
			box.addCommand(new Command("取消", Command.CANCEL, 1));
			box.setCommandListener(this);
			owner.showScreen(box);
			break;

		case TextWidget.KIND_BUTTON:
			// The button sends every box and hidden value of the page to its target.
			String values = "";
			for (int i = 0; i < widgets.size(); i++)
			{
				String value = widget(i).getValueText();
				if (value != null)
					values += value + "\n";
			}
			open(w.label, values);
			break;
		}
	}

	public void commandAction(Command command, Displayable display)
	{
		if (command == okCommand)
		{
			editing.setText(((TextBox) display).getString(), lineHeight);
			// The new text may change the box's height, so every widget below it is moved.
			layoutPage(widgets);
		}
		owner.showScreen(this);
	}

	protected void keyPressed(int keyCode)
	{
		if (keyCode == GameLoop.KEY_SOFT_LEFT)
		{
			owner.showScreen(owner);
			return;
		}
		// Other keys wait until the page has come.
		if (timer.isPending())
			return;
		if (keyCode == GameLoop.UP || keyCode == GameLoop.DOWN)
			move(keyCode == GameLoop.UP ? -1 : 1);
		else if (keyCode == GameLoop.FIRE && selected >= 0)
			choose(widget(selected));
		repaint();
	}

	protected void paint(Graphics g)
	{
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, GameLoop.SCREEN_SIZE, GameLoop.SCREEN_SIZE);
		Vector page = widgets;
		for (int i = 0; i < page.size(); i++)
			((TextWidget) page.elementAt(i)).paint(barHeight - scroll, g, i == selected);
		// The title bar on top and the soft key bar at the bottom cover the page's edges.
		g.setFont(font);
		g.setColor(70, 110, 70);
		g.fillRect(0, 0, GameLoop.SCREEN_SIZE, barHeight);
		g.fillRect(0, GameLoop.SCREEN_SIZE - barHeight, GameLoop.SCREEN_SIZE, barHeight);
		g.setColor(0xFFFFFF);
		g.drawString("游戏快车", 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("返回", 2, GameLoop.SCREEN_SIZE - barHeight + 2, Graphics.TOP | Graphics.LEFT);
	}
}
