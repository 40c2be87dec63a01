/*
 * Checks the record-level rules behind saving and copying by drawing through WMF, WMFGraphics and
 * WMFGraphics2D and reading back function numbers and parameters with Records. JUnit builds a new
 * instance for each test method, so each test starts from an empty WMF.
 */
package com.pietjonas.wmfwriter2d;

import static org.junit.Assert.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.*;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

// The rules that saving and copying rest on, in WMF, WMFGraphics and WMFGraphics2D.
public class RulesTest {
  private final WMF wmf = new WMF();

  /**
   * Element 0 of the returned record is the function number and the parameters follow it; get(0)
   * throws if no record of that function was written.
   */
  private int[] first(int function) throws Exception {
    return Records.read(wmf, function).get(0);
    }

  @Test
  public void objectTableSizesPaddingAndChecksum() throws Exception {
    wmf.createPenIndirect(0, 1, Color.red);
    wmf.deleteObject(wmf.createBrushIndirect(0, Color.red, 0));
    assertEquals(1, wmf.createPenIndirect(0, 1, Color.blue));  // the lowest free index
    wmf.textOut(1, 2, "abcde");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The 22-byte placeable header comes first, its checksum being the XOR of its first ten words,
    // and the standard header follows it, putting Size at byte 28, NumberOfObjects at 32 and
    // MaxRecord at 34. The TEXTOUT takes 3 words of size and function, 1 of length, 3 for the text
    // padded to six bytes and 2 for the coordinates, 9 in all.
    wmf.writePlaceableWMF(out, 0, 0, 600, 400, 96);
    ByteBuffer in = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    int checksum = 0;
    for (int i = 0; i < 10; i++) checksum ^= in.getShort(2 * i);
    // checksum, Size in words, NumberOfObjects, MaxRecord (the TEXTOUT)
    assertArrayEquals(new int[] {checksum, (in.limit() - 22) / 2, 2, 3 + 1 + 3 + 2},
      new int[] {in.getShort(20), in.getInt(28), in.getShort(32), in.getInt(34)});
    // "abcde" padded with a zero, then y, x
    assertArrayEquals(new int[] {0x0521, 5, 'a' | 'b' << 8, 'c' | 'd' << 8, 'e', 2, 1},
      Records.read(in.array()).get(4));
    }

  @Test
  public void copyIsTranslatedAndClippedForItsCallOnly() throws Exception {
    Graphics g = new WMFGraphics(wmf, 600, 400, null, null);
    // The child is moved by (10,20) and clipped to 30 by 40, so the clip becomes left 10, top 20,
    // right 40, bottom 60, and the 5 by 5 square gives right 10+5+1=16 and bottom 20+5+1=26.
    // SaveDC and RestoreDC around it keep that clip away from the arc.
    g.create(10, 20, 30, 40).fillRect(0, 0, 5, 5);
    g.drawArc(0, 0, 100, 50, 90, -90);
    assertArrayEquals(new int[] {0x020B, 0x020C, 0x02FA, 0x02FC, 0x001E, 0x0416, 0x0102, 0x012D,
      0x012D, 0x041B, 0x0127, 0x01F0, 0x01F0, 0x02FA, 0x02FC, 0x001E, 0x0102, 0x012D, 0x012D,
      0x0817, 0x0127, 0x01F0, 0x01F0},
      Records.read(wmf, -1).stream().mapToInt(r -> r[0]).toArray());
    assertArrayEquals(new int[] {0x0416, 60, 40, 20, 10}, first(0x0416));
    assertArrayEquals(new int[] {0x041B, 26, 16, 20, 10}, first(0x041B));
    // counter-clockwise from 3 o'clock (150,25) to 12 o'clock (50,-25) around (50,25)
    assertArrayEquals(new int[] {0x0817, -25, 50, 25, 150, 51, 101, 0, 0}, first(0x0817));
    }

  @Test
  public void extrasLastUntilReset() throws Exception {
    WMFGraphics g = new WMFGraphics(wmf, 600, 400, null, null);
    g.setPenStyle(1);
    g.setPenWidth(3);
    g.setBrushFillStyle(2);
    g.setBrushHatch(3);
    g.setFontEscapement(450);
    g.drawOval(0, 0, 10, 10);
    g.fillOval(0, 0, 10, 10);
    g.drawString("x", 0, 0);
    // After reset the second font has escapement 0, and only the pattern fill further down writes
    // a pattern brush.
    g.reset();
    g.drawString("x", 0, 0);
    g.setBrushPattern(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB));
    g.setBrushFillStyle(3);
    g.fillOval(0, 0, 10, 10);
    // pen style and width, brush style and hatch, font escapement
    List<int[]> brushes = Records.read(wmf, 0x02FC), fonts = Records.read(wmf, 0x02FB);
    assertArrayEquals(new int[] {1, 3, 2, 3, 450, 0}, new int[] {first(0x02FA)[1],
      first(0x02FA)[2], brushes.get(1)[1], brushes.get(1)[4], fonts.get(0)[3], fonts.get(1)[3]});
    assertEquals(1, Records.read(wmf, 0x0142).size());
    }

  @Test
  public void fillsLandInDeviceSpaceCutToTheClip() throws Exception {
    Graphics2D g = new WMFGraphics2D(wmf, 100, 100, null, null);
    g.translate(50, 20);
    g.scale(2, 3);
    g.clipRect(0, 0, 10, 10);
    // The clip (0,0,10,10) maps to device (50,20)-(70,50). This square lands at (90,80), outside
    // it, and the next one at (60,35)-(80,65) is cut to 60..70 by 35..50.
    g.fillRect(20, 20, 5, 5);
    g.fillRect(5, 5, 10, 10);
    assertEquals(List.of(new Rectangle(60, 35, 10, 15)), Records.fills(Records.read(wmf, -1), 100));
    }

  @Test
  public void dashedStrokeGivesOnePolygonPerDash() throws Exception {
    Graphics2D g = new WMFGraphics2D(wmf, 100, 100, null, null);
    g.setStroke(new BasicStroke(2, 0, 0, 10, new float[] {5, 5}, 0));
    g.drawLine(0, 50, 100, 50);
    assertEquals(10, first(0x0538)[1]);
    }

  @Test
  public void gradientFillBecomesBitmap() throws Exception {
    Graphics2D g = new WMFGraphics2D(wmf, 100, 100, null, null);
    g.setPaint(new GradientPaint(0, 0, Color.red, 10, 10, Color.blue));
    // The bitmap's destination is the filled rectangle itself, 30 wide and 40 high at (10,20).
    g.fillRect(10, 20, 30, 40);
    assertEquals(List.of(), Records.read(wmf, 0x0538));
    // DestHeight, DestWidth, YDest, XDest
    assertArrayEquals(new int[] {40, 30, 20, 10}, Arrays.copyOfRange(first(0x0F43), 8, 12));
    }
  }
