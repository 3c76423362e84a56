/*
 * A positioned piece of text or an image laid out for a 128-pixel-wide screen, drawn as plain
 * text, highlight, box, button or hidden. setText strips control characters and calls layout,
 * which wraps the text at the screen edge, sets the right and bottom edges and aligns single-line
 * widgets; setImage sizes the widget to an image instead. paint draws it shifted down by a toolbar
 * height with the decoration for its kind. getValueText gives a label="text" pair for box and
 * hidden kinds.
 */
package First;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TextWidget {

  public TextWidget( int xPos, int yPos, 
		             int back_colour, int text_colour, 
		             Font font, int align ) {
	  
	left = xPos;
	top = yPos;
    backColour = back_colour;
    textColour = text_colour;
    this.borderWidth = 256;
    this.padding = 0;
    // The starting 4x4 rectangle holds until setText or setImage sizes the widget.
    right = left + 4;
    bottom = top + 4;
    this.font = font;
    textAlign = align;
    kind = KIND_TEXT;
  }

 
  //----------------------------------------------------------------------------------------------------------------------------
  int getHeight() {
	  switch ( kind ) {
		  
	  // BOX falls through to BUTTON, so both reserve 2 extra pixels for their frame.
	  case KIND_BOX:
		  
	  case KIND_BUTTON:
		return font.getHeight() + 4;
	  
	  default:
		  return font.getHeight() + 2;
	}
  }
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  String getValueText() {
	  
	  // Double quotes in the text become single quotes so the value stays inside its quotes; label
	  // name and text a"b give name="a'b". Other kinds return null, and both label and text must
	  // be non-null here.
	  if ((kind == KIND_BOX) || (kind == KIND_HIDDEN)) {
		  String decor = label;
		  decor += "=" + "\"" + text.replace('"', '\'') + "\"";
		  
		  return decor;
	  } 
	  
	return null;
  }
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  void setImage( Image i ) {
    image = i;
    // The widget is the image plus 2 pixels each way, but never shorter than one text line.
    right = left + i.getWidth() + 2;
    int h = i.getHeight() + 2;
    if( h < font.getHeight() + 2 ) h = font.getHeight() + 2;
    bottom = top + h;
    
    alignText();
    visible = true;
  }


  //----------------------------------------------------------------------------------------------------------------------------
  private void alignText() {
    // Centring moves the widget by half the free space to its right: left 0 and right 60 shift by
    // 34, to 34 and 94. Right alignment puts the right edge at 128. Both shift from the current
    // position, so each call moves the widget again.
    switch( textAlign ) {
      case ALIGN_CENTER:
        left += (128 - right) >> 1;
        right += (128 - right) >> 1;
        break;
      case ALIGN_RIGHT:
        left += (128 - right);
        right = 128;
        break;
    }
  }


  //----------------------------------------------------------------------------------------------------------------------------
  boolean isSelectable() {
    switch( kind ) {
      case KIND_HIGHLIGHT: return true;
      case KIND_BOX: return true;
      case KIND_BUTTON: return true;
    }
    return false;
  }


  //----------------------------------------------------------------------------------------------------------------------------
  public void layout( int lineHeight ) {
	
    // Hidden widgets take no width and one line of height, and their text is not measured.
    if( kind == KIND_HIDDEN ) {
      right = left;
      bottom = top + getHeight();
      return;
    }
    int xp = left, yp = top;
    int lcount = 1;
    int maxWidth = left;
    
    if( kind == KIND_BOX || kind == KIND_BUTTON ) {
      int textWidth = 0;
      if( text.length() > 0 ) textWidth = font.stringWidth( text );
      // boxed text that does not fit on the current line starts a new one
      if( left + textWidth + 16 > 128 ) {
        left = 0;
        top += lineHeight;
        xp = left;
        yp = top;
        maxWidth = left;
      }
    }
    // A character that would pass x 128 starts a new line at x = its own width; maxWidth tracks
    // the right end of the widest line, and lcount counts lines.
    for( int c = 0; c < text.length(); ++c ) {
      int cWidth = font.charWidth( text.charAt( c ) );
      if( xp + cWidth > 128 ) {
        if( maxWidth < xp ) maxWidth = xp;
        xp = cWidth;
        yp += lineHeight;
        lcount++;
      } else {
        xp += cWidth;
        if( maxWidth < xp ) maxWidth = xp;
      }
    }
    // Measurement starts at left, so maxWidth is already an absolute x coordinate; bottom is the
    // last line's top plus one line.
    right = maxWidth;
    bottom = yp + lineHeight;

    // Boxes get 16 extra pixels of width and buttons 8, and both get 2 extra in height for their
    // frame.
    if( kind == TextWidget.KIND_BOX ) {
      right += 16;
      bottom += 2;
    } else if( kind == TextWidget.KIND_BUTTON ) {
      right += 8; 
      bottom += 2;
    }
    // Only single-line widgets are aligned; wrapped text already runs from the left edge.
    if( lcount <= 1 ) {
      alignText();
    }
  }


  //----------------------------------------------------------------------------------------------------------------------------
  void moveTo( int newX, int newY ) {
    // Unlike setPosition, this leaves right and bottom unchanged, so layout or setImage must
    // follow to restore the size.
    left = newX;
    top = newY;
  }
  

  //----------------------------------------------------------------------------------------------------------------------------
  void setText(String newText, int lineHeight) {
    // Removing characters below 32, such as tab and newline, means layout never sees explicit line
    // breaks.
    text = stripControl( newText );
    
    layout( lineHeight );
    visible = true;
  }


  //----------------------------------------------------------------------------------------------------------------------------
  static String stripControl( String src ) {
    // Empty input gives an empty string; the result is built one character at a time.
    String out = "";
    for( int i = 0; i < src.length(); ++i ) {
      char c = src.charAt( i );
      if( c < 32 ) {
        // do nothing
      } else {
        out = out + c;
      }
    }
    return out;
  }

  
  //----------------------------------------------------------------------------------------------------------------------------
  public int backColour, textColour, textAlign = ALIGN_LEFT;
  public int kind;
  public int borderWidth, padding;
  // left, top, right, bottom - widget rectangle
  public int left, top, right, bottom;
  public Font font;
  public String text = null;
  public String label = null, hint = null, tooltip = null;
  public boolean visible = false;
  public Image image = null;
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  static final int KIND_TEXT = 0;
  static final int KIND_HIGHLIGHT = 1;
  static final int KIND_BOX = 2;
  static final int ALIGN_LEFT = 0;
  static final int ALIGN_CENTER = 1;
  static final int ALIGN_RIGHT = 2;
  
  static final int KIND_BUTTON = 3;
  static final int KIND_EXTRA = 4;
  static final int KIND_HIDDEN = 5;
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  void setPosition(int newX1, int newY1) {
    // Right and bottom shift by the same amount as left and top, so the size is kept.
    right += newX1 - left;
    bottom += newY1 - top;
    left = newX1;
    top = newY1;
  }
  
  
  //----------------------------------------------------------------------------------------------------------------------------
  void paint(int toolbarHeight, Graphics g, boolean hilite) {
    if( !visible ) return;
    
    // The widget is skipped when, after the toolbar offset, it starts below the screen or ends
    // above the height of one boxed line.
    if( top + toolbarHeight > 128 
     || bottom + toolbarHeight < font.getHeight() + 4 )
     {
      return;
    }
    
    if( kind == KIND_HIDDEN ) return;
    
    if( image != null ) {
      g.drawImage( image, left, top + toolbarHeight, Graphics.TOP | Graphics.LEFT );
      return;
    } 
    
    if( text == null ) return;
    
    g.setFont( font );
    
    int xp = left, yp = top + toolbarHeight;
    int lineHgt = font.getHeight() + 2;
    int back = backColour, fore = textColour;
    // Highlighting changes the colours only for non-plain kinds; plain text keeps its own colours.
    if( hilite && kind != KIND_TEXT ) {
      back = 0x6F6F7F;
      fore = 0xEFEFFF;
    }
    // An unhighlighted box gets a grey shadow offset by (2,1) under its white face, and its text
    // is inset by 4 pixels horizontally and 1 vertically.
    if( kind == KIND_BOX ) {
      if( !hilite ) {
        g.setColor(0x5F5F5F);
        g.fillRect(left + 2, top + 1 + toolbarHeight, right - left - 1, bottom - top - 1);
      }
      g.setColor(0xFFFFFF);
      g.fillRect(left, top + toolbarHeight, right - left - 1, bottom - top - 1);
      g.setColor(0);
      xp += 4;
      yp += 1;
    } else if( kind == KIND_BUTTON ) {
      // The button face has a light edge at top and left and a dark edge at bottom and right; the
      // shadow is dropped when the button is highlighted.
      int bLeft = left + 1, bTop = top + toolbarHeight;
      int bRight = right, bBottom = bottom - 1 + toolbarHeight;
      if( !hilite ) {
        g.setColor(0x5F5F5F);
        g.fillRect(bLeft + 1, bTop + 1, bRight - bLeft, bBottom - bTop);
      }
      g.setColor(0xAFAFAF); 
      g.fillRect(bLeft, bTop, bRight - bLeft - 1, bBottom - bTop - 1);
      g.setColor(0xEFEFEF);
      g.drawLine(bLeft, bTop + 1, bLeft, bBottom - 3);
      g.drawLine(bLeft + 1, bTop, bRight - 3, bTop);
      g.setColor(0x6F6F6F);
      g.drawLine(bLeft + 1, bBottom - 2, bRight - 3, bBottom - 2);
      g.drawLine(bRight - 2, bTop + 1, bRight - 2, bBottom - 3);
      xp += 5;
      yp += 1;
      g.setColor(hilite ? 0xAF : textColour);
    } else {
      g.setColor(fore);
    }
    for( int c = 0; c < text.length(); ++c ) {
      char ch = text.charAt( c );
      int cWidth = font.charWidth( ch );
      // Drawing wraps at x 128 back to x 0 in the same way as layout, advancing by font height
      // plus 2; highlight widgets fill the background behind each character.
      if( xp + cWidth > 128 ) {
        xp = 0;
        yp += lineHgt;
        if( kind == KIND_HIGHLIGHT ) {
          g.setColor(back);
          g.fillRect(xp, yp, cWidth, lineHgt - 2);
          g.setColor(fore);
        }
        g.drawChar(ch, xp, yp, Graphics.TOP | Graphics.LEFT);
        xp += cWidth;
      } else {
        if( kind == KIND_HIGHLIGHT ) {
          g.setColor(back);
          g.fillRect(xp, yp, cWidth, lineHgt - 2);
          g.setColor(fore);
        }
        g.drawChar(ch, xp, yp, Graphics.TOP | Graphics.LEFT);
        xp += cWidth;
      }
    }
    if( kind == KIND_BOX || kind == KIND_BUTTON ) {
      // The frame is red when the widget is highlighted and black otherwise.
      g.setColor(hilite? 0xFF0000 : 0);
      g.drawRect(left, top - 1 + toolbarHeight, right - left - 1, bottom - top - 1);
    }
  }
}
