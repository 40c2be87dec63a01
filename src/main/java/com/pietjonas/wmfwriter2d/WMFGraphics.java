/*
 * Turns java.awt.Graphics calls into metafile records. Each drawing call creates its pen, brush or
 * font in the WMF, selects them inside a SaveDC, draws, then restores and deletes them. A Java2D
 * context on an ARGB picture holds the colour, font, transform and clip. Only the translation of
 * that transform reaches the coordinates written here. Images and other Java2D rendering go into
 * the picture first; bitmap then finds what was drawn, writes it as bitmap records and clears the
 * picture again. WMFGraphics2D shares the picture and the Java2D context through the
 * package-private members.
 */
package com.pietjonas.wmfwriter2d;

import java.awt.*;
import java.awt.image.*;
import java.text.*;
import java.util.function.BooleanSupplier;

// A java.awt.Graphics that writes each call as metafile records into a WMF. Each call stands in its
// own SaveDC ... RestoreDC with its clip and freshly created objects, so several contexts and
// direct WMF calls share one WMF without disturbing one another.
public class WMFGraphics extends Graphics implements Cloneable {
  private final WMF wmf;
  final BufferedImage image;  // the picture, where Java2D draws what becomes a bitmap
  Graphics2D state;  // Java2D's colour, font, transform and clip, shared with a WMFGraphics2D
  /**
   * background is the colour clearRect fills with. A non-null xorColor puts calls in XOR mode,
   * through paint and the ROP2 record written in select.
   */
  private Color background = Color.white, xorColor;
  /**
   * Pen, brush and font settings with no Java counterpart, read when each call creates its
   * objects; reset puts them back.
   */
  private int penStyle, penWidth, brushFillStyle, brushHatch, fontEscapement;
  private int[] pattern;
  private int patternWidth, patternHeight;
  private int[] selected;  // objects created for the current call

  public WMFGraphics(WMF wmf, int width, int height, Color foreground, Color background) {
    this.wmf = wmf;
    image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    state = image.createGraphics();
    setColor(Color.black);
    setColor(foreground);
    if (background != null) this.background = background;
    reset();
    // These records are written once per constructed context, outside any saved DC, and map
    // logical units one to one onto the picture's pixels. Only fillPolyPolygon changes the extent,
    // and only inside its own saved DC.
    wmf.setWindowOrg(0, 0);
    wmf.setWindowExt(width, height);
    }

  // puts the pen, brush and font extras back to their defaults
  public void reset() {
    penStyle = 0;
    penWidth = 1;
    brushFillStyle = 0;
    brushHatch = 0;
    pattern = null;
    fontEscapement = 0;
    }

  public void setPenStyle(int style) { penStyle = style; }
  public void setPenWidth(int width) { penWidth = width; }
  // 0 solid, 1 hollow, 2 hatched, 3 the pattern image
  public void setBrushFillStyle(int style) { brushFillStyle = style; }
  public void setBrushHatch(int hatch) { brushHatch = hatch; }
  // tenths of a degree
  public void setFontEscapement(int escapement) { fontEscapement = escapement; }

  /**
   * Grabs the image as packed ARGB ints, row by row from the top. begin builds the pattern brush
   * from these when the fill style is 3. The pattern stays until reset or the next call here.
   */
  public void setBrushPattern(Image image) {
    patternWidth = image.getWidth(null);
    patternHeight = image.getHeight(null);
    pattern = new int[patternWidth * patternHeight];
    try {
      new PixelGrabber(image, 0, 0, patternWidth, patternHeight, pattern, 0, patternWidth)
        .grabPixels();
      }
    catch (InterruptedException e) {}
    }

  /**
   * Only the translation of Java2D's transform is applied, cut to whole units; scale, rotation and
   * shear leave these coordinates unchanged. After translate(5, 7), x(10) gives 15 and y(10) gives
   * 17.
   */
  private int x(int x) { return x + (int) state.getTransform().getTranslateX(); }
  private int y(int y) { return y + (int) state.getTransform().getTranslateY(); }

  /**
   * In XOR mode the colour written is the bitwise XOR of the current and XOR colours. select pairs
   * this with ROP2 mode 7 for the call.
   */
  private Color paint() {
    return xorColor == null ? getColor() : new Color(getColor().getRGB() ^ xorColor.getRGB());
    }

  // starts a call: its own DC state and clip, with the new objects selected
  private void select(int... objects) {
    // The objects were created as this call's arguments were evaluated, so their create records
    // come before the SaveDC. selected keeps them so end can delete them.
    selected = objects;
    wmf.saveDC();
    if (getClip() != null) {
      // The clip is taken into device space and then to its bounding rectangle, so a
      // non-rectangular clip clips to its bounds.
      Rectangle c = state.getTransform().createTransformedShape(getClip()).getBounds();
      wmf.intersectClipRect(c.x, c.y, c.x + c.width, c.y + c.height);
      }
    if (xorColor != null) wmf.setROP2(7);
    // Written inside the save, so this mode, like the ROP2 above, lasts only for the call.
    wmf.setBKMode(1);
    for (int object : objects) wmf.selectObject(object);
    }

  // fills: a null pen and the brush; outlines: the pen and a hollow brush
  private void begin(boolean fill) {
    // Style 3 needs setBrushPattern first, since the pattern brush is built from pattern and its
    // size.
    if (fill)
      select(wmf.createPenIndirect(5, 0, paint()), brushFillStyle == 3
        ? wmf.dibCreatePatternBrush(pattern, patternWidth, patternHeight)
        : wmf.createBrushIndirect(brushFillStyle, paint(), brushHatch));
    else
      select(wmf.createPenIndirect(penStyle, penWidth, paint()),
        wmf.createBrushIndirect(1, paint(), 0));
    }

  private void end() {
    // RestoreDC -1 goes back to the state saved by select, which reselects the objects that were
    // current before. The created ones are therefore no longer selected when deleted. Deleting
    // frees their table index, so the next call reuses it.
    wmf.restoreDC(-1);
    for (int object : selected) wmf.deleteObject(object);
    }

  public Graphics create() {
    try {
      // The clone shares wmf and the picture but gets its own copy of the Java2D context, so
      // transform, clip and colour changes on the copy stay there.
      WMFGraphics g = (WMFGraphics) clone();
      g.state = (Graphics2D) state.create();
      return g;
      }
    catch (CloneNotSupportedException e) {
      throw new InternalError(e);
      }
    }

  public void translate(int x, int y) { state.translate(x, y); }
  public Color getColor() { return state.getColor(); }
  public void setColor(Color c) { state.setColor(c); }
  public void setPaintMode() { xorColor = null; }
  public void setXORMode(Color c) { xorColor = c; }
  public Font getFont() { return state.getFont(); }
  public void setFont(Font f) { state.setFont(f); }
  public FontMetrics getFontMetrics(Font f) { return state.getFontMetrics(f); }
  public Rectangle getClipBounds() { return state.getClipBounds(); }
  public void clipRect(int x, int y, int width, int height) { state.clipRect(x, y, width, height); }
  public void setClip(int x, int y, int width, int height) { state.setClip(x, y, width, height); }
  public Shape getClip() { return state.getClip(); }
  public void setClip(Shape clip) { state.setClip(clip); }

  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    // No objects are created: the copy only needs the saved DC and clip. The source is at x, y and
    // the destination is moved by dx, dy, both shifted by the translation.
    select();
    wmf.bitBlt(x(x + dx), y(y + dy), width, height, x(x), y(y), 0x00CC0020);
    end();
    }

  public void drawLine(int x1, int y1, int x2, int y2) {
    begin(false);
    wmf.moveTo(x(x1), y(y1));
    wmf.lineTo(x(x2), y(y2));
    end();
    }

  // the closed shapes by their bounds
  private interface Box {
    void draw(int left, int top, int right, int bottom);
    }

  // GDI leaves out the right and bottom edge, Java covers them
  private void box(boolean fill, Box box, int x, int y, int width, int height) {
    begin(fill);
    // fillRect(10, 10, 5, 5) with no translation writes a rectangle from 10, 10 to 16, 16.
    box.draw(x(x), y(y), x(x + width) + 1, y(y + height) + 1);
    end();
    }

  public void fillRect(int x, int y, int width, int height) {
    box(true, wmf::rectangle, x, y, width, height);
    }

  public void drawRect(int x, int y, int width, int height) {
    box(false, wmf::rectangle, x, y, width, height);
    }

  public void clearRect(int x, int y, int width, int height) {
    // Works on a copy, so reset, paint mode and colour change only there. reset makes the brush
    // solid and drops the pattern, so the fill is plain background colour.
    WMFGraphics g = (WMFGraphics) create();
    g.reset();
    g.setPaintMode();
    g.setColor(background);
    g.fillRect(x, y, width, height);
    g.dispose();
    }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    box(false, (l, t, r, b) -> wmf.roundRect(l, t, r, b, arcWidth, arcHeight), x, y, width,
      height);
    }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    box(true, (l, t, r, b) -> wmf.roundRect(l, t, r, b, arcWidth, arcHeight), x, y, width,
      height);
    }

  public void drawOval(int x, int y, int width, int height) {
    box(false, wmf::ellipse, x, y, width, height);
    }

  public void fillOval(int x, int y, int width, int height) {
    box(true, wmf::ellipse, x, y, width, height);
    }

  // Java's degrees run counter-clockwise from 3 o'clock on the ellipse's bounds, as GDI's
  // radials from the centre do
  private void arc(boolean fill, int x, int y, int width, int height, int startAngle,
      int arcAngle) {
    // A negative arcAngle becomes a positive sweep from its far end, because the radials run
    // counter-clockwise from start to end. startAngle 0 with arcAngle -90 gives start -90 and end
    // 0.
    double start = Math.toRadians(startAngle + Math.min(arcAngle, 0));
    double end = Math.toRadians(startAngle + Math.max(arcAngle, 0));
    double cx = x(x) + width / 2.0, cy = y(y) + height / 2.0;
    // The radial points lie a full width and height from the centre, outside the ellipse; only
    // their direction counts. With bounds 0, 0, 100, 100 and angles 0 to 90, the start is 150, 50
    // and the end 50, -50.
    int xStart = (int) Math.round(cx + width * Math.cos(start));
    int yStart = (int) Math.round(cy - height * Math.sin(start));
    int xEnd = (int) Math.round(cx + width * Math.cos(end));
    int yEnd = (int) Math.round(cy - height * Math.sin(end));
    // Fills are written as pies, outlines as open arcs.
    box(fill, (l, t, r, b) -> {
      if (fill) wmf.pie(l, t, r, b, xStart, yStart, xEnd, yEnd);
      else wmf.arc(l, t, r, b, xStart, yStart, xEnd, yEnd);
      }, x, y, width, height);
    }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    arc(false, x, y, width, height, startAngle, arcAngle);
    }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    arc(true, x, y, width, height, startAngle, arcAngle);
    }

  // a polyline, or a polygon where filled or closed
  private void poly(boolean fill, boolean closed, int[] xPoints, int[] yPoints, int nPoints) {
    // nPoints must not exceed the arrays' lengths, as Polygon requires. The translate adds the
    // transform's translation to every point.
    Polygon p = new Polygon(xPoints, yPoints, nPoints);
    p.translate(x(0), y(0));
    begin(fill);
    if (closed) wmf.polygon(p);
    else wmf.polyline(p);
    end();
    }

  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    poly(false, false, xPoints, yPoints, nPoints);
    }

  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    poly(false, true, xPoints, yPoints, nPoints);
    }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    poly(true, true, xPoints, yPoints, nPoints);
    }

  // Fills several polygons as one record, their coordinates in a window of the given extent over
  // the picture; used by WMFGraphics2D.
  void fillPolyPolygon(Polygon[] polygons, int windowWidth, int windowHeight) {
    // begin writes the clip before the extent changes, so the clip rectangle stays in picture
    // pixels. The new extent maps the scaled polygon coordinates onto the same picture. restoreDC
    // in end brings back the width by height extent.
    begin(true);
    wmf.setWindowExt(windowWidth, windowHeight);
    wmf.polyPolygon(polygons);
    end();
    }

  // Java's logical families as the usual Windows faces
  private static String face(Font font) {
    switch (font.getFamily().toLowerCase()) {
      case "serif": return "Times New Roman";
      case "sansserif": case "dialog": return "Arial";
      case "monospaced": case "dialoginput": return "Courier New";
      default: return font.getFamily();
      }
    }

  public void drawString(String str, int x, int y) {
    Font font = getFont();
    // The negative height asks GDI for a character height equal to the font size. Escapement and
    // orientation both take fontEscapement. Bold maps to weight 700 and anything else to 400.
    select(wmf.createFontIndirect(-font.getSize(), 0, fontEscapement, fontEscapement,
      font.isBold() ? 700 : 400, font.isItalic(), false, false, (byte) 0, (byte) 0, (byte) 0,
      (byte) 0, (byte) 0, face(font)));
    // Text colour and alignment are set after the SaveDC, so they end with the call.
    wmf.setTextColor(paint());
    wmf.setTextAlign(24);  // TA_BASELINE
    wmf.textOut(x(x), y(y), str);
    end();
    }

  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    // Only the characters are kept; the attributes are dropped and the current font is used.
    StringBuilder s = new StringBuilder();
    for (char c = iterator.first(); c != CharacterIterator.DONE; c = iterator.next()) s.append(c);
    drawString(s.toString(), x, y);
    }

  // Java2D draws into the clear picture; what it drew is written as a bitmap and cleared again,
  // transparent pixels leaving what is below: a mask with SRCAND, then the image with SRCPAINT
  boolean bitmap(BooleanSupplier draw) {
    // draw's result is passed back whether or not anything is written, such as drawImage's false
    // for an image not yet complete.
    boolean drawn = draw.getAsBoolean();
    // Scans the whole picture for non-zero pixels to find the drawn bounds. Since rows come in
    // order, bottom is the last such row plus one. A 3 by 2 patch at 10, 20 gives left 10, right
    // 13, top 20 and bottom 22.
    int w = image.getWidth(), h = image.getHeight(), left = w, top = h, right = 0, bottom = 0;
    int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
    for (int i = 0; i < pixels.length; i++)
      if (pixels[i] != 0) {
        left = Math.min(left, i % w);
        right = Math.max(right, i % w + 1);
        top = Math.min(top, i / w);
        bottom = i / w + 1;
        }
    // Nothing was drawn, so no records are written.
    if (left >= right) return drawn;
    w = right - left;
    h = bottom - top;
    pixels = image.getRGB(left, top, w, h, null, 0, w);
    // Clearing the region keeps the picture empty, so the next call finds only its own pixels.
    image.setRGB(left, top, w, h, new int[pixels.length], 0, w);
    int[] mask = new int[pixels.length];
    boolean transparent = false;
    for (int i = 0; i < pixels.length; i++) {
      // Alpha below 128 counts as clear and 128 and up as opaque; the DIB keeps only blue, green
      // and red. The mask is white where clear and black where opaque, and clear pixels turn
      // black. ANDing the mask and then ORing the image leaves what is below in the clear places.
      boolean clear = pixels[i] >>> 24 < 128;
      transparent |= clear;
      mask[i] = clear ? 0xFFFFFF : 0;
      if (clear) pixels[i] = 0;
      }
    select();
    if (transparent) wmf.bitBlt(left, top, w, h, 0, 0, 0x008800C6, mask, w, h);
    // With no clear pixels, a single bitmap with raster op 0x00CC0020 is written.
    wmf.bitBlt(left, top, w, h, 0, 0, transparent ? 0x00EE0086 : 0x00CC0020, pixels, w, h);
    end();
    return drawn;
    }

  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, x, y, observer));
    }

  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, x, y, bgcolor, observer));
    }

  public boolean drawImage(Image img, int x, int y, int width, int height,
      ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, x, y, width, height, observer));
    }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
      ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, x, y, width, height, bgcolor, observer));
    }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
      int sx2, int sy2, ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer));
    }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
      int sx2, int sy2, Color bgcolor, ImageObserver observer) {
    return bitmap(() -> state.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor,
      observer));
    }

  public void dispose() { state.dispose(); }
  }
