/*
 * Watchdog thread that interrupts a target thread after each timeout period until it is disarmed.
 */
package com.synorix.interchange;

public class Timeout extends Thread {
  
  private boolean alive = true;
  
  private Thread target;
  
  private long timeout;
  
  public Timeout(Thread target,
  			     long timeout) {
    this.target = target;
    this.timeout = timeout;
  }
  
  public void run() {
    while (alive) {
	  try {
        sleep(timeout);
        // The loop repeats, so a target still running is interrupted again every period.
        target.interrupt();
	  } catch (InterruptedException ie) {}
    }
  }
  
  public synchronized void disarm() {
    if (alive) {
      alive = false;
      // Interrupting wakes the sleep, so the loop sees alive is false without waiting out the rest
      // of the period.
      interrupt();
    }
  }
  
}
