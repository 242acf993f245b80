/*
 * Holds a progress bar that runs from 0 to 100. Each start call launches a thread that waits one
 * second and then sets the bar to uProgress.
 */
package nortatix;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

    public class pFrame extends JPanel implements Runnable{
    
        JProgressBar pbar;
        /**
         * Read only when run fires, so a change made within the second after start is the value
         * shown.
         */
        public int uProgress = 25;
        public Thread th;
        static final int MY_MINIMUM = 0;
        static final int MY_MAXIMUM = 100;

        public pFrame() {
            pbar = new JProgressBar();
            pbar.setMinimum(MY_MINIMUM);
            pbar.setMaximum(MY_MAXIMUM);
            add(pbar);
            pbar.setVisible(true);
        }
  
  public void updateBar(int newValue) {
    pbar.setValue(newValue);
  }

      //Code that actually updates the progress
  @Override
  public void run()
  {
      try {
            Thread.sleep(1000);
          } catch (InterruptedException ignore) {}
        updateBar(uProgress);
  }
  

  public void start()
  {
        // th is never reset, so only the first start on an instance launches a thread.
        if (th == null) {
                th = new Thread(this);
                th.start();
        }
  }
}
