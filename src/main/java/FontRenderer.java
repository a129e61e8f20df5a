/*
 * Loads a proportional bitmap font from a resource and draws strings by cutting each character out
 * of one image strip through the clip rectangle; stringWidth feeds the anchor arithmetic in
 * drawString.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Bitmap font: the characters, a cell height, an advance per character and one strip of glyphs
public class FontRenderer
{
  private String chars;
  private int cellHeight;
  private byte[] widths;
  private int[] offsets;
  private Image strip;

  /**
   * Reads the character list, the cell height, one advance byte per character and the strip image;
   * offsets are running sums, so widths 3, 5, 4 give offsets 0, 3, 8. A read error is printed and
   * the resource is still closed.
   */
  public FontRenderer(String resource, int unused)
  {
    PokerGame.openResource(resource);
    try {
      chars = PokerGame.dataStream.readUTF();
      cellHeight = PokerGame.dataStream.readUnsignedByte();
      widths = new byte[chars.length()];
      PokerGame.dataStream.readFully(widths);
      offsets = new int[widths.length];
      for (int i = 1; i < widths.length; i++) {
        offsets[i] = offsets[i - 1] + widths[i - 1];
      }
      strip = PokerGame.readImage();
    } catch (Exception e) {
      e.printStackTrace();
    }
    PokerGame.closeResource();
  }

  public int height()
  {
    return cellHeight;
  }

  // advance of one character; a character not in the font takes a space
  private int advance(char c)
  {
    int i = chars.indexOf(c);
    return widths[i < 0 ? chars.indexOf(' ') : i];
  }

  public int stringWidth(String s)
  {
    int w = 0;
    for (int i = 0; i < s.length(); i++) {
      w += advance(s.charAt(i));
    }
    return w;
  }

  public void drawString(Graphics g, String s, int x, int y, int anchor)
  {
    if ((anchor & Graphics.HCENTER) != 0) {
      x -= stringWidth(s) >> 1;
    } else if ((anchor & Graphics.RIGHT) != 0) {
      x -= stringWidth(s);
    }
    if ((anchor & Graphics.VCENTER) != 0) {
      y -= cellHeight >> 1;
    } else if ((anchor & Graphics.BOTTOM) != 0) {
      y -= cellHeight;
    }
    // Each glyph is clipped to the saved clip intersected with its own cell, then the strip is
    // shifted left by its offset; a character not in the font is not drawn but still advances.
    int cx = g.getClipX();
    int cy = g.getClipY();
    int cw = g.getClipWidth();
    int ch = g.getClipHeight();
    for (int i = 0; i < s.length(); i++) {
      int k = chars.indexOf(s.charAt(i));
      if (k >= 0) {
        g.setClip(cx, cy, cw, ch);
        g.clipRect(x, y, widths[k], cellHeight);
        g.drawImage(strip, x - offsets[k], y, PokerGame.TOP_LEFT);
      }
      x += advance(s.charAt(i));
    }
    g.setClip(cx, cy, cw, ch);
  }
}
