/*
 * Full-screen score table. The constructor counts rows up to the first empty name; paint draws a
 * header and then one row per entry from firstVisible, with alternating shading, until the screen
 * is full. UP and DOWN scroll by one row, and any other key returns to the parent GameLoop. The
 * rank shown is the array position plus one.
 */
package First;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class RankScreen extends FullCanvas {
  
  
  //----------------------------------------------------------------------------
  public RankScreen( String[] names, int[] scores, GameLoop parent ) {
    this.names = names;
    this.scores = scores;
    count = 0;
    // Counting stops at the first empty name, so later entries are never shown.
    while( count < names.length && names[count].length() > 0 ) {
      count++;
    }
    this.parent = parent;
    font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL );
  }
    
  
  //----------------------------------------------------------------------------
  protected void paint( Graphics g ) {
    int width = getWidth();
    int height = getHeight();
    // With width 128, scores start at x1 = 51 and ranks at x2 = 51 + 38 + 10 = 99; names start at
    // 4.
    int x1 = width * 2 / 5;
    int x2 = x1 + (width - x1) / 2 + 10;
    int[] rowColour = { 0xEFEFFF, 0xFFFFEF };
    
    int y = 0;
    int yInc = font.getHeight() + 1;
    g.setFont( font );
    g.setColor( 0xA6E6FF );
    g.fillRect(0, y, width, yInc );
    g.setColor(0);
    g.drawString( "姓名", 4, y + 1, Graphics.TOP | Graphics.LEFT );
    g.drawString("积分", x1, y + 1, Graphics.TOP | Graphics.LEFT);
    g.drawString("排名", x2, y + 1, Graphics.TOP | Graphics.LEFT);
    y += yInc;
    int k;
    for( k = firstVisible; k < count; ++k ) {
      g.setColor(rowColour[ k % 2 ]);
      g.fillRect(0, y, width, yInc );
      g.setColor(0);
      g.drawString(names[k], 4, y + 1, Graphics.TOP | Graphics.LEFT);
      // The row colour is repainted from x1 - 2, so a long name is cut off before the score
      // column.
      g.setColor(rowColour[ k % 2 ]);
      g.fillRect(x1 - 2, y, width - x1 + 2, yInc );
      g.setColor(0);
      g.drawString( "" + scores[ k ], x1, y + 1, Graphics.TOP | Graphics.LEFT );
      g.drawString( "" + (k + 1), x2, y + 1, Graphics.TOP | Graphics.LEFT );
      y += yInc;
      if( y >= height ) break;
    }
    // Any space below the last row is filled with white.
    if( y < height ) {
      g.setColor(0xFFFFFF);
      g.fillRect(0, y, width, height);
    }
  }
  
  
  //----------------------------------------------------------------------------
  void scrollUp() {
    if( firstVisible > 0 ) {
      firstVisible--;
      repaint();
    }
  }


  //----------------------------------------------------------------------------
  void scrollDown() {
    int height = getHeight();
    int yInc = font.getHeight() + 1;
    // maxVisible is count minus the rows that fit below the header; with height 128 and a 15-pixel
    // font, yInc is 16, (128 - 16) / 16 = 7 rows, so 10 entries let firstVisible reach 3.
    int maxVisible = count - (height - yInc)/yInc;
    if( firstVisible < maxVisible ) {
      firstVisible++;
      repaint();
    }
  }
  
  
  //----------------------------------------------------------------------------
  protected void keyPressed( int key ) {
    if( key == GameLoop.UP )
      scrollUp();
    else if( key == GameLoop.DOWN )
      scrollDown();
    else {
      parent.showScreen( parent );
    }
  }
  
  
  //----------------------------------------------------------------------------
  private int firstVisible = 0;
  private int count = 0;
  private String[] names = null;
  private int[] scores = null;
  private GameLoop parent = null;
  private Font font = null;
}
