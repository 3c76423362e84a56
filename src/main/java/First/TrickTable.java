/*
 * Holds the cards currently on the table for one trick, who played last, and the trick's points.
 * playCards checks a play against the table (same rank throughout; four of a kind beats any count)
 * and, when committing, replaces the table cards. startAnimation and animate move the last scoring
 * card toward a target over six frames, then clear player selections and restart the trick with
 * the last player leading.
 */
package First;

import javax.microedition.lcdui.Graphics;

public class TrickTable
{
  private int leader;
  private int points;
  private int animStep;
  private Card[] cards;
  private int targetX;
  private int targetY;
  private Card lastCard;
  
  public TrickTable()
  {
	leader = 0;
	points = 0;
    animStep = 0;
    lastCard = null;
	cards = new Card[]{null,null,null,null};
  }
  
  void startRound(int firstPlayer)
  {
    leader = firstPlayer;
	points = 0;
	animStep = 0;
    lastCard = null;
	for (int i = 0; i < cards.length; i++) cards[i] = null;
  }

  void startAnimation(int x, int y, int player)
  {
    targetX = x;
    targetY = y;
    animStep = 1;
  }
  
  int leadValue()
  {
    // Needs a card at index 0; it reads the first table slot directly.
    return cards[0].getRank();
  }

  int getLeader()
  {
    return leader; 
  }

  int getPoints()
  {
    return points;
  }

  int countCards(Card[] a)
  {
    int result = 0;
    // A null argument counts the table's own cards.
    if (a == null) a = cards;
    for (int i = 0; i < a.length; i++) if( a[i]!=null) result++;
    return result;
  }

  private void placeCards(Card[] a, int playerIdx)
  {
    leader = playerIdx;
    for (int i = 0; i < a.length; i++)
      if( a[i]!=null)
      {
        cards[i] = a[i];
        // fives count 5 points, tens and kings count 10
        switch( a[i].getRank())
        {
          case 5: lastCard = a[i]; points += 5; break;
          case 10: 
          case 13: 
          lastCard = a[i]; points += 10; break;
        }
      }
  }

  /**
   * Returns -1 if the first n cards differ in rank, else the rank, plus 40 for four cards. For
   * example, a pair of 7s gives 7 and four 9s give 49. It assumes the cards occupy indices 0 to
   * n-1.
   */
  int getHandType(Card[] a, int n)
  {
    if (a == null) { a = cards; n = countCards( a); }
    else if (n==0) n = countCards( a);
    if (n > 1)
    {
      for (int i = 1; i < n; i++)
        if (a[0].getRank() != a[i].getRank()) return -1;
    }
    int type = a[0].getRank();
    if (n == 4) type += 40;
    return type;
  }

  boolean playCards(Card[] a, boolean commit, int playerIdx)
  {
    int n1 = countCards( a);
    int t1 = getHandType(a, n1);
    if (t1 <= 0) return false;
    int n2 = countCards(cards);
    if (n2 == 0)
    {
      if (commit) placeCards(a, playerIdx);
      return true;
    }
    // Plays must match the table's card count unless they are four of a kind, which is accepted on
    // any count.
    if (n2!=n1 && n1!=4) return false;
    int t2 = getHandType(cards, n2);
    // It must strictly outrank the table; with commit false, it only reports legality without
    // changing state.
    if (t1 <= t2) return false;
    if (!commit) return true;
    for (int i = 0; i < n2; i++) cards[i] = null;
    placeCards(a, playerIdx);
    return true;
  }

  void animate( CardPile[] player)
  {
    if (animStep > 0)
    {
      animStep++;
      if (animStep > 6)
      {
        for( int i=0; i < player.length; i++) player[i].clearSelection();
        animStep = 0;
        startRound( leader);
      }
    }
  }

  void drawTable(Graphics g)
  {
    if (points == 0 || lastCard == null) return;
    int x1 = 64;
    int y1 = 64;
    if (animStep > 0)
    {
      // Linear interpolation from (64,64) to the target: with target y 160 at step 3, y = 64 +
      // 96*3/6 = 112.
      int x = x1 + (targetX - x1) * animStep / 6;
      int y = y1 + (targetY - y1) * animStep / 6;
      lastCard.draw(x, y, g, false);
      return;
    }
    lastCard.draw(x1, y1, g, false);
    int bottomY = y1 + (lastCard.getImageHeight() >> 1);
    g.setColor(0xffffff);
    g.drawString(points + "", x1 + 1, bottomY + 1, Graphics.TOP | Graphics.HCENTER);
    g.setColor(0);
    g.drawString(points + "", x1, bottomY, Graphics.TOP | Graphics.HCENTER);
  }
}
