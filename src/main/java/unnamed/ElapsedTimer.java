/*
 * Measures elapsed time in whole milliseconds from a System.nanoTime start mark, which restart
 * resets and shiftStart moves by milliseconds.
 */
package unnamed;

public class ElapsedTimer {
  public long startNanos;

  public ElapsedTimer() {
    restart();
  }

  public void shiftStart(long ms) {
    startNanos += ms * 1000000L;
  }// shiftStart

  public long elapsedMillis() {
    return (System.nanoTime() - startNanos) / 1000000L;
  }

  public void restart() {
    startNanos = System.nanoTime();
  }

} // ElapsedTimer
