package com.pietjonas.wmfwriter2d;

import java.awt.Toolkit;
import java.awt.datatransfer.*;
import java.io.*;
import java.nio.file.Files;
import java.util.List;

// Puts a metafile on the system clipboard as a placeable metafile under image/x-wmf.
public class ClipboardCopy {
  private static final DataFlavor WMF_FLAVOR =
    new DataFlavor("image/x-wmf; class=java.io.InputStream", null);
  // creating one throws where there is no system clipboard, as without a display
  private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

  // Reads the metafile (written without a placeable header) from fileName and puts it on the
  // clipboard with a box of width x height pixels; doSystemCopy offers the file too.
  public void copyWithPixelSize(String fileName, int width, int height, boolean doSystemCopy)
      throws IOException {
    File file = new File(fileName);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    WMF.writePlaceableHeader(out, 0, 0, width, height,
      Toolkit.getDefaultToolkit().getScreenResolution());
    out.write(Files.readAllBytes(file.toPath()));
    List<DataFlavor> flavors = doSystemCopy
      ? List.of(WMF_FLAVOR, DataFlavor.javaFileListFlavor) : List.of(WMF_FLAVOR);
    clipboard.setContents(new Transferable() {
      public DataFlavor[] getTransferDataFlavors() { return flavors.toArray(new DataFlavor[0]); }
      public boolean isDataFlavorSupported(DataFlavor flavor) { return flavors.contains(flavor); }

      public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!flavors.contains(flavor)) throw new UnsupportedFlavorException(flavor);
        if (flavor.equals(WMF_FLAVOR)) return new ByteArrayInputStream(out.toByteArray());
        return List.of(file);
        }
      }, null);
    }
  }
