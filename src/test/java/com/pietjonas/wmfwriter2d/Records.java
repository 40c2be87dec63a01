/*
 * Parses metafile bytes into records, each an int array holding the function word and then its
 * parameter words as signed shorts. It also turns polygon fills back into pixel bounds.
 */
package com.pietjonas.wmfwriter2d;

import java.awt.*;
import java.io.*;
import java.nio.*;
import java.util.*;
import java.util.List;

// Reads a metafile back for the tests: each record as {function, parameter words...}.
public class Records {
  public static List<int[]> read(byte[] wmf) {
    ByteBuffer in = ByteBuffer.wrap(wmf).order(ByteOrder.LITTLE_ENDIAN);
    // A placeable file starts with that key, so its records follow a 22-byte header plus the
    // 18-byte standard one; otherwise they follow 18 bytes.
    in.position(in.getInt(0) == 0x9AC6CDD7 ? 40 : 18);
    List<int[]> records = new ArrayList<>();
    while (true) {
      // The size counts words, including its own two-word length, so size minus 2 leaves the
      // function word and the parameters.
      int[] record = new int[in.getInt() - 2];
      for (int i = 0; i < record.length; i++) record[i] = in.getShort();
      // The end record has function zero and must end the buffer; it is not returned.
      if (record[0] == 0 && !in.hasRemaining()) return records;
      records.add(record);
      }
    }

  /**
   * A negative function keeps all records.
   */
  static List<int[]> read(WMF wmf, int function) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    wmf.writeWMF(out);
    List<int[]> records = read(out.toByteArray());
    if (function >= 0) records.removeIf(r -> r[0] != function);
    return records;
    }

  // the bounds of each POLYPOLYGON, in pixels of a picture of that width
  public static List<Rectangle> fills(List<int[]> records, int width) {
    List<Rectangle> fills = new ArrayList<>();
    int scale = 1;
    for (int[] r : records) {
      // r[2] is the window width; for example, 6000 over a 600 picture gives a scale of 10 by
      // integer division.
      if (r[0] == 0x020C) scale = r[2] / width;
      if (r[0] != 0x0538) continue;
      Polygon p = new Polygon();
      // Points start after the polygon count r[1] and its r[1] per-polygon counts; all polygons of
      // one record merge into one bounds.
      for (int i = 2 + r[1]; i < r.length; i += 2) p.addPoint(r[i] / scale, r[i + 1] / scale);
      fills.add(p.getBounds());
      }
    return fills;
    }
  }
