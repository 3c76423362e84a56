/*
 * Represents one playing card: its rank, suit, face image and corner image, plus a face-up flag
 * that the deck clears. The comparison methods order cards by rank and then by suit. draw renders
 * one of three things: a centred image with an overlay on top, a plain centred image, or a white
 * face with a corner image and a rank label.
 */
package First;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Card，游戏单张牌 
 * 
 */
public class Card {

	private Image image = null;
	private Image cornerImage = null;
	private boolean faceUp = false;
	private int rank;
	private int suit;
	
	/**
	 * Labels for ranks 11 to 15, read by draw at index rank - 11; ranks 10 and below are drawn as
	 * their number.
	 */
	static String[] rankNames = {
		"J", "Q", "K", "A", "2"
	};

	public Card(Image card_image, Image corner_img, int the_rank, int the_suit){
		rank = the_rank;
		image = card_image;
		cornerImage = corner_img;
		suit = the_suit;	
	}

	/**
	 * 牌是否是面朝上的
	 * 
	 */
	boolean isFaceUp() {
		return faceUp;
	}
	
	void setFaceUp(boolean face_up) {
		faceUp = face_up;
	}

    int getImageWidth() {
        return image.getWidth();
    }

    int getImageHeight() {
        return image.getHeight();
    }
    
    int getSuit() {
    	return suit;
    }    

    int getRank() {
    	return rank;
    }

    /**
     * 将the_rank与当前的牌进行比较
     * 
     */
    int compareRank(int the_rank) {
    	// The sign is taken from the argument's side: it is 1 when the_rank is higher than this
    	// card, so the_rank 5 against this card's 7 gives -1.
    	if (the_rank < rank) {
    		return -1;
    	} else if (the_rank > rank) {
    		return 1;
    	} else {
    		// 数值相同
    		return 0;
    	}
    }

    int compareRankAndSuit(int the_suit, int the_rank) {
    	// Unlike compareRank, the sign is taken from this card's side, and suit only breaks ties
    	// in rank: this card at rank 9, suit 1 against rank 9, suit 3 gives -1.
    	if (rank < the_rank) {
    		return -1;
    	} else if (rank > the_rank) {
    		return 1;
    	} else if (suit < the_suit) {
    		return -1;
    	} else if (suit > the_suit) {
    		return 1;
    	} else {
    		// 相同的牌
    		return 0;
    	}
    }

    int compareTo(Card the_card) {
    	return compareRankAndSuit(the_card.suit, the_card.rank);
    }

    /**
     * 在指定位置居中，画出牌上的图形
     * 
     * @param x 区域x坐标
     * @param y 区域y坐标
     * @param graphics  指定区域的画布对象
     * @param show_back 是否只画出牌的背面
     */
    void draw(int x, int y, Graphics graphics, boolean show_back) {
    	// The suit test runs before show_back, so a card whose suit is CARD_BACK shows its overlay
    	// image even when only the back is requested.
    	if (suit == CardDeck.CARD_BACK) {
    		// 特殊牌：先画出背景图像，再把图案画在其上
    		graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    		
    		graphics.drawImage(
    			cornerImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
    	// 是否要显示某张牌的背面
    	} else if (show_back) {
    		graphics.drawImage(image, x, y, Graphics.HCENTER | Graphics.VCENTER);
    	} else {
    		int corner_x, corner_y;
    		
    		int image_width = image.getWidth();
    		int image_height = image.getHeight();
    		// These lines turn the centre point into the top-left corner. With a 20 by 30 image
    		// drawn at (50, 60), the face starts at (40, 45) and the corner image is anchored
    		// bottom-right at (56, 74).
    		x -= image_width / 2;
    		y -= image_height / 2;
    		corner_x = x + image_width - 4;
    		corner_y = y + image_height - 1;
    		
    		// 卡的基本面：矩形填充，并且矩形画框
    		graphics.setColor(0xffffff);
    		graphics.fillRect(x, y, image_width, image_height);
    		graphics.setColor(0x0);
    		graphics.drawRect(x, y, image_width, image_height);
    		// 角落位置的花色图像
    		graphics.drawImage(
    			cornerImage, corner_x, corner_y, 
    				Graphics.BOTTOM | Graphics.RIGHT);
    		
    		// 根据花色选择文字颜色
    		if (suit == CardDeck.SUIT_HEART || suit == CardDeck.SUIT_DIAMOND) {
	    		graphics.setColor(0xff0000);
    		} else {
    			graphics.setColor(0x0);
    		}
    		
    		// Joker suits are checked before rank, so their large ranks never reach the rankNames
    		// lookup.
    		if (suit == CardDeck.BIG_JOKER) {
    			graphics.setColor(0xff0000);
    			graphics.drawString("B", 2 + x, 1 + y, 
    				Graphics.TOP | Graphics.LEFT);
    		} else if (suit == CardDeck.SMALL_JOKER) {
    			graphics.setColor(0x7f7f7f);
    			graphics.drawString("S", 2 + x, 1 + y, 
    				Graphics.TOP | Graphics.LEFT);
    		// 对于数字，直接画出即可
    		} else if (rank <= 10) {
    			graphics.drawString(rank + "", 
    				2 + x, 1 + y, Graphics.TOP | Graphics.LEFT);
    		} else {
    			graphics.drawString(rankNames[rank - 11], 
    				2 + x, 1 + y, Graphics.TOP | Graphics.LEFT);
    		}
    	}
    }
}
