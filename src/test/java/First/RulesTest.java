/*
 * Checks the game's rules on its classes directly, outside the running table: plays on the trick
 * table, the computer's choice of play, the human hand's keys, card lookup, round scoring, the
 * ranking insert, TextWidget layout and Menu's key results. Each check builds its own objects,
 * filling hands with Phone.deal and plays with Phone.cards.
 */
package First;

import static First.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on. The images the classes load come from the running suite. */
public class RulesTest {

	@BeforeClass
	public static void startPhone() throws Exception {
		start();
	}

	@Test
	public void playNeedsTheTableCountAStrictlyHigherRankAndPointsAddUp() {
		TrickTable table = new TrickTable();
		table.startRound(0);
		// Mixed ranks are refused; a play with false is only checked, so it succeeds yet leaves
		// the table empty.
		assertFalse(table.playCards(cards(6, 7), false, 1));
		assertTrue(table.playCards(cards(5), false, 1));
		assertEquals(0, table.countCards(null));
		assertTrue(table.playCards(cards(5), true, 1));
		// Once cards lie on the table a play must match their count and beat their rank: two cards
		// on one, or a 5 on a 5, are refused, while the 13 is taken.
		assertFalse(table.playCards(cards(9, 9), true, 2));
		assertFalse(table.playCards(cards(5), true, 2));
		assertTrue(table.playCards(cards(13), true, 2));
		// Four of a kind beats the single 13 despite its lower rank; after it a single is refused
		// while a higher four of a kind is taken.
		assertTrue(table.playCards(cards(3, 3, 3, 3), true, 3));
		assertFalse(table.playCards(cards(20), true, 1));
		assertTrue(table.playCards(cards(10, 10, 10, 10), true, 1));
		assertEquals(1, table.getLeader());
		assertEquals(5 + 10 + 40, table.getPoints());
	}

	@Test
	public void computerLeadsItsLowestGroupAndFollowsWithAHigherGroupOfTheSameSize() throws Exception {
		CardPile computer = new CardPile(new CardDeck(), true, "", CardPile.SIDE_LEFT);
		TrickTable table = new TrickTable();
		deal(computer, 15, 4, 9, 4, 12, 9, 7);
		// Leading, the computer plays its lowest group, the pair of 4s, leaving five cards.
		assertTrue(computer.resolve(table));
		assertEquals(2, table.countCards(null));
		assertEquals(4, table.leadValue());
		assertEquals(5, computer.getCardCount());

		table.startRound(0);
		table.playCards(cards(5, 5), true, 0);
		// Following the pair of 5s, it plays its only higher pair, the 9s, and its side number
		// becomes the leader.
		computer.resolve(table);
		assertEquals(9, table.leadValue());
		assertEquals(2, table.countCards(null));
		assertEquals(CardPile.SIDE_LEFT, table.getLeader());
		assertEquals(3, computer.getCardCount());
	}

	@Test
	public void computerPlaysFourOfAKindOverAShorterPlayAndPassesWhenNothingFits() throws Exception {
		CardPile computer = new CardPile(new CardDeck(), true, "", CardPile.SIDE_TOP);
		TrickTable table = new TrickTable();
		deal(computer, 8, 3, 8, 8, 8);
		table.playCards(cards(13, 13), true, 0);
		// Over a pair of 13s it plays its four 8s, keeping only the 3.
		computer.resolve(table);
		assertEquals(4, table.countCards(null));
		assertEquals(8, table.leadValue());
		assertEquals(1, computer.getCardCount());

		table.startRound(0);
		table.playCards(cards(15), true, 0);
		// Nothing beats the single 15, so resolve passes: it still returns true, but the table and
		// the leader are unchanged.
		assertTrue(computer.resolve(table));
		assertEquals(15, table.leadValue());
		assertEquals(0, table.getLeader());
		assertEquals(1, computer.getCardCount());
	}

	@Test
	public void playerRaisesAGroupConfirmsItAndPassesOnlyWhenFollowing() throws Exception {
		CardPile me = new CardPile(new CardDeck(), false, "", CardPile.SIDE_BOTTOM);
		TrickTable table = new TrickTable();
		deal(me, 9, 3, 9, 6);
		me.activate();
		me.handleKey(0, table);
		// Keys 0 and 1 move the cursor over the four cards, here to 3 and then to 0.
		assertEquals(3, get(me, "cursor"));
		me.handleKey(1, table);
		assertEquals(0, get(me, "cursor"));
		me.handleKey(2, table);
		// The first key 2 only raises the group, so resolve has nothing to play; the second
		// confirms it and the two 9s go down.
		assertFalse(me.resolve(table));
		me.handleKey(2, table);
		assertTrue(me.resolve(table));
		assertEquals(2, me.getCardCount());
		assertEquals(9, table.leadValue());
		assertEquals(2, table.countCards(null));

		table.startRound(1);
		table.playCards(cards(15), true, 1);
		me.activate();
		me.handleKey(0, table);
		// With two cards left the cursor reaches 2, one past the last card; key 2 there lets
		// resolve pass, so the hand keeps both cards and player 1 still leads.
		assertEquals(2, get(me, "cursor"));
		me.handleKey(2, table);
		assertTrue(me.resolve(table));
		assertEquals(2, me.getCardCount());
		assertEquals(1, table.getLeader());
	}

	@Test
	public void findCardLooksOnlyAtTheCardsNowInTheHandByRankThenSuit() throws Exception {
		CardPile pile = new CardPile(new CardDeck(), true, "", CardPile.SIDE_RIGHT);
		deal(pile, 9, 4, 12);
		// Suits follow position, so the 4 has suit 1 and there is no 4 of suit 0.
		assertEquals(4, pile.findCard(4, 1).getRank());
		assertNull(pile.findCard(4, 0));
		pile.reset(true);
		deal(pile, 5);
		// After reset and a new deal, the 9 of the old hand is no longer found.
		assertNull(pile.findCard(9, 0));
	}

	@Test
	public void roundGivesTwentyToTheFirstOutAndTakesTwentyFromTheLast() throws Exception {
		Game game = new Game();
		game.nextRound(true);
		CardPile[] piles = (CardPile[]) get(game, "players");
		deal(piles[0], 6, 6);
		deal(piles[1], 3);
		deal(piles[2], 4);
		deal(piles[3], 5);
		CardDeck board = (CardDeck) get(game, "deck");
		board.setPhase(CardDeck.PHASE_PLAY);
		set(game, "turn", 1);
		((TrickTable) get(game, "table")).startRound(1);
		// Player 1 leads with one card and goes out first, while player 0 with the pair of 6s is
		// left last; the other two end at zero.
		for (int i = 0; i < 100 && board.getPhase() != CardDeck.PHASE_INIT; i++)
			game.updateGame();
		assertEquals(-20, piles[0].getScore());
		assertEquals(20, piles[1].getScore());
		assertEquals(0, piles[2].getScore());
		assertEquals(0, piles[3].getScore());
	}

	@Test
	public void rankingKeepsOrderPutsANewScoreAboveEqualsAndDropsTheTenth() throws Exception {
		GameMenu menu = new GameMenu(CatMID.instance);
		menu.stop();
		String[] names = (String[]) get(menu, "_rankNames");
		// The saved ranking is wiped so the places returned depend only on these inserts.
		Arrays.fill(names, "");
		Arrays.fill((int[]) get(menu, "_rankScores"), 0);
		Method insert = GameMenu.class.getDeclaredMethod("insertScore", int.class, String.class);
		insert.setAccessible(true);
		// insertScore returns the place as a byte, -1 when the score misses the list: a 30 at 0, b
		// 50 at 0, c 40 at 1, then d 40 at 1, above the equal c.
		assertEquals((byte) 0, insert.invoke(menu, 30, "a"));
		assertEquals((byte) 0, insert.invoke(menu, 50, "b"));
		assertEquals((byte) 1, insert.invoke(menu, 40, "c"));
		assertEquals((byte) 1, insert.invoke(menu, 40, "d"));
		// Six 10s fill the ten places, each newer one above the older equals.
		for (int i = 0; i < 6; i++)
			insert.invoke(menu, 10, "e" + i);
		// f 35 goes between c 40 and a 30 at place 3, pushing e0 off the end; a 5 then finds no
		// place and changes nothing.
		assertEquals((byte) 3, insert.invoke(menu, 35, "f"));
		assertEquals(Arrays.asList("b", "d", "c", "f", "a", "e5", "e4", "e3", "e2", "e1"), Arrays.asList(names));
		assertEquals((byte) -1, insert.invoke(menu, 5, "g"));
		assertEquals("e1", names[9]);
	}

	@Test
	public void textWidgetAlignsItsWholeLineAndSetPositionMovesItKeepingItsColours() {
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		TextWidget plain = new TextWidget(0, 0, 0xFFFFFF, 0xFF, font, TextWidget.ALIGN_LEFT);
		plain.setText("abc", 13);
		int width = plain.right;
		TextWidget centred = new TextWidget(0, 0, 0xFFFFFF, 0xFF, font, TextWidget.ALIGN_CENTER);
		centred.setText("abc", 13);
		// The width comes from the left-aligned widget; the other alignments place that width in a
		// 128-pixel line, so a width of 20 gives a centred left of 54.
		assertEquals((128 - width) >> 1, centred.left);
		assertEquals(centred.left + width, centred.right);
		TextWidget right = new TextWidget(0, 0, 0xFFFFFF, 0xFF, font, TextWidget.ALIGN_RIGHT);
		right.setText("abc", 13);
		assertEquals(128 - width, right.left);
		assertEquals(128, right.right);

		right.setPosition(5, 20);
		// setPosition moves the corner to 5, 20 and keeps the width, the 13-pixel height (bottom
		// 33) and both colours.
		assertEquals(Arrays.asList(5, 20, 5 + width, 33, 0xFFFFFF, 0xFF),
				Arrays.asList(right.left, right.top, right.right, right.bottom, right.backColour, right.textColour));
	}

	@Test
	public void menuKeysGiveZeroMinusOneOrTheOneBasedChoice() throws Exception {
		Menu menu = new Menu(new String[] { "a", "b", "c" }, false, Menu.POSITION_CENTER);
		// handleKey gives 0 or -1 for keys that choose nothing and the 1-based item for a choice;
		// FIRE on the third item gives 3 and closes the menu.
		assertEquals(0, menu.handleKey(DOWN));
		assertEquals(-1, menu.handleKey(SOFT_LEFT));
		assertEquals(-1, menu.handleKey(UP));
		assertEquals(3, menu.handleKey(FIRE));
		assertFalse(menu.isActive());
		assertEquals(-1, menu.handleKey(SOFT_LEFT));
		assertEquals(-1, menu.handleKey(DOWN));
		assertEquals(-1, menu.handleKey(SOFT_RIGHT));
		assertFalse(menu.isActive());
		assertEquals(-1, menu.handleKey(SOFT_LEFT));
		assertEquals(1, menu.handleKey(SOFT_LEFT));
	}
}
