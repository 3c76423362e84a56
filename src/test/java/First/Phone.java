/*
 * Harness shared by both test classes: start boots the emulator and the suite once per JVM, and
 * the other helpers act on whatever screen is current. Input goes through the emulator's
 * DisplayAccess, and press and command then wait in settle so that a check sees the effect of its
 * keys. get and set reach private fields up the class chain, and deal and cards build fixed hands
 * for the rule checks.
 */
package First;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs First.CatMID once for the whole test run in MicroEmulator's headless runner, with the
 * device profile, an RMS in memory and the suite's properties pointing the online service at a
 * free localhost port, and drives it by the phone's key codes and commands.
 */
class Phone {
	static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, KEY_4 = 52;
	/**
	 * Zero until start has run, so it also marks the emulator as started.
	 */
	static int port;

	static synchronized void start() throws Exception {
		if (port != 0)
			return;
		// Binding port 0 lets the system pick a free port; the socket is closed again so the
		// server can take that port later.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File jad = File.createTempFile("first", ".jad");
		jad.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("First.jad").toPath()), "UTF-8");
		// Only the host and port in the jad change, so Express-URL keeps its path and points at
		// the chosen port.
		Files.write(jad.toPath(), text.replace("localhost:8765", "localhost:" + port).getBytes("UTF-8"));
		Headless.main(new String[] { "--appclassloader", "system", "--device", "device/device.xml", "--propertiesjad",
				jad.getPath(), "First.CatMID" });
		waitFor(GameMenu.class);
	}

	/** Starts the suite again in the same emulator, with the statics a new VM would have. */
	static void restart() throws Exception {
		// One JVM keeps these statics across the restart; setting them back makes job10 see only
		// what the suite loads from the store.
		CatMID.game = null;
		KeyConfigCanvas.soundOn = Game.uploadToServer = true;
		ProfileForm.nickname = ProfileForm.phoneNumber = "";
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		waitFor(GameMenu.class);
	}

	static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return display().getCurrent();
	}

	/** Presses and releases each key, and waits until the phone has handled them. */
	static void press(int... keys) throws Exception {
		DisplayAccess display = display();
		for (int key : keys) {
			display.keyPressed(key);
			display.keyReleased(key);
		}
		settle(display);
	}

	/** Waits until the events queued so far on that display have been handled. */
	static void settle(DisplayAccess display) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The runnable is queued behind the key events already sent, so its run means they have
		// been handled.
		display.getDisplay().callSerially(done::countDown);
		// An ended suite handles no more events.
		for (int i = 0; i < 200 && CatMID.instance != null; i++)
			if (done.await(50, TimeUnit.MILLISECONDS))
				return;
	}

	/** Gives the current screen's command with that label, as its soft key does. */
	static void command(String label) throws Exception {
		// The first command whose label matches is given.
		Vector<?> commands = display().getCurrentUI().getCommandsUI();
		for (Object ui : commands) {
			Command c = ((CommandUI) ui).getCommand();
			if (c.getLabel().equals(label)) {
				display().commandAction(c, current());
				settle(display());
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + current());
	}

	static <T> T waitFor(Class<T> screen) throws Exception {
		// Polls for up to 10 seconds, then fails naming the screen actually shown.
		for (int i = 0; i < 200 && !screen.isInstance(current()); i++)
			Thread.sleep(50);
		if (!screen.isInstance(current()))
			throw new AssertionError("showing " + current() + ", not " + screen.getSimpleName());
		return screen.cast(current());
	}

	/** Opens the menu on the table, moves to the 1-based item and chooses it. */
	static void choose(int item) throws Exception {
		press(SOFT_LEFT);
		int selected = (Integer) get(CatMID.game.stage, "selected");
		// Steps down from the current item, wrapping over six; from item 5 (index 4) to item 2 it
		// presses DOWN three times.
		for (int i = selected; i != item - 1; i = (i + 1) % 6)
			press(DOWN);
		press(FIRE);
	}

	/**
	 * Stops the table's own frame loop, so that a test runs the frames itself by calling update,
	 * and returns the game.
	 */
	static Game freeze() throws Exception {
		CatMID.game.setDelay(Integer.MAX_VALUE);
		Thread.sleep(200);
		return (Game) get(CatMID.game, "controller");
	}

	/** Waits for the service's page, and gives its texts one a line. */
	static String page(ProfileForm form) throws Exception {
		// Waits up to 5 seconds while the request is pending.
		for (int i = 0; i < 100 && ((FrameTimer) get(form, "timer")).isPending(); i++)
			Thread.sleep(50);
		String page = "";
		for (Object w : (Vector<?>) get(form, "widgets"))
			page += ((TextWidget) w).text + "\n";
		return page;
	}

	/** Moves down the page until a widget of that kind is selected. */
	static void select(ProfileForm form, int kind) throws Exception {
		Vector<?> widgets = (Vector<?>) get(form, "widgets");
		for (int i = 0; i < 20; i++) {
			press(DOWN);
			int selected = (Integer) get(form, "selected");
			if (selected >= 0 && ((TextWidget) widgets.elementAt(selected)).kind == kind)
				return;
		}
		throw new AssertionError("no widget of kind " + kind);
	}

	static Object get(Object o, String name) throws Exception {
		return field(o, name).get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		field(o, name).set(o, value);
	}

	private static Field field(Object o, String name) throws Exception {
		// The search climbs the superclasses, so a private field declared in a parent is found; it
		// throws once the top class has been checked.
		for (Class<?> c = o.getClass();; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null)
					throw e;
			}
	}

	/** Fills the pile's hand from its deck, card by card as the deal does. */
	static void deal(CardPile pile, int... ranks) throws Exception {
		CardDeck deck = (CardDeck) get(pile, "deck");
		// Suits run 0 to 3 by position, so the ranks 9, 4, 12 get suits 0, 1 and 2.
		Card[] cards = new Card[ranks.length];
		for (int i = 0; i < ranks.length; i++)
			cards[i] = new Card(null, null, ranks[i], i % 4);
		set(deck, "cards", cards);
		set(deck, "dealIndex", 0);
		deck.setPhase(CardDeck.PHASE_DEAL);
		for (int i = 0; i < ranks.length; i++) {
			pile.takeFromDeck();
			pile.tick();
			pile.tick();
			pile.tick();
		}
	}

	static Card[] cards(int... ranks) {
		// Always four slots: missing ranks stay null and a suit is the card's index, so cards(5)
		// is a 5 of suit 0 and three nulls; more than four ranks overflow the array.
		Card[] cards = new Card[4];
		for (int i = 0; i < ranks.length; i++)
			cards[i] = new Card(null, null, ranks[i], i);
		return cards;
	}
}
