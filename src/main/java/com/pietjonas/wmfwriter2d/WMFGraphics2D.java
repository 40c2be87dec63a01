/*
 * Implements Graphics2D over a WMFGraphics that shares its Java2D context, so the transform, clip,
 * paint, stroke and font set here are what that device reads. Strokes, text and the simple shapes
 * all become outlines passed to fill. With a plain colour paint, fill transforms, clips and
 * flattens the outline and writes it as one polypolygon in units finer than pixels. Any other
 * paint, and every image, goes through the device's bitmap, which lets Java2D render into the
 * shared picture and writes the result. Calls that only change settings go straight to the Java2D
 * context.
 */
package com.pietjonas.wmfwriter2d;

import java.awt.*;
import java.awt.font.*;
import java.awt.geom.*;
import java.awt.image.*;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.*;
import java.util.List;
import java.util.function.BooleanSupplier;

// A java.awt.Graphics2D that draws into a WMF. Fills in a plain colour are written as polygons in
// device space; other paints and images are drawn by Java2D and written as bitmaps.
public class WMFGraphics2D extends Graphics2D {
  private final WMFGraphics device;  // writes in device space
  private final Graphics2D state;  // the device's Java2D transform, clip, paint, stroke and font

  public WMFGraphics2D(WMF wmf, int width, int height, Color foreground, Color background) {
    this(new WMFGraphics(wmf, width, height, foreground, background));
    // clearRect here paints with the Java2D context's background; the device keeps its own
    // background field for its own clearRect.
    setBackground(background == null ? Color.white : background);
    }

  private WMFGraphics2D(WMFGraphics device) {
    this.device = device;
    // This is the same object, not a copy, so changes made here are what the device's x, y and
    // select read.
    state = device.state;
    }

  /**
   * The device's create copies the Java2D context, and the new wrapper takes that copy as its
   * state.
   */
  public Graphics create() { return new WMFGraphics2D((WMFGraphics) device.create()); }
  /**
   * Disposes the Java2D context, which the device shares.
   */
  public void dispose() { state.dispose(); }

  // The shape through the transform, cut to the clip, flattened and written as one polypolygon.
  public void fill(Shape s) {
    // Gradients, textures and other paints that are not a Color are filled by Java2D into the
    // picture, and bitmap writes the result.
    if (!(getPaint() instanceof Color)) {
      device.bitmap(() -> { state.fill(s); return true; });
      return;
      }
    int w = device.image.getWidth(), h = device.image.getHeight();
    // Starting from the picture's bounds keeps every coordinate inside the picture. The clip and
    // the shape are taken into device space before intersecting.
    Area area = new Area(new Rectangle(w, h));
    Shape clip = getClip();
    if (clip != null) area.intersect(new Area(getTransform().createTransformedShape(clip)));
    area.intersect(new Area(getTransform().createTransformedShape(s)));
    // finer units than pixels, so that thin lines and small text keep their shape
    int scale = 32000 / Math.max(w, h);
    List<Polygon> polygons = new ArrayList<>();
    double[] c = new double[6];
    // With flatness 0.1, curves arrive as line segments, so only move, line and close segments
    // come through. Each move starts a polygon and each other point is added to the latest one. A
    // close adds nothing, since polygons close themselves.
    for (PathIterator i = area.getPathIterator(null, 0.1); !i.isDone(); i.next()) {
      int type = i.currentSegment(c);
      if (type == PathIterator.SEG_MOVETO) polygons.add(new Polygon());
      if (type != PathIterator.SEG_CLOSE)
        polygons.get(polygons.size() - 1).addPoint((int) Math.round(c[0] * scale),
          (int) Math.round(c[1] * scale));
      }
    // An empty result, as when the shape lies outside the clip, writes nothing.
    if (polygons.isEmpty()) return;
    device.fillPolyPolygon(polygons.toArray(new Polygon[0]), w * scale, h * scale);
    }

  /**
   * Stroking first turns width, dashes, caps and joins into an outline, so lines go out as filled
   * polygons.
   */
  public void draw(Shape s) { fill(getStroke().createStrokedShape(s)); }

  public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
    return device.bitmap(() -> state.drawImage(img, xform, obs));
    }

  public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
    device.bitmap(() -> { state.drawImage(img, op, x, y); return true; });
    }

  public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
    device.bitmap(() -> { state.drawRenderedImage(img, xform); return true; });
    }

  public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
    device.bitmap(() -> { state.drawRenderableImage(img, xform); return true; });
    }

  /**
   * The device draws these through the same Java2D context, so the full transform applies to
   * images too.
   */
  public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
    return device.drawImage(img, x, y, observer);
    }

  public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
    return device.drawImage(img, x, y, bgcolor, observer);
    }

  public boolean drawImage(Image img, int x, int y, int width, int height,
      ImageObserver observer) {
    return device.drawImage(img, x, y, width, height, observer);
    }

  public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor,
      ImageObserver observer) {
    return device.drawImage(img, x, y, width, height, bgcolor, observer);
    }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
      int sx2, int sy2, ImageObserver observer) {
    return device.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
    }

  public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1,
      int sx2, int sy2, Color bgcolor, ImageObserver observer) {
    return device.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
    }

  // text is filled as its glyph outlines
  public void drawString(String str, int x, int y) { drawString(str, (float) x, (float) y); }

  public void drawString(String str, float x, float y) {
    // The outline is laid out at x, y in user space; fill then applies the transform and clip.
    fill(getFont().createGlyphVector(getFontRenderContext(), str).getOutline(x, y));
    }

  public void drawString(AttributedCharacterIterator iterator, int x, int y) {
    drawString(iterator, (float) x, (float) y);
    }

  public void drawString(AttributedCharacterIterator iterator, float x, float y) {
    // TextLayout keeps the iterator's fonts and styles, and its outline is moved to x, y.
    fill(new TextLayout(iterator, getFontRenderContext())
      .getOutline(AffineTransform.getTranslateInstance(x, y)));
    }

  public void drawGlyphVector(GlyphVector g, float x, float y) { fill(g.getOutline(x, y)); }

  public void drawLine(int x1, int y1, int x2, int y2) {
    draw(new Line2D.Float(x1, y1, x2, y2));
    }

  public void fillRect(int x, int y, int width, int height) {
    fill(new Rectangle(x, y, width, height));
    }

  public void drawRect(int x, int y, int width, int height) {
    draw(new Rectangle(x, y, width, height));
    }

  public void clearRect(int x, int y, int width, int height) {
    // Works on a copy, so the paint mode and paint here are left as they were. The background is
    // filled through fill like any shape.
    Graphics2D g = (Graphics2D) create();
    g.setPaintMode();
    g.setPaint(getBackground());
    g.fillRect(x, y, width, height);
    g.dispose();
    }

  public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

  public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
    fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

  public void drawOval(int x, int y, int width, int height) {
    draw(new Ellipse2D.Float(x, y, width, height));
    }

  public void fillOval(int x, int y, int width, int height) {
    fill(new Ellipse2D.Float(x, y, width, height));
    }

  public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

  public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
    fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

  public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    // The first point moves and the rest draw lines. With no points the path is empty and nothing
    // is written.
    Path2D.Float path = new Path2D.Float();
    for (int i = 0; i < nPoints; i++)
      if (i == 0) path.moveTo(xPoints[i], yPoints[i]);
      else path.lineTo(xPoints[i], yPoints[i]);
    draw(path);
    }

  public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    draw(new Polygon(xPoints, yPoints, nPoints));
    }

  public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    fill(new Polygon(xPoints, yPoints, nPoints));
    }

  public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    device.copyArea(x, y, width, height, dx, dy);  // the shared state translates
    }

  public void setPaintMode() {
    state.setPaintMode();
    // Both need the mode: the Java2D context for bitmaps, and the device for the colour and ROP2
    // it writes.
    device.setPaintMode();
    }

  public void setXORMode(Color c) {
    state.setXORMode(c);
    device.setXORMode(c);
    }

  // the rest is Java2D's state
  public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
    return state.hit(rect, s, onStroke);
    }

  /**
   * The clip and transform calls here also set the device's clip and translation, since both use
   * the same context.
   */
  public void clip(Shape s) { state.clip(s); }
  public void setClip(Shape s) { state.setClip(s); }
  public Shape getClip() { return state.getClip(); }
  public Rectangle getClipBounds() { return state.getClipBounds(); }
  public void clipRect(int x, int y, int width, int height) { state.clipRect(x, y, width, height); }
  public void setClip(int x, int y, int width, int height) { state.setClip(x, y, width, height); }
  public void translate(int x, int y) { state.translate(x, y); }
  public void translate(double tx, double ty) { state.translate(tx, ty); }
  public void rotate(double theta) { state.rotate(theta); }
  public void rotate(double theta, double x, double y) { state.rotate(theta, x, y); }
  public void scale(double sx, double sy) { state.scale(sx, sy); }
  public void shear(double shx, double shy) { state.shear(shx, shy); }
  public void transform(AffineTransform tx) { state.transform(tx); }
  public void setTransform(AffineTransform tx) { state.setTransform(tx); }
  public AffineTransform getTransform() { return state.getTransform(); }
  public Color getColor() { return state.getColor(); }
  public void setColor(Color c) { state.setColor(c); }
  public Paint getPaint() { return state.getPaint(); }
  public void setPaint(Paint p) { state.setPaint(p); }
  public Composite getComposite() { return state.getComposite(); }
  public void setComposite(Composite comp) { state.setComposite(comp); }
  public Color getBackground() { return state.getBackground(); }
  public void setBackground(Color color) { state.setBackground(color); }
  public Stroke getStroke() { return state.getStroke(); }
  public void setStroke(Stroke s) { state.setStroke(s); }
  public Font getFont() { return state.getFont(); }
  public void setFont(Font f) { state.setFont(f); }
  public FontMetrics getFontMetrics(Font f) { return state.getFontMetrics(f); }
  public FontRenderContext getFontRenderContext() { return state.getFontRenderContext(); }
  public GraphicsConfiguration getDeviceConfiguration() { return state.getDeviceConfiguration(); }
  public void setRenderingHint(RenderingHints.Key key, Object value) {
    state.setRenderingHint(key, value);
    }
  public Object getRenderingHint(RenderingHints.Key key) { return state.getRenderingHint(key); }
  public void setRenderingHints(Map<?, ?> hints) { state.setRenderingHints(hints); }
  public void addRenderingHints(Map<?, ?> hints) { state.addRenderingHints(hints); }
  public RenderingHints getRenderingHints() { return state.getRenderingHints(); }
  }
