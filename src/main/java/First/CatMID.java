/*
 * MIDlet entry point that keeps one static instance of itself and one static GameMenu. startApp
 * shows a LoadingCanvas while no menu exists, and createGame later builds the GameMenu and puts it
 * on screen. exitApp stops the menu's loop, tells the platform the MIDlet is finished and clears
 * the instance, so getDisplay and createGame depend on the constructor having set it.
 */
package First;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {
  
  
  static GameMenu game = null;
  
  
  
  //----------------------------------------------------------------------------
  public CatMID() {
	  instance = this;
  }
  
  
  //----------------------------------------------------------------------------
  public void startApp() {
    // The null check stops a later startApp call, such as a resume after a pause, from building a
    // second loading screen once the menu exists.
    if( game == null ) {
    	GameLoop loading = new LoadingCanvas( this );
      loading.showScreen( loading );
    }
  }
  
  
  //----------------------------------------------------------------------------
  public void pauseApp() {
  }

  
  //----------------------------------------------------------------------------
  public void destroyApp( boolean unconditional ) {
  }
  
  
  //----------------------------------------------------------------------------
  public static void exitApp() {
	  game.stop();
	  instance.destroyApp( true );
	  instance.notifyDestroyed();
	  instance = null;
  }

  
  //----------------------------------------------------------------------------
  static Display getDisplay() {
    return Display.getDisplay( instance );
  }
  
  
  //----------------------------------------------------------------------------
  static void createGame() {
	  game = new GameMenu( instance );
	  game.showScreen( game );
  }
  

  //----------------------------------------------------------------------------
  static CatMID instance;
}
