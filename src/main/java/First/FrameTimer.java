/*
 * Timer task that fires every 500 ms from construction. Once schedule has armed it, it counts down
 * the given number of ticks, then calls the form's onTimer and repaints the form; a schedule call
 * made while already armed is ignored.
 */
package First;

import java.util.Timer;
import java.util.TimerTask;

class FrameTimer extends TimerTask {

  public FrameTimer( ProfileForm form ) {
    canvas = form;
    timer = new Timer();
    timer.schedule( this, 500, 500 );
  }
  
  void schedule( int delay ) {
    if( pending ) {
      return;
    } else {
      this.delay = delay;
      pending = true;
    }
  }
  
  boolean isPending() {
	  return pending;
  }

  public void run() {
    if( !pending ) return;

    if( delay > 0 ) {
      delay--;
      return;
    }
    
    try {
      canvas.onTimer();
    } catch( Exception e ) {
    }
    // pending is cleared even when onTimer throws, so the timer can always be armed again.
    pending = false;
    
    canvas.repaint();
    canvas.serviceRepaints();
  }
  
  
  private Timer timer;
  private ProfileForm canvas;
  private int delay = 0;
  private volatile boolean pending = false;
}
