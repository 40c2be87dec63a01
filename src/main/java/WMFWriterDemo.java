/*
 * Renders one set of drawing tests both to the screen and into a Windows Metafile, then saves that
 * metafile to a file or puts it on the clipboard. The canvas paints a grid of 200x200 cells
 * holding standard Graphics calls, metafile-only extras, Graphics2D strokes, paints, clips and
 * transforms, and transformed text. saveTo replays the same draw methods on a WMFGraphics2D and a
 * WMFGraphics that share one WMF, adds raw records through drawWMF, and writes the result. Menu
 * items and key presses reach the canvas through saveWMF and copyWMF, and copying first writes a
 * temporary file through saveTo.
 */
import com.pietjonas.wmfwriter2d.ClipboardCopy;
import com.pietjonas.wmfwriter2d.WMF;
import com.pietjonas.wmfwriter2d.WMFGraphics;
import com.pietjonas.wmfwriter2d.WMFGraphics2D;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

// Demo of WMFWriter.

public class WMFWriterDemo extends Frame {
  /**
   * Created together with the frame, so the listeners and menu actions set up in init can reach it
   * through this field.
   */
  WMFWriterDemoCanvas canvas = new WMFWriterDemoCanvas(this);
  private MenuBar menu;
  
  public void init() {
    // initialize frame
    setTitle("WMFWriterDemo - Press any key to save and copy WMF");
    setLayout(new BorderLayout());
    add(canvas, BorderLayout.CENTER);
    setSize(610, 450);
    // The listener sits on the canvas, so key presses only trigger save and copy while the canvas
    // has keyboard focus.
    canvas.addKeyListener(new KeyHandler(this));
    addWindowListener(new CloseHandler(this));
    // create menu
    menu = new MenuBar();
    Menu filemenu = new Menu("File");
    menu.add(filemenu);
    MenuItem item = new MenuItem("Save WMFWriterDemo.wmf");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        canvas.saveWMF();
      }
    });
    filemenu.add(item);
    Menu editmenu = new Menu("Edit");
    menu.add(editmenu);
    item = new MenuItem("Copy");
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        canvas.copyWMF();
      }
    });
    editmenu.add(item);
    setMenuBar(menu);
    // make window visible
    show();
    }

  /**
   * Builds the frame and shows it; the window stays open until CloseHandler ends the process.
   */
  public static void main(String args[]) {
    new WMFWriterDemo().init();
    }

  /**
   * Each draw method uses coordinates inside a single 200x200 cell, so callers place its output by
   * translating or by creating a sub-context at the cell's corner.
   */
  static class WMFWriterDemoCanvas extends Canvas {
    private ClipboardCopy clipboardCopy;
    private final WMFWriterDemo demo;  // parent frame

    WMFWriterDemoCanvas(WMFWriterDemo demo) {
      this.demo = demo;
      }

    /**
     * The first drawGraphics fills the top-left cell, then translate(0,200) moves the origin down
     * so the second call fills the bottom-left cell. After that move, the WMF-extras context at
     * (200,-200) lands in the top-middle cell, and the contexts at (200,0) and (400,0) land in the
     * bottom-middle and bottom-right cells.
     */
    public void paint(Graphics g) {
      drawGraphics(g);
      g.translate(0,200);
      // make intermediate copy to test create() and dispose()
      drawGraphics(g);
      // On the screen this context is not a WMFGraphics, so drawWMFGraphics draws only its
      // standard shapes here.
      Graphics wmfg = g.create(200,-200,200,200);
      drawWMFGraphics(wmfg);
      wmfg.dispose();
      // if some methods of WMFGraphics are incorrectly implemented,
      // then the clip area and other attributes of g are invalid here
      g.setClip(null);
      Graphics g2 = g.create(200,0,200,200);
      drawGraphics2D(g2);
      g2.dispose();
      g2 = g.create(400,0,200,200);
      drawText2D(g2);
      g2.dispose();
      // Labels the top-right cell at (430,100); the raw records from drawWMF appear only in the
      // saved metafile, because only saveTo calls it.
      g.drawString("WMF commands",430,-100);
      }
    
    /**
     * Uses only java.awt.Graphics calls, so any context can take it; the label drawn last shows
     * whether it ran on a Graphics2D.
     */
    protected void drawGraphics(Graphics g) {  // Graphics standard
      Image image = Toolkit.getDefaultToolkit().
        getImage("baskball.gif");
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 1);
      // Blocks until the GIF has loaded or failed; an interrupt is swallowed and drawing
      // continues.
      try { tracker.waitForAll(); }
      catch (InterruptedException ex) {}
      // Only this background draw is skipped when loading failed; the later drawImage calls still
      // use the same image.
      if (!tracker.isErrorAny())
        g.drawImage(image, 0, 0, 100, 100, 
          new Color(255, 255, 224),  // background for transparent pixels
          this);
      // draw lines
      g.setColor(Color.black);
      g.drawRect(0, 0, 200, 200);
      g.fillRect(5, 0, 1, 200);
      g.drawLine(5, 10, 10, 15);
      // With zero width drawRect still outlines a one-pixel column, because drawRect covers
      // width+1 by height+1 pixels.
      g.drawRect(10, 0, 0, 200);
      g.setColor(Color.blue);
      g.drawLine(200, 0, 100, 100);
      //
      g.setColor(Color.cyan);
      Polygon p = new Polygon();
      p.addPoint(150, 70);
      p.addPoint(30, 100);
      p.addPoint(180, 150);
      p.addPoint(120, 70);
      g.fillPolygon(p);
      g.setColor(Color.black);
      g.drawPolygon(p);
      // reference for drawArc:
      // 0-->3 o'clock, 90-->12.00, 180-->9.00, 270-->6.00
      // degree counting is counterclockwise
      g.setColor(Color.yellow);
      g.fillArc(80, 140, 30, 70, 60, 130);
      g.setColor(Color.black);
      g.drawArc(80, 140, 30, 70, 60, 130);
      //
      g.setColor(Color.orange);
      g.fillRoundRect(70, 70, 60, 60, 10, 30);
      g.setColor(Color.magenta);
      g.fillOval(80, 80, 40, 40);
      // The next call maps source corners (40,40)-(0,0) onto (150,155)-(190,195), and the reversed
      // source corners mirror that region on both axes.
      g.drawImage(image, 10, 140, this);
      //
      g.drawImage(image, 150, 155, 190, 195, 40, 40, 
        0, 0, this);  // sub-image
      g.setColor(Color.green);
      // clipRect intersects with the current clip, so the green fill at (10,20,50,50) shows only
      // in x 30..60, y 40..70; likewise fill3DRect spans x 15..55 but appears only from x 30.
      g.clipRect(30, 40, 30, 30);
      g.fillRect(10, 20, 50, 50);
      g.setColor(Color.lightGray);
      g.fill3DRect(15, 25, 40, 40, true);
      g.draw3DRect(20, 30, 30, 30, false);
      //
      // reset the clip area to the entire canvas
      g.setClip(null);
      // draw text
      g.setColor(new Color(0, 0, 128));
      // Clearing the clip above keeps this label at (30,20) from being cut away entirely, since
      // the 30x30 square starts at y 40.
      g.setFont(new Font("sansserif", Font.BOLD, 16));
      String mode = "Graphics";
      if (g instanceof Graphics2D) mode = mode + "2D";
      g.drawString(mode + " standard", 30, 20);
      }

    /**
     * Every WMFGraphics-only call is guarded by doWMFGraphics, so on the screen only plain
     * outlines and fills appear, while in the metafile pen styles, hatched and pattern brushes and
     * font escapement are added.
     */
    protected void drawWMFGraphics(Graphics g) {  // WMFGraphics extra functions
      boolean doWMFGraphics = (g instanceof WMFGraphics);
      WMFGraphics wmf = null;
      if (doWMFGraphics) wmf = (WMFGraphics) g;
      // draw lines
      if (doWMFGraphics)  {
        wmf.setPenStyle(1);
        // note: WMF specifications state pen width cannot be set 
        // if dash line style
      }
      g.setColor(Color.black);
      g.drawRect(10, 10, 180, 180);
      if (doWMFGraphics) {
        wmf.setBrushFillStyle(2);
        wmf.setBrushHatch(2);
      }
      g.setColor(Color.blue);
      g.fillRect(20, 20, 160, 160);
      if (doWMFGraphics)  wmf.setBrushFillStyle(0);
      g.setColor(Color.yellow);
      g.fillOval(30, 30, 140, 140);
      // On the screen black stays current, so the oval at (60,70) is filled black; on a
      // WMFGraphics the color becomes blue and a second, hatched fill is laid over the yellow
      // oval.
      g.setColor(Color.black);
      if (doWMFGraphics)  {
        g.setColor(Color.blue);
        wmf.setBrushFillStyle(2);
        wmf.setBrushHatch(3);
        g.fillOval(30, 30, 140, 140);
        }
      if (doWMFGraphics) {
        Image image = Toolkit.getDefaultToolkit().
          getImage("pattern.gif");
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 1);
        try { tracker.waitForAll(); }
        catch (InterruptedException ex) {}
        // If pattern.gif fails to load, the oval below keeps the previous hatched brush instead of
        // the pattern.
        if (!tracker.isErrorAny()) {
          wmf.setBrushPattern(image);
          wmf.setBrushFillStyle(3);
          }
        }
      g.fillOval(60, 70, 80, 60);
      if (doWMFGraphics) {
        // Pen width is set only after returning to style 0, in line with the dash-style note
        // above.
        wmf.setPenStyle(0);
        wmf.setPenWidth(3);
        }
      g.setColor(Color.red);
      g.drawOval(30, 30, 140, 140);
      //
      if (doWMFGraphics) wmf.setFontEscapement(450);
      g.setColor(Color.red);
      g.setFont(new Font("monospaced", Font.BOLD | Font.ITALIC, 16));
      g.drawString("WMFGraphics extra", 20, 180);
      if (doWMFGraphics) wmf.reset();
      }

    /**
     * Writes raw metafile records directly, with no Graphics context. Each create call returns an
     * object index that is passed to selectObject before drawing uses it and to deleteObject
     * afterwards; saveTo calls this after setWindowOrg(-400,0).
     */
    protected void drawWMF(WMF wmf) {  // WMF test
      // draw arcs
      int pen1 = wmf.createPenIndirect(2,1,Color.blue);
      wmf.selectObject(pen1);
      wmf.setBKColor(Color.yellow);
      wmf.setBKMode(2);
      int brush1 = wmf.createBrushIndirect(2,Color.black,
        5);
      wmf.selectObject(brush1);
      wmf.chord(50,0,100,100,50,0,100,100);
      // draw text
      int font1 = wmf.createFontIndirect(-16,0,3050,0,
        700,false,true,false, (byte) 0,
        (byte) 0,(byte) 0,
        (byte) 0,(byte) 0,"Comic Sans MS");
      wmf.selectObject(font1);
      wmf.setBKMode(2);
      wmf.setBKColor(Color.lightGray);
      wmf.setTextColor(Color.blue);
      wmf.textOut(100, 50, "WMF commands");
      //
      // test extTextOut
      wmf.extTextOut(140, 50, 4,
               new Rectangle(140, 60, 200, 100), "WMF commands");
      //
      // test bitBlt
      wmf.setStretchBltMode(2);
      Image image = Toolkit.getDefaultToolkit().
        getImage("baskball.gif");
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 1);
      try { tracker.waitForAll(); }
      catch (InterruptedException ex) {}
      if (!tracker.isErrorAny()) {
        // The tracker finished without error, so the size is known; data holds one ARGB int per
        // pixel, row by row, with scan width w.
        int w = image.getWidth(this);
        int h = image.getHeight(this);
        int[] data = new int[w * h];
        PixelGrabber grabber = new PixelGrabber(image, 0, 0, w, h, data, 0, w);
        try { grabber.grabPixels(); }
        catch (InterruptedException e) { return; }
        // An interrupt or abort leaves drawWMF at once, which also skips patBlt, the object
        // deletions and the comment record below.
        if ((grabber.status() & ImageObserver.ABORT) != 0) return;  // grabbing aborted
        // now replace all fully transparent pixels in data with yellow
        int color = Color.yellow.getRGB();
        // A pixel is fully transparent when its alpha byte is zero; opaque and partly transparent
        // pixels keep their value.
        for (int i = 0; i < data.length; i++)
          if ((data[i] & 0xff000000) == 0)  
            data[i] = color;
        // The target is smaller than the source: for a 100x90 image, integer math gives 3*100/4 =
        // 75 by 2*90/3 = 60.
        wmf.bitBlt(50, 120, 3 * w / 4, 2 * h / 3, 0, 0, 
          13369376, data, w, h);
        }
      //
      // test patBlt
      wmf.patBlt(70, 70, 70, 70, 5570569);
      //
      // delete selected objects
      wmf.deleteObject(pen1);
      // Each replacement pen or brush is created after the old one is deleted, then selected
      // before rectangle draws the border around (1,1)-(200,200).
      int pen2 = wmf.createPenIndirect(0,2,Color.blue); 
      wmf.selectObject(pen2);
      wmf.deleteObject(brush1);
      int brush2 = wmf.createBrushIndirect(1,Color.black,
        5); 
      wmf.selectObject(brush2);
      wmf.rectangle(1,1,200,200);
      // On the normal path every pen, brush and font created here is deleted before the comment
      // record is written.
      wmf.deleteObject(pen2);
      wmf.deleteObject(brush2);
      wmf.deleteObject(font1);
      //
      // escape: write comment
      int escape = 15;
      String comment = "Made with WMFWriter2D, (c) Sample Author, author@mail.example";
      // getBytes() encodes with the platform default charset, so the stored comment bytes depend
      // on the machine.
      wmf.escape(escape, comment.getBytes());
      }

    /**
     * The cast is unconditional, so a context that is not a Graphics2D causes a
     * ClassCastException.
     */
    protected void drawGraphics2D(Graphics gg) {  // Graphics2D standard
      Graphics2D g = (Graphics2D) gg;
      // A 5-pixel round-capped stroke, dashed as 5 on and 8 off.
      g.setStroke(new BasicStroke(5.0f, BasicStroke.CAP_ROUND,
        BasicStroke.JOIN_ROUND, 2.0f, 
        new float [] {5.0f, 8.0f}, 0.0f));
      g.drawRect(10, 10, 50, 50); 
      // A cyclic gradient from red at (15,15) to blue at (30,30), repeating beyond those points
      // across the oval.
      g.setPaint(
        new GradientPaint(15.0f, 15.0f, Color.red, 30.0f, 30.0f, Color.blue, true));
      g.fillOval(15, 15, 40, 40);   
      Image image1 = Toolkit.getDefaultToolkit().
        getImage("pattern.gif");
      Image image2 = Toolkit.getDefaultToolkit().
        getImage("baskball.gif");
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image1, 1);
      tracker.addImage(image2, 2);
      try { tracker.waitForAll(); }
      catch (InterruptedException e) {}
      if (!tracker.isErrorAny()) {
        // shearing test
        AffineTransform eerste = g.getTransform();
        g.setStroke(new BasicStroke(1.0f));
        g.setColor(Color.gray);
        g.drawRect(10,80,image2.getWidth(this),image2.getHeight(this));
        g.shear(0.5, 0.2);
        g.rotate(30.0d,50.0d,130.0d);
        g.scale(1.0d,0.5d);
        g.drawImage(image2, 10, 80, this);
        g.setStroke(new BasicStroke(2.0f));
        g.setColor(Color.black);
        g.drawRect(10,80,image2.getWidth(this),image2.getHeight(this));
        g.setTransform(eerste);
        // draw a clipped image
        g.drawLine(130, 130, 200, 200);
        // The current clip is kept so each temporary clip below can be undone; this image shows
        // only inside the rounded 30x30 square.
        Shape clip = g.getClip();
        g.setClip(
          new RoundRectangle2D.Float(150.0f, 150.0f, 30.0f, 30.0f, 20.0f,20.0f));
        g.drawImage(image2, 140, 140, this);
        g.setClip(clip);
        // clip with the outline of a text
        FontRenderContext frc = g.getFontRenderContext();
        String theText = "Clip Shape";
        TextLayout theTextLayout = 
          new TextLayout(theText, g.getFont(), frc);
        // The text outline, moved to (100,100), becomes the clip, so the blue fill and the image
        // show only inside the letters; after the clip is restored, the outline is stroked in red.
        Shape textShape = theTextLayout.getOutline(
          AffineTransform.getTranslateInstance(100.0d, 100.0d));
        g.setClip(textShape);
        g.setColor(Color.blue);
        g.fillRect(80, 80, 50, 100);
        g.drawImage(image2, 150, 65, this);
        g.setClip(clip);
        g.setStroke(new BasicStroke(1.0f));
        g.setColor(Color.red);
        g.draw(textShape);
        //
        // draw with a texture pattern
        BufferedImage bufferedImage = new BufferedImage(image1.getWidth(this), image1.getHeight(this),
          BufferedImage.TYPE_4BYTE_ABGR);
        // TexturePaint takes a BufferedImage, so pattern.gif is first drawn into an ABGR buffer of
        // the same size; the texture then tiles from (0,0) across the filled square and the
        // 4-pixel oval outline.
        Graphics2D bg = bufferedImage.createGraphics();
        bg.drawImage(image1, 0, 0, this);
        // Note: the bitmap must be within a Rectangle, no matter how big
        TexturePaint texturePaint = new TexturePaint(bufferedImage, 
          new Rectangle(0,0,bufferedImage.getWidth(),bufferedImage.getHeight()));
        g.setPaint(texturePaint);
        g.fillRect(70, 10, 30, 30);
        g.setStroke(new BasicStroke(4.0f));
        g.drawOval(130, 10, 50, 30);
        }
      //
      // do the quadratic curve test
      g.rotate(-50.0d);
      // The rotation by -50 radians just above is never undone, so the label, the curve and
      // everything after it in this method are drawn rotated.
      g.setColor(Color.orange);
      g.drawString("WMFGraphics2D",10,20);
      QuadCurve2D.Double quad2d = new QuadCurve2D.Double();
      Point2D.Double p1 = new Point2D.Double();
      Point2D.Double p2 = new Point2D.Double();
      Point2D.Double cp = new Point2D.Double();
      p1.setLocation(170.0d, 150.0d);  // startpunt
      p2.setLocation(120.0d, 180.0d);  // eindpunt
      cp.setLocation(140.0d, 100.0d); // controlepunt
      // setCurve takes start, control and end points; the black lines join each end to the control
      // point, and the 5x5 dot spans cp-2..cp+2, centred on (140,100).
      quad2d.setCurve(p1, cp, p2);
      g.setColor(Color.black);
      g.setStroke(new BasicStroke(1.0f));
      g.drawLine((int) p1.x, (int) p1.y, (int) cp.x,
        (int) cp.y);
      g.drawLine((int) p2.x, (int) p2.y, (int) cp.x,
        (int) cp.y);
      g.setColor(Color.red);
      g.setStroke(new BasicStroke(2.0f));
      g.draw(quad2d);
      g.setColor(Color.red);
      g.fillOval((int) cp.x - 2, (int) cp.y - 2, 5, 5);
      }
  
    /**
     * Each transformed string is drawn between applying a transform and restoring at1, so no
     * transform carries over to the next string; the last transform is still in place when the
     * method returns.
     */
    protected void drawText2D(Graphics gg) {  // Graphics2D text
      Graphics2D g = (Graphics2D) gg;
      AffineTransform at1 = g.getTransform();
      // scale font
      Font currentfont = new Font("serif", Font.PLAIN, 25);
      g.setFont(currentfont);
      g.setColor(Color.blue);
      g.drawString("Font test - serif", 20, 25);
      g.setFont(currentfont.deriveFont(20.0f));
      g.setColor(Color.blue.darker());
      // Scaling applies to the coordinates too, so (7,40) lands at (10.5,60), with glyphs 1.5
      // times the 20-point size.
      g.scale(1.5d,1.5d);
      g.drawString("uniform scale",7,40);
      g.setTransform(at1);
      // nonuniform scaling
      g.scale(1.0, 1.5d);
      g.drawString("nonuniform scale",10,60);
      g.setTransform(at1);
      g.setFont(new Font("monospaced", Font.BOLD, 17));
      g.shear(0.5, 0.0d);
      // shear(0.5,0) shifts x by half of y, so at y 110 the start x of -40 moves to -40 + 55 = 15.
      g.drawString("sheared monospaced", -40, 110);
      g.setTransform(at1);
      g.setFont(new Font("sansserif", Font.PLAIN, 20));
      g.rotate(0.2d);
      g.drawString("rotated sansserif",50,140);
      g.setTransform(at1);
      g.setFont(new Font("dialoginput", Font.BOLD | Font.ITALIC, 20));
      // The baseline at y 195 sits near the bottom of the 200-pixel-high cell, so the cell's
      // bounds cut off the parts below y 200.
      g.drawString("clipped dialoginput",10,195);
      g.setTransform(at1);
      // rotate first, than scale (order in text drawn)
      g.setFont(new Font("dialog", Font.BOLD, 10));
      // The graphics scale and rotation move the whole string, while fontat, built into the
      // derived font, turns the glyphs by 1 radian and scales them by 1.2.
      AffineTransform fontat = new AffineTransform();
      fontat.rotate(1.0d);
      fontat.scale(1.2d,1.2d);
      g.scale(1.5,1.5);
      g.rotate(-0.2);
      // set currentfont without changing transformation matrix
      g.setFont(g.getFont().deriveFont(fontat));
      g.setColor(Color.red);
      g.drawString("dialog font transform",20,30);
      }
    
    /**
     * An IOException is only printed to standard output and not rethrown, so the caller never sees
     * a failure.
     */
    public void saveWMF() {
      // write metafile to file
      System.out.println("save WMF");
      try {
        saveTo("WMFWriterDemo.wmf", true);
        System.out.println("WMF saved");
        }
      catch (IOException e) {
        System.out.println("IO Exception while saving WMF:" + e);
        }
      }

    /**
     * Replays the screen layout into one WMF: the translated WMFGraphics2D draws the bottom row, a
     * second WMFGraphics on the same WMF draws the top-left and top-middle cells, and drawWMF adds
     * raw records last. copyToClipboard repeats the same 600x400 size, so both need changing
     * together.
     */
    private void saveTo(String fileName, boolean doPlaceableWMF) 
        throws FileNotFoundException, IOException {
      int width = 600;
      int height = 400;
      WMF wmf = new WMF();
      WMFGraphics2D wmfg2d = new WMFGraphics2D(
        wmf, width, height, getForeground(), getBackground());
      // draw everything on the graphics serving two functions
      wmfg2d.translate(0,200);
      // make intermediate copy to test create() and dispose()
      drawGraphics(wmfg2d);
      Graphics g2d = wmfg2d.create(200,0,200,200);
      drawGraphics2D(g2d);
      g2d.dispose();
      drawText2D(wmfg2d.create(400,0,200,200));
      //
      // reset the clip area before drawing the remaining records
      wmfg2d.setClip(null); 
      //
      // draw everything on a second graphics context of the same WMF
      WMFGraphics wmfg = new WMFGraphics(
        wmf, width, height, getForeground(), getBackground());
      // do all test of drawGraphics()
      // clip the first test (side-by-side with WMFGraphics2D)
      wmfg.clipRect(0,0,200,200);
      // The clip keeps this drawGraphics inside the top-left cell, next to the WMF-extras cell
      // drawn below it.
      drawGraphics(wmfg);
      Graphics g = wmfg.create(200,0,200,200);
      drawWMFGraphics(g);
      g.setClip(null);
      g.dispose();
      // draw at other location than graphics origin
      wmf.setWindowOrg(-400,0);
      // With the window origin at (-400,0), logical coordinates map 400 units further right, so
      // drawWMF's records land in the right-hand column.
      drawWMF(wmf);
      // write to disk
      FileOutputStream fos = new FileOutputStream(fileName);
      // A placeable file carries the 600x400 bounds and the screen resolution; the clipboard path
      // passes false and gets a plain WMF.
      if (doPlaceableWMF)
        wmf.writePlaceableWMF(fos, 0, 0, width, height, 
          Toolkit.getDefaultToolkit().getScreenResolution());
      else
        wmf.writeWMF(fos);
      fos.close();
      }
    
    /**
     * The clipboard helper is created on first use; if that fails, the field stays null and the
     * next call tries again.
     */
    public void copyWMF() {
      if (clipboardCopy == null) {
        try {           
          clipboardCopy = new ClipboardCopy();
          }
        catch (Exception e) {
          System.out.println("Can't access clipboard: " + e);
          return;
          }
        }
      System.out.println("copy WMF");
      try {
        copyToClipboard();
        System.out.println("WMF copied");
        }
      catch (IOException e) {
        System.out.println("IO Exception while saving WMF:" + e);
        }
      }

    private void copyToClipboard() 
        throws FileNotFoundException, IOException {
      int width = 600;
      int height = 400;
      // The file is deleted right after the copy and also marked for deletion at exit, which
      // covers the case where saveTo or the copy throws first.
      File tempFile = File.createTempFile("WMFWriter", ".wmf");
      tempFile.deleteOnExit();
      saveTo(tempFile.getAbsolutePath(), false);
      boolean doSystemCopy = false;
      // doSystemCopy is passed as false, and the copy takes the 600x400 pixel size given here.
      clipboardCopy.copyWithPixelSize(tempFile.getAbsolutePath(), 
        width, height, doSystemCopy);
      tempFile.delete();
     }

    }

  }
