/*
 * Abstract full-screen canvas that runs its own thread from the constructor. While running, each
 * pass either animates the active Menu stage and repaints it, or calls the subclass's update, then
 * sleeps to hold one pass per delay milliseconds. The state moves through init, running, paused
 * and exit via beginRunning, pause, resume, reset and stop, and hideNotify and showNotify pause
 * and resume it. handleKeyInput sends keys to the stage and uses pendingState to return to the
 * state that was current when the stage became active.
 */
package First;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoop extends FullCanvas implements Runnable {
  
  
  //----------------------------------------------------------------------------
  public GameLoop( MIDlet referer ) {
    midlet = referer;

    // The thread starts inside the constructor, but while the state is STATE_INIT it only sleeps,
    // so update is not called before beginRunning.
    thread = new Thread( this );
    thread.start();
  }
  
  
  //----------------------------------------------------------------------------
  byte getState() {
    return state;
  }
  
  
  //----------------------------------------------------------------------------
  void setDelay( int delay ) {
    this.delay = delay;
  }
  
  
  //----------------------------------------------------------------------------
  protected abstract void update();
  
  
  //----------------------------------------------------------------------------
  void showScreen( Displayable d ) {
    Display.getDisplay( midlet ).setCurrent( d );
  }
  
  
  //----------------------------------------------------------------------------
  public void run() {
    long ts = System.currentTimeMillis();
    while( state != STATE_EXIT ) {
      try {
        if( state == STATE_RUNNING ) {
          // An active stage takes over the loop: its animation runs instead of the game's update
          // until it closes.
          if( stage != null && stage.isActive() ) {
            stage.animate();
            repaint( stage.x, stage.y, stage.x + stage.width, stage.y + stage.height );
          } else {
            update();
          }
          if( delay > 0 ) {
            long ts2 = System.currentTimeMillis();
            // The sleep subtracts the time the pass took; with delay 50 and a 20 ms pass, it
            // sleeps 30 ms, and a pass longer than delay does not sleep at all.
            if( ts2 - ts < delay ) Thread.sleep( delay - (ts2 - ts) );
            ts = System.currentTimeMillis();
          } else {
            // A delay of zero or less ends the loop after the first running pass.
            state = STATE_EXIT;
            break;
          } 
        } else {
          dirty = false;
          
          if( delay > 0 ) {
            Thread.sleep( delay );
          } else {
            // When not running, the loop idles at delay, or at 50 ms if delay is not positive.
            Thread.sleep( 50L );
          }
        }
      } catch( Exception e ) {
        // An exception in one pass is printed and the loop keeps going.
        e.printStackTrace();
      }
    }
    dirty = false;
    thread = null;
  }
  
  
  //----------------------------------------------------------------------------
  boolean beginRunning() {
    if( state != STATE_INIT ) return false;
    
    state = STATE_RUNNING;
    
    return true;
  }
  
  
  //----------------------------------------------------------------------------
  protected void paint( Graphics g ) {
    if( stage != null ) stage.paint( g, state );
  }


  //----------------------------------------------------------------------------
  protected int handleKeyInput( int key ) {
    // With no stage, the key is reported as unhandled (0) and nothing is repainted.
    if( stage == null ) return 0;
    
    int handled = stage.handleKey( key );
    if( stage.isActive() ) {
      if( state != STATE_RUNNING ) {
        // The loop must run for the stage to animate, so the current state is saved first and the
        // loop is started from init or resumed from paused.
        pendingState = state;
        if( state == STATE_INIT ) {
          beginRunning();
        } else {
          resume();
        }
      }
    } else {
      // When the stage closes, the saved state is restored once, by reset for init or pause for
      // paused; setting pendingState back to STATE_EXIT marks that nothing is saved.
      if( pendingState != STATE_EXIT ) {
        switch( pendingState ) {
          case GameLoop.STATE_INIT: 
            reset();
            break;
          case GameLoop.STATE_PAUSED:
            pause();
            break;
        } 
        pendingState = STATE_EXIT;
      }
    }
    
    // 0 means the stage did not use the key; -1, or a stage that is no longer active, forces a
    // full-screen repaint.
    if( handled == 0 ) 
      return 0;
    
    if( handled != -1 && stage.isActive() ) {
      repaint( stage.x, stage.y, stage.x + stage.width, stage.y + stage.height );
    } else {
      repaint( 0, 0, GameLoop.SCREEN_SIZE, GameLoop.SCREEN_SIZE );
    }
    
    return handled;
  }


  //----------------------------------------------------------------------------
  boolean canEnter( byte newState ) {
    // Allowed moves: init from paused or running, paused from running, menu from paused, resume
    // from init; any other target, such as running or exit, is always accepted.
    boolean accept = true; 
    switch( newState ) {
      case GameLoop.STATE_INIT:
        switch( state ) {
          case GameLoop.STATE_PAUSED:
          case GameLoop.STATE_RUNNING:
            break;
          default:
            accept = false;
        }
        break;
        
      case GameLoop.STATE_PAUSED:
        switch( state ) {
          case GameLoop.STATE_RUNNING:
            break;
          default:
            accept = false;
        }
        break;
        
      case GameLoop.STATE_MENU:
        switch( state ) {
          case GameLoop.STATE_PAUSED:
            break;
          default:
            accept = false;
        }
        break;
        
      case GameLoop.STATE_RESUME:
        switch( state ) {
          case GameLoop.STATE_INIT:
            break;
          default:
            accept = false;
        }
        break;
    }
    return accept;
  }
  
  
  //----------------------------------------------------------------------------
  boolean resume() {
    if( state != STATE_PAUSED ) return false;
    
    state = STATE_RUNNING;
    
    return true;
  }

  
  //----------------------------------------------------------------------------
  boolean reset() {
    if( state == STATE_INIT ) return false;
    
    state = STATE_INIT;
    dirty = true;
    
    return true;
  }


  //----------------------------------------------------------------------------
  boolean pause() {
    if( state != STATE_RUNNING ) return false;
    
    state = STATE_PAUSED;
    dirty = true;
    
    return true;
  }
  
  
  //----------------------------------------------------------------------------
  void stop() {
    // The run loop checks state only between passes, so it exits after the current pass and then
    // clears thread.
    state = STATE_EXIT;
  }
  
  
  //----------------------------------------------------------------------------
  protected void hideNotify() {
    // Losing the screen pauses only a running loop; showNotify resumes only a paused one, so an
    // init state survives both.
    pause();
  }
  
  
  //----------------------------------------------------------------------------
  protected void showNotify() {
    resume();
  }
  
  
  //----------------------------------------------------------------------------
  public static final byte STATE_INIT = 0;
  public static final byte STATE_RUNNING = 1;
  public static final byte STATE_PAUSED = 2;
  public static final byte STATE_RESUME = 3;
  public static final byte STATE_MENU = 4;
  public static final byte STATE_EXIT = 5;
  
  public static final int SCREEN_SIZE = 128;
  public static final int SCREEN_HALF = SCREEN_SIZE / 2;
  public static final int UP = -1;
  public static final int DOWN = -2;
  public static final int LEFT = -3;
  public static final int RIGHT = -4;
  public static final int FIRE = -5;
  public static final int KEY_SOFT_RIGHT = -7;
  public static final int KEY_SOFT_LEFT = -6;
  
  
  //----------------------------------------------------------------------------
  protected byte state = 0;
  protected byte pendingState = STATE_EXIT;
  /**
   * Milliseconds per pass; the default of 50 gives about 20 passes a second.
   */
  protected int delay = 50;
  protected Menu stage;
  protected MIDlet midlet;
  
  
  //----------------------------------------------------------------------------
  private boolean dirty = false;
  private Thread thread = null;
}
