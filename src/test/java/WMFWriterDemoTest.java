/*
 * Drives one WMFWriterDemo window through its two menu items and its canvas key listener, then
 * checks the window, the painted canvas, the saved WMFWriterDemo.wmf and the system clipboard. The
 * window is built once and initialised before any test, so all tests share it and the one file in
 * the working directory. A test that needs a fresh file deletes it first, and copied data is read
 * back as an image/x-wmf stream and compared byte for byte with that file.
 */
import static org.junit.Assert.*;

import com.pietjonas.wmfwriter2d.Records;
import java.awt.*;
import java.awt.datatransfer.*;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.nio.file.*;
import java.util.List;
import org.junit.*;

// One test per user action, through the demo as its main starts it; needs an X display.
public class WMFWriterDemoTest {
  private static final Path SAVED = Path.of("WMFWriterDemo.wmf");
  private static final WMFWriterDemo demo = new WMFWriterDemo();

  @BeforeClass
  public static void start() {
    demo.init();
    }

  /**
   * Index 0 gives the File menu's Save item and index 1 the Edit menu's Copy item, as
   * windowHasItsMenus checks.
   */
  private static MenuItem item(int menu) {
    return demo.getMenuBar().getMenu(menu).getItem(0);
    }

  /**
   * Fails with an exception if the clipboard holds no image/x-wmf data, so a copy must have run
   * before this is called.
   */
  private static void assertCopiedAsSaved() throws Exception {
    InputStream copied = (InputStream) Toolkit.getDefaultToolkit().getSystemClipboard()
      .getData(new DataFlavor("image/x-wmf; class=java.io.InputStream", null));
    assertArrayEquals(Files.readAllBytes(SAVED), copied.readAllBytes());
    }

  @Test
  public void windowHasItsMenus() {
    assertEquals("WMFWriterDemo - Press any key to save and copy WMF", demo.getTitle());
    assertEquals(new Rectangle(0, 0, 610, 450), demo.getBounds());
    assertEquals("File: Save WMFWriterDemo.wmf, Edit: Copy",
      demo.getMenuBar().getMenu(0).getLabel() + ": " + item(0).getLabel() + ", "
      + demo.getMenuBar().getMenu(1).getLabel() + ": " + item(1).getLabel());
    }

  @Test
  public void canvasPaintsItsCells() {
    // Painting into an offscreen 600 by 400 image checks pixels without depending on what the
    // screen shows.
    BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
    demo.canvas.paint(image.createGraphics());
    assertEquals(Color.cyan.getRGB(), image.getRGB(160, 330));  // Graphics
    assertEquals(Color.blue.getRGB(), image.getRGB(225, 25));  // plain shapes
    assertEquals(0xFF3C8C3C, image.getRGB(285, 225));  // Graphics2D texture
    }

  @Test
  public void saveWritesAllSixParts() throws Exception {
    Files.deleteIfExists(SAVED);
    item(0).getActionListeners()[0].actionPerformed(null);
    byte[] wmf = Files.readAllBytes(SAVED);
    List<int[]> records = Records.read(wmf);
    // ISO-8859-1 maps each byte to exactly one char, so text stored inside records can be searched
    // for in the raw file.
    String text = new String(wmf, "ISO-8859-1");
    // WMFGraphics at the top left and middle, the WMF commands at window origin -400
    assertTrue(text.contains("Graphics standard") && text.contains("WMFGraphics extra"));
    assertTrue(text.contains("Made with WMFWriter2D"));
    assertTrue(records.stream().anyMatch(r -> r[0] == 0x020B && r[2] == -400));
    // WMFGraphics2D in each cell of the bottom row
    List<Rectangle> fills = Records.fills(records, 600);
    for (int x = 0; x < 600; x += 200)
      assertTrue(fills.stream().anyMatch(new Rectangle(x, 200, 200, 200)::contains));
    }

  @Test
  public void copyPutsTheSavedPictureOnTheClipboard() throws Exception {
    item(0).getActionListeners()[0].actionPerformed(null);
    item(1).getActionListeners()[0].actionPerformed(null);
    assertCopiedAsSaved();
    }

  @Test
  public void keySavesAndCopies() throws Exception {
    Files.deleteIfExists(SAVED);
    // Replacing the clipboard with plain text means a WMF left there by the copy test cannot pass
    // the check below.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
    demo.canvas.getKeyListeners()[0].keyPressed(
      new KeyEvent(demo.canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
    assertCopiedAsSaved();
    }
  }
