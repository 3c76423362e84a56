/*
 * Runs a four-player card game drawn on a 128-pixel square screen. The constructor loads images
 * and tone sounds and builds the deck, four CardPile players (index 0 is the human at the bottom)
 * and the trick table. updateGame is meant to run once per frame: it ticks the players and the
 * table, then, whenever no message is counting down, steps the deck's phase through init, deal,
 * play and end. paintGame draws the background, deck, piles, table and message; handleAction
 * forwards keys to the human pile; nextRound resets the deck and piles for each of maxRounds
 * rounds.
 */
package First;

import com.nokia.mid.sound.Sound;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Game {


	// ----------------------------------------------------------------------------
	public Game() throws Exception {
		titleImage = Image.createImage("/tk.png");
		tileImage = Image.createImage("/cc.png");

		sndHit = new Sound(melodyHit, Sound.FORMAT_TONE);
		sndWin = new Sound(melodyWin, Sound.FORMAT_TONE);
		sndLose = new Sound(melodyLose, Sound.FORMAT_TONE);

		deck = new CardDeck();

		players[0] = new CardPile(this.deck, false, "<你>", CardPile.SIDE_BOTTOM);
		players[1] = new CardPile(this.deck, true, "萍萍", CardPile.SIDE_LEFT);
		players[2] = new CardPile(this.deck, true, "歪歪", CardPile.SIDE_TOP);
		players[3] = new CardPile(this.deck, true, "皮皮", CardPile.SIDE_RIGHT);

		table = new TrickTable();

	}

	// ----------------------------------------------------------------------------
	void playHitSound() {
		// Each of the three play methods returns early when sound is off in KeyConfigCanvas or any
		// of the three sounds is still playing, so a new tone never starts over one already
		// sounding.
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndHit.setGain(240);
		sndHit.play(1);
	}

	// ----------------------------------------------------------------------------
	void playWinSound() {
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndWin.setGain(240);
		sndWin.play(1);
	}

	// ----------------------------------------------------------------------------
	void playLoseSound() {
		if (!KeyConfigCanvas.soundOn) {
			return;
		}
		if (sndHit.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndWin.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		if (sndLose.getState() == Sound.SOUND_PLAYING) {
			return;
		}
		sndLose.setGain(240);
		sndLose.play(1);
	}

	// ----------------------------------------------------------------------------
	void drawMessage(String msg, Graphics g) {

		// The title image is centred at (64,64), the middle of the screen, and the text starts 3
		// pixels inside its top-left corner; for a 100x40 image, xBox = 64 - (50 - 3) = 17 and
		// yBox = 64 - (20 - 3) = 47.
		int xPos = 64;
		int yPos = 64;

		g.drawImage(this.titleImage, xPos, yPos, Graphics.HCENTER
				| Graphics.VCENTER);

		int xBox = xPos - ((titleImage.getWidth() >> 1) - 3);
		int yBox = yPos - ((titleImage.getHeight() >> 1) - 3);

		g.setColor(0);
		// The caller's font is saved and restored so drawing the message does not change it.
		final Font saveFont = g.getFont();
		g.setFont(font);
		g.drawString(msg, xBox, yBox, Graphics.LEFT | Graphics.TOP);
		g.setFont(saveFont);
	}

	// ----------------------------------------------------------------------------
	int getPlayerScore() {
		return players[0].getScore();
	}

	// ----------------------------------------------------------------------------
	void nextRound(boolean newGame) {

		// Only a new game resets dealer, turn and round; otherwise round keeps counting up, which
		// is how PHASE_END detects that maxRounds has been passed.
		this.gameOver = false;

		if (newGame) {
			dealTurn = 0;
			turn = 0;
			this.active = true;
			this.round = 0;
		}

		this.deck.reset();
		this.round++;

		// -1 means no player has emptied a pile yet this round; PHASE_PLAY tests it so that only
		// the first finisher is recorded.
		firstOut = -1;
		lastOut = 0;

		// The label is the phase name followed by "(maxRounds/round)", e.g. "(6/1)" in the first
		// round; once round exceeds maxRounds the text is left unchanged but the timer still
		// restarts.
		this.messageTimer = this.messageDuration;
		if (round <= this.maxRounds) {
			message = "" + CardDeck.phaseLabels[this.deck.getPhase()] + "("
					+ this.maxRounds + "/" + this.round + ")";
		}

		for (int i = 0; i < players.length; i++) {
			players[i].reset(newGame);
		}
		playLoseSound();
	}

	// ----------------------------------------------------------------------------
	int countFinished() {
		// Also leaves lastOut at the highest index still holding cards. With three finished, that
		// is the one player left.
		int finished = 0;

		for (int i = 0; i < players.length; i++) {
			if (players[i].getCardCount() <= 0) {
				finished++;
			} else {
				lastOut = i;
			}
		}

		return finished;
	}

	// ----------------------------------------------------------------------------
	boolean updateGame() {
		// Piles and table animate on every frame, even while a message is showing; only the game
		// logic below waits, so messageDuration 12 holds it for 12 frames.
		for (int i = 0; i < players.length; i++) {
			players[i].tick();
		}
		this.table.animate(players);

		if (this.messageTimer > 0) {
			--this.messageTimer;
		} else {
			// Returning true tells the caller the game is finished; this happens only once
			// gameOver is set and the last message has expired.
			if (this.gameOver) {
				return true;
			}
			// Each frame performs at most one step of the current phase, so dealing and play move
			// one player per frame.
			switch (this.deck.getPhase()) {
			case CardDeck.PHASE_INIT:
				// -----------------------------------------------------------------------------------------
				// 准备
				if (this.deck.advancePhase()) {
					this.messageTimer = messageDuration;
					this.message = CardDeck.phaseLabels[this.deck.getPhase()];
				}
				break;

			case CardDeck.PHASE_DEAL:
				// -----------------------------------------------------------------------------------------
				// 为对手自动发牌
				if (!players[dealTurn].takeFromDeck()) {
					// When takeFromDeck returns false for the current dealer, the player at turn
					// starts the first trick: the table is started with turn as leader and that
					// pile is activated.
					this.messageTimer = messageDuration;
					this.message = ""
							+ players[turn].getLabel()
							+ CardDeck.phaseLabels[this.deck.getPhase()];
					this.table.startRound(turn);
					players[turn].activate();
					playWinSound();
				}
				// `````````````````````````````````````````````````````````````````````````````````````````
				// 发到所有牌手为止
				if ((dealTurn + 1) < players.length) {
					dealTurn++;
				} else {
					dealTurn = 0;
				}
				break;

			case CardDeck.PHASE_PLAY:
				// -----------------------------------------------------------------------------------------
				// 击打
				{
					// Recorded before resolve so that a player who was already out does not clear
					// the message or trigger the half-length pause.
					boolean hadNoCards = players[turn].getCardCount() == 0;

					// Nothing advances until resolve returns true for the current player; while it
					// returns false, the same player is asked again next frame.
					if (players[turn].resolve(this.table)) {

						if (firstOut == -1) {
							// -------------------------------------------------------------------------------------
							// 如果这一局第一个走完牌的人
							if (players[turn].getCardCount() <= 0) {
								firstOut = turn;
							}
						}

						// Three finished players end the round: the first gets +20, the last
						// holder gets -20, and the phase moves to PHASE_END.
						if (countFinished() >= 3) {
							// -------------------------------------------------------------------------------------
							// 最后一个人有牌
							players[firstOut].addBonus(20);
							// countFinished has just left lastOut at the one pile still holding
							// cards.
							players[lastOut].addBonus(-20);
							messageTimer = this.messageDuration;
							message = "" + this.players[firstOut].getLabel()
									+ "上游";
							deck.setPhase(CardDeck.PHASE_END);
							// In the next round, dealing starts at the round's winner and the
							// player left holding cards leads the play.
							dealTurn = firstOut;
							turn = lastOut;
							playWinSound();
						} else {

							if (!hadNoCards) {
								this.message = "";
								// A move by a player who still had cards shows an empty message
								// for half the duration (12 >> 1 = 6 frames), which paces play
								// without any text.
								this.messageTimer = messageDuration >> 1;
							}

							if ((turn + 1) < players.length) {
								turn++;
							} else {
								turn = 0;
							}
							// The hit tone plays only when the turn comes back to the human and
							// the human still holds cards.
							if ((turn == 0)
									&& (players[turn].getCardCount() > 0)) {
								playHitSound();
							}
							players[turn].activate();

							// When the turn returns to the table's current leader, that player
							// takes the trick: the table's points are added as a bonus, the label
							// changes when points are above zero, and the table animates toward
							// the player's origin.
							if (turn == this.table.getLeader()) {
								// -------------------------------------------------------------------------------------
								// 如果领先的一方出现
								messageTimer = this.messageDuration;
								message = ""
										+ players[turn].getLabel()
										+ ((this.table.getPoints() > 0) ? "得分"
												: "最大");
								players[turn].addBonus(this.table
										.getPoints());
								this.table.startAnimation(
										players[turn].getOriginX(),
										players[turn].getOriginY(), turn);
								playWinSound();
							}

						}
					}
				}
				break;

			case CardDeck.PHASE_END:
				// -----------------------------------------------------------------------------------------
				// 每轮结束后启动下一轮
				this.nextRound(false);
				// nextRound has already increased round; with maxRounds 6, the sixth PHASE_END
				// makes round 7 and sets gameOver, which updateGame reports once the message
				// expires.
				if (this.round > this.maxRounds) {
					this.gameOver = true;
				}
				break;
			}

		}
		return false;

	}

	// ----------------------------------------------------------------------------
	void paintGame(Graphics g) {
		// -----------------------------------------------------------------------------------------
		// 背景
		g.setColor(0x4f00);
		// The screen is cleared to green and then covered with tileImage from (2,2), leaving a
		// 1-pixel gap between tiles.
		g.fillRect(0, 0, 128, 128);
		for (int x = 2; x < 128; x += tileImage.getWidth() + 1) {
			for (int y = 2; y < 128; y += tileImage.getHeight() + 1) {
				g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}

		g.setFont(font);

		// -----------------------------------------------------------------------------------------
		// 画牌
		deck.paintDeal(g);

		// -----------------------------------------------------------------------------------------
		// 画对手的牌
		if (active) {

			// Opponents 1 to 3 are drawn first, then the table during play, and the human pile
			// last, over the others.
			for (int i = 1; i < players.length; i++) {
				players[i].paint(g);
			}
			// -----------------------------------------------------------------------------------------
			// 1墩记负
			if (deck.getPhase() == CardDeck.PHASE_PLAY) {
				table.drawTable(g);
			}
			
			// -----------------------------------------------------------------------------------------
			// 画玩家信息
			players[0].paint(g);
		}

		// -----------------------------------------------------------------------------------------
		// 信息
		if ((this.messageTimer > 0) && (message.length() > 0)) {
			// A running, non-empty message takes precedence over the game-over text.
			drawMessage(this.message, g);
		} else if (gameOver) {
			drawMessage("游戏结束", g);
		}

	}

	// ----------------------------------------------------------------------------
	void handleAction(int action) {

		// While a message is counting down, keys are dropped unless it is the human's turn (turn
		// 0).
		if ((this.messageTimer > 0) && (this.turn != 0)) {
			return;
		}

		players[0].handleKey(action, this.table);
	}

	private Image titleImage, tileImage;
	
	
    private boolean gameOver = false;

	private Sound sndHit, sndWin, sndLose;

	private byte[] melodyHit = { 2, 74, 58, 64, 4, 0, 21, 28, 78, -124, 32, 66,
			-120, 49, 66, 16, 33, 68, -106, -96, 0 };

	private byte[] melodyWin = { 2, 74, 58, 64, 4, 0, 17, 38, 70, 36, 98, 70,
			-124, 32, 66, -120, 35, 0, 0 };

	private byte[] melodyLose = { 2, 74, 58, 64, 4, 0, 17, 28, -126, 44, 39, 2,
			-112, 45, 3, 16, 55, 0, 0 };

	public static boolean uploadToServer = true;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	// ----------------------------------------------------------------------------
	// 玩家/牌
	private CardDeck deck;
	
	/**
	 * Index order is relied on throughout: 0 is the human, 1 to 3 sit left, top and right, and
	 * turn, dealTurn, firstOut and lastOut all index this array.
	 */
	private CardPile[] players = { null, null, null, null };

	// ----------------------------------------------------------------------------
	// 显示信息
	private String message = "";

	// ----------------------------------------------------------------------------
	private int dealTurn = 0;
	/**
	 * Index of the player whose move PHASE_PLAY resolves; it steps 0, 1, 2, 3 and wraps.
	 */
	private int turn = 0;
	// ----------------------------------------------------------------------------
	// 第一个出完牌的人
	private int firstOut = 0;
	private int lastOut = 0;

	// ----------------------------------------------------------------------------
	// 当前局
	private int round = 0;

	// ----------------------------------------------------------------------------
	// 总轮数
	private int maxRounds = 6;

	// ----------------------------------------------------------------------------
	// 消息显示时间
	private int messageTimer = 0;
	// ----------------------------------------------------------------------------
	// 消息显示的时间
	private int messageDuration = 12;

	// ----------------------------------------------------------------------------
	// 是否已开始游戏
	private boolean active = false;

	private TrickTable table;

}
