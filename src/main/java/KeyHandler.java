/*
 * Any key pressed on the canvas writes the metafile to disk, then copies it to the clipboard.
 */
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyHandler extends KeyAdapter {
  private final WMFWriterDemo demo;

  KeyHandler(WMFWriterDemo demo) {
    this.demo = demo;
    }

  public void keyPressed(KeyEvent e) {
    demo.canvas.saveWMF();
    demo.canvas.copyWMF();
    }
  }
