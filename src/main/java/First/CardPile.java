/*
 * Holds one seat's hand of up to 14 cards, kept in compareTo order, and draws it fanned along one
 * screen edge with its score and bonus. takeFromDeck takes a card from the CardDeck and holds it
 * in flight, and later tick calls insert it. The face-up flag marks raised cards: the player's
 * pile raises and lowers rank groups through handleKey after activate, while computer piles pick
 * their cards in resolve. Both paths fill the shared four-slot selection, hand it to
 * TrickTable.playCards and remove its cards from the hand, and drawSelection shows it until
 * clearSelection empties it.
 */
package First;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardPile {

	private String label;
	private int score = 0;
	private int side;
	private int cardCount;
	private int bonus = 0;
	/**
	 * Ticks left before heldCard enters the hand; while this is above zero, paint draws heldCard
	 * in flight instead.
	 */
	private int delayTicks = 0;
	public static final int SIDE_BOTTOM = 0, SIDE_LEFT = 1;
	public static final int SIDE_TOP = 2, SIDE_RIGHT = 3;
	private CardDeck deck;
	private boolean computer;
	/**
	 * highlighted is true while the player may move the cursor; pendingSelect marks a confirmed
	 * choice that the next resolve collects.
	 */
	private boolean highlighted = false;
	private boolean pendingSelect = false;
	/**
	 * Centre of the fan and per-card step, set by layout from side. Left-side piles get a negative
	 * stepY and top piles a negative stepX, so those hands run the opposite way.
	 */
	private int originX, originY, stepX, stepY;
	/**
	 * Index into cards, or cardCount for the send or pass slot drawn after the last card.
	 */
	private int cursor = 0;
	private Image cursorImage = null;
	/**
	 * Sorted hand where only the first cardCount slots are valid. Its length, 14, is also the
	 * divisor for the fan spacing in layout and paint.
	 */
	private Card[] cards;
	private Card heldCard;
	/**
	 * Cards played this turn, filled from index 0 without gaps; slot 0 holds the deck's pass card
	 * when nothing is played.
	 */
	private Card[] selection = { null, null, null, null };
	/**
	 * Scratch list of raised cards that prepareSelection passes to the board.
	 */
	private Card[] visibleCards = { null, null, null, null };

	public CardPile(CardDeck deck, boolean computer, String label, int side)
			throws Exception {
		this.deck = deck;
		this.label = label;
		this.side = side;
		this.computer = computer;
		cards = new Card[14];
		cardCount = 0;
		// layout divides by cards.length, so the array must exist before this call.
		layout();
		heldCard = null;
		if (!computer) {
			// Only the player's pile loads the cursor mark; paint draws it only while highlighted,
			// which activate never sets for computer piles.
			cursorImage = Image.createImage("/mk.png");
		}
	}

	// After the deal delay has run out, the held card goes into the hand.
	void tick() {
		// takeFromDeck sets two ticks, so the delay counts down on two ticks and the card joins
		// the hand on the third.
		if (delayTicks > 0) {
			delayTicks--;
		} else if (heldCard != null) {
			addCard(heldCard);
			heldCard = null;
		}
	}

	// Inserts the card so that the hand stays sorted.
	private void addCard(Card card) {
		// A full hand ignores the card.
		if (cardCount >= cards.length) {
			return;
		}
		int slot = 0;
		// Stops at the first card the new one compares as +1 against, so it goes after every card
		// it compares to as 0 or -1.
		while (slot < cardCount && card.compareTo(cards[slot]) != +1) {
			slot++;
		}
		for (int j = cardCount; j > slot; j--) {
			cards[j] = cards[j - 1];
		}
		cards[slot] = card;
		cardCount++;
	}

	boolean takeFromDeck() {
		delayTicks = 0;
		// A null from dealNext means the deck has no more cards; nothing is then in flight and the
		// method reports false.
		heldCard = deck.dealNext();
		if (heldCard == null) {
			return false;
		}
		delayTicks = 2;
		return true;
	}

	/**
	 * clear true starts over with a score of 0; false first banks the round's bonus into the
	 * score. Either way the hand, selection, flight and cursor state are emptied.
	 */
	void reset(boolean clear) {
		if (clear) {
			score = 0;
		} else {
			score += bonus;
		}
		clearSelection();
		heldCard = null;
		bonus = 0;
		cardCount = 0;
		delayTicks = 0;
		highlighted = false;
		pendingSelect = false;
		cursor = 0;
	}

	void layout() {
		// For a 20-pixel card back, halfW is 10 and the bottom pile steps (128 - 20 - 4) / 14 = 7
		// pixels per card across the 128-pixel screen.
		int halfW = deck.getBackWidth() >> 1;
		int halfH = deck.getBackHeight() >> 1;
		switch (side) {
		case SIDE_BOTTOM:
			stepX = (128 - halfW * 2 - 4) / cards.length;
			stepY = 0;
			originX = 64;
			originY = 128 - halfH - 2;
			break;
		case SIDE_LEFT:
			stepX = 0;
			// Side piles subtract three card-back heights (halfH * 6) instead of one width.
			stepY = -(128 - halfH * 6 - 4) / cards.length;
			originX = 128 - halfW - 2;
			originY = 60;
			break;
		case SIDE_TOP:
			stepX = -(128 - halfW * 2 - 4) / cards.length;
			stepY = 0;
			originX = 64;
			originY = halfH + 2;
			break;
		case SIDE_RIGHT:
			stepX = 0;
			stepY = (128 - halfH * 6 - 4) / cards.length;
			originX = halfW + 2;
			originY = 68;
			break;
		}
	}

	/**
	 * Draws "score/bonus" in white, then again in black one pixel up and left, placed beside each
	 * pile's fan according to side.
	 */
	private void drawScore(Graphics g) {
		g.setColor(0xFFFFFF);
		int halfW = deck.getBackWidth() / 2 + 4;
		int halfH = deck.getBackHeight() / 2 + 4;
		switch (side) {
		case SIDE_BOTTOM:
			g.drawString("" + score + "/" + bonus, originX - halfW, originY
					- halfH, Graphics.LEFT | Graphics.BASELINE);
			g.setColor(0x000000);
			g.drawString("" + score + "/" + bonus, originX - halfW - 1, originY
					- halfH - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		case SIDE_LEFT:
			g.drawString("" + score + "/" + bonus, originX - halfW, originY
					+ halfH, Graphics.RIGHT | Graphics.TOP);
			g.setColor(0x000000);
			g.drawString("" + score + "/" + bonus, originX - halfW - 1, originY
					+ halfH - 1, Graphics.RIGHT | Graphics.TOP);
			break;
		case SIDE_TOP:
			g.drawString("" + score + "/" + bonus, originX + halfW, originY
					+ halfH, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x000000);
			g.drawString("" + score + "/" + bonus, originX + halfW - 1, originY
					+ halfH - 1, Graphics.LEFT | Graphics.TOP);
			break;
		case SIDE_RIGHT:
			g.drawString("" + score + "/" + bonus, originX + halfW, originY
					- halfH, Graphics.LEFT | Graphics.BASELINE);
			g.setColor(0x000000);
			g.drawString("" + score + "/" + bonus, originX + halfW - 1, originY
					- halfH - 1, Graphics.LEFT | Graphics.BASELINE);
			break;
		}
	}

	/**
	 * Lays the played cards out one card size plus 2 pixels from the origin toward the screen
	 * centre, half a card apart and centred on that line. With three cards and dx 10, x starts 15
	 * pixels before the shifted origin.
	 */
	private void drawSelection(Graphics g) {
		int count = 0;
		// Counting non-null slots works because every method that fills selection writes from
		// index 0 without gaps.
		for (int i = 0; i < selection.length; i++) {
			if (selection[i] != null) {
				count++;
			}
		}
		if (count <= 0) {
			return;
		}
		int x = originX, y = originY, dx = 0, dy = 0;
		switch (side) {
		case SIDE_BOTTOM:
			y -= deck.getBackHeight() + 2;
			dx = deck.getBackWidth() >> 1;
			break;
		case SIDE_LEFT:
			x -= deck.getBackWidth() + 2;
			dy = deck.getBackHeight() >> 1;
			break;
		case SIDE_TOP:
			y += deck.getBackHeight() + 2;
			dx = deck.getBackWidth() >> 1;
			break;
		case SIDE_RIGHT:
			x += deck.getBackWidth() + 2;
			dy = deck.getBackHeight() >> 1;
			break;
		}
		x -= (dx * count) >> 1;
		y -= (dy * count) >> 1;
		for (int i = 0; i < count; i++) {
			selection[i].draw(x, y, g, false);
			x += dx;
			y += dy;
		}
	}

	int getScore() {
		return score;
	}

	int getScoreTotal() {
		return score;
	}

	void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		int halfW = deck.getBackWidth() / 2 + 4;
		int halfH = deck.getBackHeight() / 2 + 4;
		drawScore(g);
		// The in-flight card is drawn a third of the way from the origin to the screen centre. For
		// originY 119, y is 119 + (-55 / 3) = 101.
		if (heldCard != null && delayTicks > 0) {
			heldCard.draw(originX + (64 - originX) / 3, originY
					+ (64 - originY) / 3, g, computer);
		}
		drawSelection(g);
		if (cardCount > 0) {
			// Fewer than ten cards keep the spacing of a ten-card fan, and more cards squeeze it.
			// With stepX 7, five cards sit 7 * 14 / 10 = 9 pixels apart and fourteen sit 7 apart.
			int spreadCount = cardCount;
			if (spreadCount < 10) {
				spreadCount = 10;
			}
			int dx = stepX * cards.length / spreadCount;
			int dy = stepY * cards.length / spreadCount;
			// The first card always starts seven full steps before the origin, whatever the hand
			// size.
			int x = originX - stepX * (cards.length >> 1);
			int y = originY - stepY * (cards.length >> 1);
			for (int i = 0; i < cardCount; i++) {
				// Raised cards sit 12 pixels up and the unraised cursor card 3 up, each with the
				// cursor mark just above it.
				if (cards[i].isFaceUp()) {
					cards[i].draw(x, y - 12, g, computer);
					if (i == cursor && highlighted) {
						g.drawImage(cursorImage, x - 4, y
								- cards[i].getImageHeight() / 2 - 12,
								Graphics.HCENTER | Graphics.BOTTOM);
					}
				} else {
					if (i == cursor && highlighted) {
						cards[i].draw(x, y - 3, g, computer);
						g.drawImage(cursorImage, x - 4, y
								- cards[i].getImageHeight() / 2 - 4,
								Graphics.HCENTER | Graphics.BOTTOM);
					} else {
						if (i == cursor && highlighted) {
							g.drawImage(cursorImage, x - 4, y
									- cards[i].getImageHeight() / 2,
									Graphics.HCENTER | Graphics.BOTTOM);
						}
						cards[i].draw(x, y, g, computer);
					}
				}
				x += dx;
				y += dy;
			}
			// After the loop, x and y are one step past the last card. The button there shows send
			// while cards are raised and pass otherwise, with the cursor mark when cursor equals
			// cardCount.
			if (highlighted) {
				if (cursor == cardCount) {
					y -= 7;
					if (cursorImage != null) {
						g.drawImage(cursorImage, x, y - cards[0].getImageHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
				(countVisible() > 0 ? deck.getSendCard() : deck.getPassCard()).draw(x,y, g, false);
			}
		}
	}

	void clearSelection() {
		for (int i = 0; i < selection.length; i++) {
			selection[i] = null;
		}
	}

	String getLabel() {
		return label;
	}

	void addBonus(int amount) {
		bonus += amount;
	}

	int getCardCount() {
		return cardCount;
	}

	/**
	 * Every pile resets its cursor, but only the player's pile is highlighted, which handleKey and
	 * the cursor drawing both need.
	 */
	void activate() {
		if (!computer) {
			highlighted = true;
		}
		cursor = 0;
	}

	int getOriginX() {
		return originX;
	}

	int getOriginY() {
		return originY;
	}

	/**
	 * Matches by reference and removes only the first hit, shifting later cards down to keep the
	 * order. A card not in the hand, such as the pass card, leaves it unchanged.
	 */
	private void removeCard(Card card) {
		if (card == null) {
			return;
		}
		for (int i = 0; i < cardCount; i++) {
			if (cards[i] != card) {
				continue;
			}
			cardCount--;
			for (int j = i; j < cardCount; j++) {
				cards[j] = cards[j + 1];
			}
			cards[cardCount] = null;
			break;
		}
	}

	/**
	 * Returns false until selectCursor has set pendingSelect, so the player's turn stays open.
	 * Then every raised card is lowered, moved into selection and out of the hand, and played;
	 * with none raised, selection holds only the pass card and nothing goes to the board.
	 */
	private boolean collectSelected(TrickTable board) {
		if (!pendingSelect) {
			return false;
		}
		int count = 0;
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].isFaceUp()) {
				selection[count] = cards[i];
				selection[count].setFaceUp(false);
				count++;
			}
		}
		if (count <= 0) {
			selection[0] = deck.getPassCard();
		} else {
			for (int i = 0; i < count; i++) {
				removeCard(selection[i]);
			}
			board.playCards(selection, true, side);
		}
		pendingSelect = false;
		return true;
	}

	/**
	 * Leads with every card that shares the rank of the hand's last card.
	 */
	private void selectRun(TrickTable board) {
		int rank = cards[cardCount - 1].getRank();
		int indexA = firstIndexOf(rank), indexB = lastIndexOf(rank);
		for (int k = indexA; k <= indexB; k++) {
			selection[k - indexA] = cards[k];
		}
		board.playCards(selection, true, side);
	}

	/**
	 * Checks whether the rank group at index can supply count cards, and if so copies its first
	 * count cards into selection. A group smaller than count fails, a group of four fails unless
	 * count is 4, and a larger group below rank 10 fails while the hand holds at least 2 * count
	 * cards. With count 2, a group of three fives in a six-card hand is refused.
	 */
	private boolean canSelect(int index, int count, TrickTable board) {
		int rank = cards[index].getRank();
		int indexA = firstIndexOf(rank), indexB = lastIndexOf(rank) + 1;
		if (indexB - indexA < count) {
			return false;
		}
		if (indexB - indexA > count && cardCount >= count << 1
				&& rank < 10) {
			return false;
		}
		if (indexB - indexA == 4 && count != 4) {
			return false;
		}
		for (int k = 0; k < count; k++) {
			selection[k] = cards[k + indexA];
		}
		return true;
	}

	/**
	 * Tries each card from the end whose rank beats the board's lead value and whose group fits
	 * tableCount. Failing that, and unless four cards were played to the table, it plays any
	 * complete group of four; otherwise only the pass card goes into selection.
	 */
	private void selectSet(TrickTable board) {
		int tableCount = board.countCards(null);
		int lead = board.leadValue();
		for (int i = cardCount - 1; i >= 0; i--) {
			if (cards[i].getRank() <= lead || !canSelect(i, tableCount, board)) {
				continue;
			}
			board.playCards(selection, true, side);
			return;
		}
		if (tableCount != 4) {
			for (int i = cardCount - 1; i >= 0; i--) {
				int rank = cards[i].getRank();
				int indexA = firstIndexOf(rank), indexB = lastIndexOf(rank);
				// indexB - indexA of 3 means four cards of one rank.
				if (indexB - indexA != 3) {
					continue;
				}
				for (int k = 0; k < 4; k++) {
					selection[k] = cards[indexA + k];
				}
				board.playCards(selection, true, side);
				return;
			}
		}
		selection[0] = deck.getPassCard();
	}

	boolean resolve(TrickTable board) {
		// An empty hand has nothing to play and counts as done.
		if (cardCount == 0) {
			return true;
		}
		clearSelection();
		// The player's pile is driven by keys. Computer piles choose their cards automatically
		// below.
		if (!computer) {
			return collectSelected(board);
		}
		// An empty table means this pile leads; otherwise it answers the number of cards already
		// on the table.
		if (board.countCards(null) == 0) {
			selectRun(board);
		} else {
			selectSet(board);
		}
		// The pass card is not in the hand, so removing it changes nothing.
		for (int i = 0; i < selection.length; i++) {
			if (selection[i] != null) {
				removeCard(selection[i]);
			}
		}
		return true;
	}

	/**
	 * More than four raised cards cannot fit the four-slot lists and are refused. Otherwise the
	 * raised cards are copied into visibleCards and the board's playCards answers for them with
	 * false as its second argument; with none raised, the result is true only when the table
	 * already holds cards.
	 */
	private boolean prepareSelection(TrickTable board) {
		if (countVisible() > 4) {
			return false;
		}
		for (int i = 0; i < visibleCards.length; i++) {
			visibleCards[i] = null;
		}
		int count = 0;
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].isFaceUp()) {
				visibleCards[count] = cards[i];
				count++;
			}
		}
		if (count == 0) {
			if (board.countCards(null) == 0) {
				return false;
			}
			return true;
		}
		return board.playCards(visibleCards, false, side);
	}

	/**
	 * From the first card, the cursor wraps to the send or pass slot when prepareSelection
	 * accepts, and to the last card otherwise.
	 */
	private void moveCursorLeft(TrickTable board) {
		if (cursor > 0) {
			cursor--;
		} else if (prepareSelection(board)) {
			cursor = cardCount;
		} else {
			cursor = cardCount - 1;
		}
	}

	/**
	 * Moving right past the slot wraps to 0, and landing on the slot when prepareSelection refuses
	 * also skips to 0. With 5 cards and cursor 4, a refused check moves the cursor to 0.
	 */
	private void moveCursorRight(TrickTable board) {
		if (cursor < cardCount) {
			cursor++;
		} else {
			cursor = 0;
		}
		if (!prepareSelection(board) && cursor == cardCount) {
			cursor = 0;
		}
	}

	/**
	 * On the slot, or on a raised card while the raised set passes prepareSelection, this confirms
	 * the choice: highlighting ends and the next resolve collects it. Otherwise it raises the
	 * cursor card's rank group and leaves other raised cards as they are.
	 */
	private void selectCursor(TrickTable board) {
		if (cursor == cardCount) {
			highlighted = false;
			pendingSelect = true;
			return;
		}
		if (cards[cursor].isFaceUp() && prepareSelection(board)) {
			highlighted = false;
			pendingSelect = true;
			return;
		}
		int rank = cards[cursor].getRank();
		int tableCount = board.countCards(null);
		int indexA = firstIndexOf(rank), indexB = lastIndexOf(rank);
		// When following a play of tableCount cards, only that many of a larger group are raised,
		// always including the cursor card. For a group at 3..7 with tableCount 4, cursor 5 raises
		// 3..6 and cursor 7 raises 4..7.
		if (tableCount > 0 && indexB - indexA + 1 > tableCount) {
			if (cursor + tableCount <= indexB) {
				indexA = cursor;
				indexB = cursor + tableCount - 1;
			} else if (cursor - indexA + 1 > tableCount) {
				indexA = indexB - tableCount + 1;
			} else {
				indexB = indexA + tableCount - 1;
			}
		}
		for (int k = indexA; k <= indexB; k++) {
			cards[k].setFaceUp(true);
		}
	}

	/**
	 * Lowers the whole rank group of the cursor card; the slot and unraised cards are ignored.
	 */
	private void deselectCursor(TrickTable board) {
		if (cursor == cardCount) {
			return;
		}
		if (!cards[cursor].isFaceUp()) {
			return;
		}
		int rank = cards[cursor].getRank();
		int indexA = firstIndexOf(rank), indexB = lastIndexOf(rank);
		for (int k = indexA; k <= indexB; k++) {
			cards[k].setFaceUp(false);
		}
	}

	void handleKey(int action, TrickTable board) {
		// Keys act only on the bottom pile while it is highlighted, which activate sets only for
		// the player's pile.
		if (!highlighted || side != SIDE_BOTTOM) {
			return;
		}
		// Actions 0 to 3 are left, right, raise or confirm, and lower; other values do nothing.
		switch (action) {
		case 0:
			moveCursorLeft(board);
			break;
		case 1:
			moveCursorRight(board);
			break;
		case 2:
			selectCursor(board);
			break;
		case 3:
			deselectCursor(board);
			break;
		}
	}

	/**
	 * Returns -1 when the rank is absent, but every caller passes a rank taken from a card in the
	 * hand. Callers treat every card between the first and last index as having that rank.
	 */
	private int firstIndexOf(int rank) {
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].getRank() == rank) {
				return i;
			}
		}
		return -1;
	}

	private int lastIndexOf(int rank) {
		for (int i = cardCount - 1; i >= 0; i--) {
			if (cards[i].getRank() == rank) {
				return i;
			}
		}
		return -1;
	}

	private int countVisible() {
		int count = 0;
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].isFaceUp()) {
				count++;
			}
		}
		return count;
	}

	@SuppressWarnings("unused")
	private void deselectAll() {
		for (int i = 0; i < cardCount; i++) {
			if (!cards[i].isFaceUp()) {
				continue;
			}
			cards[i].setFaceUp(false);
		}
	}

	/**
	 * compareRankAndSuit takes the suit first. The first card for which it returns 0 is returned,
	 * or null if there is none.
	 */
	Card findCard(int rank, int suit) {
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].compareRankAndSuit(suit, rank) != 0) {
				continue;
			}
			return cards[i];
		}
		return null;
	}

}
