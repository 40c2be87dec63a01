package com.pietjonas.wmfwriter2d;

import java.awt.*;
import java.io.*;
import java.nio.charset.Charset;
import java.util.*;

// Collects Windows Metafile records in memory and writes them as a metafile, with or without a
// placeable header. Coordinates are logical units; objects are handles into the object table.
public class WMF {
  private static final Charset ANSI = Charset.forName("windows-1252");
  private final ByteArrayOutputStream records = new ByteArrayOutputStream();
  private final ByteArrayOutputStream record = new ByteArrayOutputStream();
  private final BitSet objects = new BitSet();
  private int numObjects;
  private int maxRecord = 3;  // META_EOF

  private static byte[] words(int... words) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int w : words) {
      out.write(w);
      out.write(w >> 8);
      }
    return out.toByteArray();
    }

  // parameters of the record being built
  private WMF w(int... words) {
    record.writeBytes(words(words));
    return this;
    }

  private WMF color(Color c) {
    return w(c.getRed() | c.getGreen() << 8, c.getBlue());
    }

  // byte data, padded to a word
  private WMF bytes(byte[] data) {
    record.write(data, 0, data.length);
    if (data.length % 2 == 1) record.write(0);
    return this;
    }

  // a 24-bit DIB: info header, then the rows bottom-up as B, G, R, each padded to 4 bytes
  private WMF dib(int[] pixels, int width, int height) {
    int row = (width * 3 + 3) & ~3;
    w(40, 0, width, width >> 16, height, height >> 16, 1, 24, 0, 0);
    w(row * height, row * height >> 16, 0, 0, 0, 0, 0, 0, 0, 0);
    for (int y = height - 1; y >= 0; y--) {
      for (int x = 0; x < width; x++) {
        int p = pixels[y * width + x];
        record.write(p);
        record.write(p >> 8);
        record.write(p >> 16);
        }
      for (int i = width * 3; i < row; i++) record.write(0);
      }
    return this;
    }

  // ends the record being built: its size in words, the function, the parameters
  private void end(int function) {
    int size = 3 + record.size() / 2;
    maxRecord = Math.max(maxRecord, size);
    records.writeBytes(words(size, size >> 16, function));
    records.writeBytes(record.toByteArray());
    record.reset();
    }

  // a create record: takes the lowest free index of the object table
  private int create(int function) {
    end(function);
    int index = objects.nextClearBit(0);
    objects.set(index);
    numObjects = Math.max(numObjects, index + 1);
    return index;
    }

  public int createPenIndirect(int style, int width, Color color) {
    return w(style, width, 0).color(color).create(0x02FA);
    }

  public int createBrushIndirect(int style, Color color, int hatch) {
    return w(style).color(color).w(hatch).create(0x02FC);
    }

  public int createFontIndirect(int height, int width, int escapement, int orientation,
      int weight, boolean italic, boolean underline, boolean strikeOut, byte charSet,
      byte outPrecision, byte clipPrecision, byte quality, byte pitchAndFamily, String face) {
    w(height, width, escapement, orientation, weight, (italic ? 1 : 0) | (underline ? 1 : 0) << 8,
      (strikeOut ? 1 : 0) | charSet << 8, outPrecision & 0xFF | clipPrecision << 8,
      quality & 0xFF | pitchAndFamily << 8);
    byte[] name = face.getBytes(ANSI);
    // zero-terminated, 32 bytes at most
    return bytes(Arrays.copyOf(name, Math.min(name.length, 31) + 1)).create(0x02FB);
    }

  public int dibCreatePatternBrush(int[] pixels, int width, int height) {
    return w(5, 0).dib(pixels, width, height).create(0x0142);
    }

  public void deleteObject(int index) {
    w(index).end(0x01F0);
    objects.clear(index);
    }

  public void selectObject(int index) { w(index).end(0x012D); }
  public void setBKColor(Color color) { color(color).end(0x0201); }
  public void setBKMode(int mode) { w(mode).end(0x0102); }
  public void setTextColor(Color color) { color(color).end(0x0209); }
  public void setTextAlign(int mode) { w(mode).end(0x012E); }
  public void setROP2(int mode) { w(mode).end(0x0104); }
  public void setStretchBltMode(int mode) { w(mode).end(0x0107); }
  public void setWindowOrg(int x, int y) { w(y, x).end(0x020B); }
  public void setWindowExt(int width, int height) { w(height, width).end(0x020C); }
  public void saveDC() { end(0x001E); }
  public void restoreDC(int savedDC) { w(savedDC).end(0x0127); }

  public void intersectClipRect(int left, int top, int right, int bottom) {
    w(bottom, right, top, left).end(0x0416);
    }

  public void moveTo(int x, int y) { w(y, x).end(0x0214); }
  public void lineTo(int x, int y) { w(y, x).end(0x0213); }

  public void rectangle(int left, int top, int right, int bottom) {
    w(bottom, right, top, left).end(0x041B);
    }

  public void ellipse(int left, int top, int right, int bottom) {
    w(bottom, right, top, left).end(0x0418);
    }

  public void roundRect(int left, int top, int right, int bottom, int width, int height) {
    w(height, width, bottom, right, top, left).end(0x061C);
    }

  public void arc(int left, int top, int right, int bottom, int xStart, int yStart, int xEnd,
      int yEnd) {
    w(yEnd, xEnd, yStart, xStart, bottom, right, top, left).end(0x0817);
    }

  public void pie(int left, int top, int right, int bottom, int xStart, int yStart, int xEnd,
      int yEnd) {
    w(yEnd, xEnd, yStart, xStart, bottom, right, top, left).end(0x081A);
    }

  public void chord(int left, int top, int right, int bottom, int xStart, int yStart, int xEnd,
      int yEnd) {
    w(yEnd, xEnd, yStart, xStart, bottom, right, top, left).end(0x0830);
    }

  private WMF points(Polygon p) {
    for (int i = 0; i < p.npoints; i++) w(p.xpoints[i], p.ypoints[i]);
    return this;
    }

  public void polyline(Polygon p) { w(p.npoints).points(p).end(0x0325); }
  public void polygon(Polygon p) { w(p.npoints).points(p).end(0x0324); }

  // the count, then the points of each polygon
  public void polyPolygon(Polygon[] polygons) {
    w(polygons.length);
    for (Polygon p : polygons) w(p.npoints);
    for (Polygon p : polygons) points(p);
    end(0x0538);
    }

  public void textOut(int x, int y, String text) {
    byte[] s = text.getBytes(ANSI);
    w(s.length).bytes(s).w(y, x).end(0x0521);
    }

  // The rectangle is written only with ETO_OPAQUE (2) or ETO_CLIPPED (4) in options.
  public void extTextOut(int x, int y, int options, Rectangle rect, String text) {
    byte[] s = text.getBytes(ANSI);
    w(y, x, s.length, options);
    if ((options & 6) != 0)
      w(rect.x, rect.y, rect.x + rect.width, rect.y + rect.height);
    bytes(s).end(0x0A32);
    }

  // The packed ARGB pixels, dataWidth x dataHeight with rows top to bottom, stretched into width x
  // height at x, y.
  public void bitBlt(int x, int y, int width, int height, int xSrc, int ySrc, int rop,
      int[] pixels, int dataWidth, int dataHeight) {
    w(rop, rop >> 16, 0, dataHeight, dataWidth, ySrc, xSrc, height, width, y, x)
      .dib(pixels, dataWidth, dataHeight).end(0x0F43);
    }

  // Copies a part of what is already drawn (a bitmap record without a bitmap).
  public void bitBlt(int x, int y, int width, int height, int xSrc, int ySrc, int rop) {
    w(rop, rop >> 16, ySrc, xSrc, 0, height, width, y, x).end(0x0922);
    }

  public void patBlt(int x, int y, int width, int height, int rop) {
    w(rop, rop >> 16, height, width, y, x).end(0x061D);
    }

  public void escape(int function, byte[] data) {
    w(function, data.length).bytes(data).end(0x0626);
    }

  // The header, the records and the end record; the WMF stays open for more records.
  public void writeWMF(OutputStream out) throws IOException {
    int size = 9 + records.size() / 2 + 3;
    out.write(words(1, 9, 0x0300, size, size >> 16, numObjects, maxRecord, maxRecord >> 16, 0));
    records.writeTo(out);
    out.write(words(3, 0, 0));
    }

  public void writePlaceableWMF(OutputStream out, int left, int top, int right, int bottom,
      int inch) throws IOException {
    writePlaceableHeader(out, left, top, right, bottom, inch);
    writeWMF(out);
    }

  static void writePlaceableHeader(OutputStream out, int left, int top, int right, int bottom,
      int inch) throws IOException {
    int[] header = {0xCDD7, 0x9AC6, 0, left, top, right, bottom, inch, 0, 0};
    int checksum = 0;
    for (int word : header) checksum ^= word & 0xFFFF;
    out.write(words(header));
    out.write(words(checksum));
    }
  }
