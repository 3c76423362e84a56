/*
 * Drives the whole running suite through Phone as a user would, with key presses, soft-key
 * commands and reflective reads of private fields. JUnit runs the jobs in ascending name order,
 * and each leaves state the next needs: job04 rebinds key 4 and mutes the sound, job07 and job08
 * set the profile and the ranking, job09 saves them on exit and job10 checks that a restart loads
 * them back. Jobs that freeze the table advance the game by calling update themselves.
 */
package First;

import static First.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * One test a job of the program, run in order on the one running suite: each starts where the one
 * before left the phone, and the last two exit and start it again.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void job01StartShowsTheTable() throws Exception {
		assertSame(CatMID.game, waitFor(GameMenu.class));
		assertFalse(CatMID.game.stage.isActive());
		assertNotNull(get(CatMID.game, "controller"));
	}

	@Test
	public void job02MenuOpensMovesClosesAndChooses() throws Exception {
		Menu menu = CatMID.game.stage;
		press(SOFT_LEFT);
		assertTrue(menu.isActive());
		int selected = (Integer) get(menu, "selected");
		press(DOWN);
		// Moving down adds one and wraps over the six items, so 5 becomes 0.
		assertEquals((selected + 1) % 6, get(menu, "selected"));
		// The right soft key closes the menu without choosing anything.
		press(SOFT_RIGHT);
		assertFalse(menu.isActive());
		assertSame(CatMID.game, current());
		choose(GameMenu.MENU_SETTINGS);
		waitFor(KeyConfigCanvas.class);
		press(SOFT_LEFT);
		waitFor(GameMenu.class);
	}

	@Test
	public void job03NewGameDealsAndPlaysAGroup() throws Exception {
		Game game = freeze();
		CardPile me = dealNewGame(game)[0];
		assertTrue((Boolean) get(me, "highlighted"));
		int before = me.getCardCount();
		// Player 0 is highlighted after the deal, so these presses must put a group down; the loop
		// then gives the game up to 50 frames to show it.
		press(UP, UP);
		TrickTable table = (TrickTable) get(game, "table");
		for (int i = 0; i < 50 && table.countCards(null) == 0; i++)
			CatMID.game.update();
		assertTrue(table.countCards(null) > 0);
		// Every card that left the hand is on the table, and player 0 leads the trick.
		assertEquals(before - table.countCards(null), me.getCardCount());
		assertEquals(0, table.getLeader());
	}

	@Test
	public void job03WholeGameEndsInTheUploadForm() throws Exception {
		Game game = freeze();
		choose(GameMenu.MENU_NEW_GAME);
		CardPile me = ((CardPile[]) get(game, "players"))[0];
		// The cap of 20000 frames makes a game that never ends fail the wait below instead of
		// hanging.
		for (int i = 0; i < 20000 && CatMID.game.getState() == GameLoop.STATE_RUNNING; i++) {
			// Player 0 plays the group under the cursor, or passes when it does not beat the table.
			if ((Boolean) get(me, "highlighted") && me.getCardCount() > 0 && (Integer) get(game, "turn") == 0)
				press(UP, UP, DOWN, LEFT, UP);
			CatMID.game.update();
		}
		UploadScoreForm form = waitFor(UploadScoreForm.class);
		assertEquals(7, get(game, "round"));
		assertEquals("您的得分:" + game.getPlayerScore() + "分", ((StringItem) form.get(0)).getText());
		command("取消");
		waitFor(GameMenu.class);
	}

	@Test
	public void job04RebindAKeyAndTurnTheSoundOff() throws Exception {
		choose(GameMenu.MENU_SETTINGS);
		waitFor(KeyConfigCanvas.class);
		// Key 4 goes into the first key slot, which job10 reads back as "4"; the remaining presses
		// turn the sound off.
		press(SOFT_RIGHT, KEY_4, SOFT_RIGHT, DOWN, DOWN, DOWN, DOWN, SOFT_RIGHT);
		assertFalse(KeyConfigCanvas.soundOn);
		press(SOFT_LEFT);
		waitFor(GameMenu.class);

		CardPile me = dealNewGame(freeze())[0];
		// After the rebind key 4 puts the cursor on the last card, and LEFT leaves it there.
		press(KEY_4);
		assertEquals(me.getCardCount() - 1, get(me, "cursor"));
		press(LEFT);
		assertEquals(me.getCardCount() - 1, get(me, "cursor"));
	}

	@Test
	public void job05HelpOpensAndReturns() throws Exception {
		choose(GameMenu.MENU_HELP);
		HelpForm help = waitFor(HelpForm.class);
		assertTrue(((StringItem) help.get(0)).getText().contains("【规则】"));
		command("了解");
		waitFor(GameMenu.class);
	}

	@Test
	public void job07OnlineService() throws Exception {
		// ExpressServer is in the default package, which a class in First cannot import, so it is
		// loaded by name; it listens on the port Phone wrote into the jad.
		HttpServer server = (HttpServer) Class.forName("ExpressServer").getMethod("start", int.class).invoke(null,
				port);
		try {
			choose(GameMenu.MENU_EXPRESS);
			ProfileForm form = waitFor(ProfileForm.class);
			assertTrue(page(form).contains("欢迎来到游戏快车"));
			select(form, TextWidget.KIND_HIGHLIGHT);
			press(FIRE);
			assertTrue(page(form).startsWith("积分排行榜"));
			select(form, TextWidget.KIND_HIGHLIGHT);
			press(FIRE);
			assertTrue(page(form).contains("欢迎来到游戏快车"));
			select(form, TextWidget.KIND_BOX);
			press(FIRE);
			// The digits go into the TextBox the box opened, and its OK copies them into the box
			// widget.
			waitFor(TextBox.class).setString("13800001111");
			command("确定");
			waitFor(ProfileForm.class);
			select(form, TextWidget.KIND_BUTTON);
			press(FIRE);
			String reply = page(form);
			// The server echoes every posted value, so the reply holds both the box's number and
			// the hidden from=home.
			assertTrue(reply, reply.contains("已向 13800001111 推荐") && reply.contains("from=home"));
			press(SOFT_LEFT);

			// Choice 0 sends the score online: confirming the form opens the service's ranking
			// page, where Bob now leads.
			upload("Bob", "5550123", 0, 77);
			assertTrue(page(waitFor(ProfileForm.class)).contains("1. Bob 77"));
			press(SOFT_LEFT);
			choose(GameMenu.MENU_RANKING);
			// While the online choice stands, the menu's ranking item opens the service's page
			// too.
			assertTrue(page(waitFor(ProfileForm.class)).contains("1. Bob 77"));
			press(SOFT_LEFT);
		} finally {
			server.stop(0);
		}
		choose(GameMenu.MENU_EXPRESS);
		// With the server gone, the page holds only the failure line.
		assertEquals("无法连接服务器\n", page(waitFor(ProfileForm.class)));
		press(SOFT_LEFT);
		waitFor(GameMenu.class);
	}

	@Test
	public void job08UploadLocallyTakesItsPlaceInTheRanking() throws Exception {
		// Choice 1 ranks locally; the empty name is stored as the default name, and the last
		// upload shows the ranking: 50, then Cat with 40, then Ann with 30.
		upload("Ann", "", 1, 30);
		upload("", "", 1, 50);
		upload("Cat", "", 1, 40);
		RankScreen ranks = waitFor(RankScreen.class);
		assertEquals(3, get(ranks, "count"));
		assertArrayEquals(new String[] { "玩家", "Cat", "Ann" }, head((String[]) get(ranks, "names")));
		press(FIRE);
		choose(GameMenu.MENU_RANKING);
		ranks = waitFor(RankScreen.class);
		assertEquals(50, ((int[]) get(ranks, "scores"))[0]);
		press(DOWN);
		assertSame(ranks, current());
		press(FIRE);
		waitFor(GameMenu.class);
	}

	@Test
	public void job09ExitSaves() throws Exception {
		GameMenu menu = CatMID.game;
		// Deleting the store first means the one record counted below was written by this exit.
		RecordStore.deleteRecordStore("first");
		choose(GameMenu.MENU_EXIT);
		assertNull(CatMID.instance);
		assertEquals(GameLoop.STATE_EXIT, menu.getState());
		assertEquals(1, RecordStore.openRecordStore("first", false).getNumRecords());
	}

	@Test
	public void job10RestartLoadsWhatWasSaved() throws Exception {
		restart();
		assertEquals("4", ((String[]) get(CatMID.game, "_keyNames"))[0]);
		assertFalse(KeyConfigCanvas.soundOn);
		assertFalse(Game.uploadToServer);
		// Cat is the last nickname uploaded; the phone is still Bob's 5550123 because job08 passes
		// no phone, and upload then leaves that field as the form set it.
		assertEquals("Cat", ProfileForm.nickname);
		assertEquals("5550123", ProfileForm.phoneNumber);
		assertArrayEquals(new String[] { "玩家", "Cat", "Ann" }, head((String[]) get(CatMID.game, "_rankNames")));
	}

	/**
	 * Starts a new game with the right soft key on the idle table, and runs its frames until the
	 * deal has put all 54 cards in the four hands.
	 */
	private static CardPile[] dealNewGame(Game game) throws Exception {
		press(SOFT_RIGHT);
		CardPile[] piles = (CardPile[]) get(game, "players");
		int dealt = 0;
		// The cap of 500 frames turns a stalled deal into the failed assertion below.
		for (int i = 0; i < 500 && dealt < 54; i++) {
			CatMID.game.update();
			dealt = piles[0].getCardCount() + piles[1].getCardCount() + piles[2].getCardCount()
					+ piles[3].getCardCount();
		}
		assertEquals(54, dealt);
		return piles;
	}

	/** Shows the form as the end of a game does, fills it and confirms. */
	private static void upload(String nick, String phone, int mode, int score) throws Exception {
		UploadScoreForm form = new UploadScoreForm(CatMID.game, score);
		CatMID.game.showScreen(form);
		waitFor(UploadScoreForm.class);
		((TextField) form.get(1)).setString(nick);
		// An empty phone is not typed in, so the form's own value stays.
		if (phone.length() > 0)
			((TextField) form.get(2)).setString(phone);
		((ChoiceGroup) form.get(3)).setSelectedIndex(mode, true);
		command("确定");
	}

	private static String[] head(String[] names) {
		return new String[] { names[0], names[1], names[2] };
	}
}
