/*
 * Builds a 54-card deck and two overlay cards, then drives a phase machine from shuffling to
 * dealing to play. reset returns to PHASE_INIT, and repeated advancePhase calls shuffle until a
 * counter reaches 20, then switch to PHASE_DEAL. dealNext then hands out cards in array order and
 * moves to PHASE_PLAY once all are dealt. The remaining methods give drawing sizes and positions
 * for the undealt pile and for each hand.
 */
package First;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CardDeck {

    /**
     * Indexed by the PHASE_ values 0 to 3; PHASE_END has no label.
     */
    public static String[] phaseLabels = {"洗牌", "抓牌", "出牌", "各家得分"};

    public static final int PHASE_INIT = 0;
    public static final int PHASE_DEAL = 1;
    public static final int PHASE_PLAY = 2;
    public static final int PHASE_SCORE = 3;
    public static final int PHASE_END = 4;

    private Card[] cards;
    private Card passCard;
    private Card sendCard;
    private Image background;
    /**
     * Slots 0 to 5 match the suit and joker constants, slot 6 holds the pass overlay and slot 7
     * the send overlay.
     */
    private Image[] faceImages = {null, null, null, null, null, null, null, null};
    private int dealIndex = 0;
    private int shuffleCount = 0;

    private int phase;
    private Random random;

    // 0 - 方块（菱形）棋
    // 1 - 梅花棋
    // 2 - 红桃棋
    // 3 - 黑桃棋
    // 4 - 小王
    // 5 - 大王
    public static final int SUIT_DIAMOND = 0;
    public static final int SUIT_CLUB = 1;
    public static final int SUIT_HEART = 2;
    public static final int SUIT_SPADE = 3;
    public static final int SMALL_JOKER = 4;
    public static final int BIG_JOKER = 5;

    // 每种本色数值
    public static final int RANKS_PER_SUIT = 13;

    /**
     * Above every suit value and every suit-card rank (3 to 15). Card.draw treats a suit equal to
     * this value as an overlay card.
     */
    public static final int CARD_BACK = 21;

    public CardDeck() throws Exception {
        // A missing resource makes Image.createImage throw, and the exception leaves the
        // constructor.
        background = Image.createImage("/pbk.png");
        faceImages[0] = Image.createImage("/fangk.png");
        faceImages[1] = Image.createImage("/meih.png");
        faceImages[2] = Image.createImage("/hongt.png");
        faceImages[3] = Image.createImage("/heit.png");
        faceImages[4] = Image.createImage("/tw.png");
        faceImages[5] = Image.createImage("/tw0.png");
        faceImages[6] = Image.createImage("/pass.png");
        faceImages[7] = Image.createImage("/send.png");

        cards = new Card[RANKS_PER_SUIT * 4 + 2];
        passCard = new Card(background, faceImages[6], CARD_BACK, CARD_BACK);
        sendCard = new Card(background, faceImages[7], CARD_BACK, CARD_BACK);
        // Slots 0 and 1 hold the jokers, with ranks above every suit card, so the suit cards start
        // at index 2.
        cards[0] = new Card(background, faceImages[SMALL_JOKER], CARD_BACK,
                BIG_JOKER);
        cards[1] = new Card(background, faceImages[BIG_JOKER], CARD_BACK - 1,
                SMALL_JOKER);

        // 其中J为11,Q为12,K为13,A为14,2为15
        final int MAX_SUITS = 4;
        // 加入几个不同本色的牌
        for (int the_suit = 0; the_suit < MAX_SUITS; ++the_suit) {
            for (int the_rank = 0; the_rank < RANKS_PER_SUIT; ++the_rank) {
                // Suit cards get ranks 3 to 15. The heart 3 (suit 2, loop rank 0) lands at 2 * 13
                // + 0 + 2 = 28, and the spade 2 lands at the last index, 53.
                cards[the_suit * RANKS_PER_SUIT + the_rank + 2] = new Card(
                        background, faceImages[the_suit], the_rank + 3,
                        the_suit);
            }
        }

        random = new Random();
    }

    void setPhase(int new_phase) {
        phase = new_phase;
    }

    int getBackWidth() {
        return background.getWidth();
    }

    int getBackHeight() {
        return background.getHeight();
    }

    int getPhase() {
        return phase;
    }

    /**
     * 等到下一个可用于发放的牌, 当抓牌阶段结束时返回null
     * 
     */
    Card dealNext() {
        if (phase != PHASE_DEAL)
            // 仅在抓牌阶段有用
            return null;

        // After the 54th card, the next call returns null and switches to PHASE_PLAY, so every
        // later call also returns null.
        if (dealIndex >= cards.length) {
            phase = PHASE_PLAY; // 当抓牌阶段结束时自动进入出牌阶段
            return null;
        }

        Card result = cards[dealIndex];
        result.setFaceUp(false);
        ++dealIndex;
        return result;
    }

    Card getPassCard() {
        return passCard;
    }

    Card getSendCard() {
        return sendCard;
    }

    /**
     * 一些随机的互换来洗牌
     * 
     */
    private void shuffle() {
        final int numswaps = 100;

        for (int count = 0; count < numswaps; ++count) {
            // The unsigned shift clears the sign bit, so the remainder falls in 0 to 53. Swaps
            // that pick the same index are skipped, so fewer than 100 exchanges may occur.
            int i1 = (random.nextInt() >>> 1) % cards.length;
            int i2 = (random.nextInt() >>> 1) % cards.length;

            if (i1 == i2)
                continue;

            Card tmp = cards[i1];
            cards[i1] = cards[i2];
            cards[i2] = tmp;
        }
    }

    /**
     * 把洗牌和发牌阶段重设为初始状态
     * 
     */
    void reset() {
        dealIndex = 0;
        phase = PHASE_INIT;
        shuffleCount = 0;
        // 把每张牌都面朝下放置
        for (int i = 0; i < cards.length; ++i) {
            cards[i].setFaceUp(false);
        }
    }

    /**
     * 前进到下一个游戏阶段
     * 
     */
    boolean advancePhase() {
        switch (phase) {
        case PHASE_INIT:
            // Each call adds 2 to shuffleCount, so ten calls shuffle and the eleventh enters
            // PHASE_DEAL and returns true. In any other phase the method changes nothing and
            // returns false.
            if (shuffleCount < 20) {
                ++shuffleCount;
                shuffle();
                ++shuffleCount;
            } else {
                phase = PHASE_DEAL;
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * 画出尚未发放的牌堆
     * 
     */
    void paintDeal(Graphics g) {
        if (dealIndex < cards.length) {
            // 画出在抓牌之上仍然可用的牌
            int startx = 67;
            int starty = 67;
            // One back is drawn for every eight undealt cards, each a pixel up and left of the
            // last; with none dealt, indices 0 to 48 give seven backs, ending at (61, 61).
            for (int the_index = dealIndex; the_index < cards.length; the_index += 8) {
                cards[0].draw(startx, starty, g, true);

                --startx;
                --starty;
            }
        }
    }

    /**
     * 给定发放下一张牌时用于其X偏移量的计算
     * 
     */
    int computeOffset(int the_hand) {
        int card_width = getBackWidth() + 2;
        int min_offset = 64 - (card_width << 1);

        // Spaces four hands evenly around x = 64. With an 18-pixel back, card_width is 20 and
        // min_offset is 24, so hands 0 to 3 get 34, 54, 74 and 94.
        return min_offset + the_hand * card_width + (card_width >> 1);
    }

    /**
     * 允许最大宽度的步进
     * 
     */
    int getStep(int card_count) {
        return 64;
    }

}
