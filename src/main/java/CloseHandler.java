/*
 * Closing the demo window disposes the frame and then ends the whole JVM with status 0.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseHandler extends WindowAdapter {
  private final WMFWriterDemo demo;

  CloseHandler(WMFWriterDemo demo) {
    this.demo = demo;
    }

  public void windowClosing(WindowEvent e) {
    demo.dispose();
    System.exit(0);
    }
  }
