import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuTest
{
  // the font loads only in the running MIDlet (GameDriver), whose class loader finds the jar's resources
  static Object font;

  static Object call(Object o, String name, Object arg) throws Exception
  {
    Class type = arg instanceof String ? String.class : int.class;
    return arg == null ? o.getClass().getMethod(name).invoke(o) : o.getClass().getMethod(name, type).invoke(o, arg);
  }

  // height() for null, else stringWidth(s)
  static int measure(String s) throws Exception
  {
    GameDriver.start();
    for (int i = 0; i < 300 && font == null; i++) {
      Thread.sleep(100);
      font = GameDriver.get("PokerGame", "smallFont");
    }
    return ((Integer) call(font, s == null ? "height" : "stringWidth", s)).intValue();
  }

  static Object dialog(String text, int width, int lines) throws Exception
  {
    Object[] args = { text, null, width, lines * measure(null) + lines * 2 - 2, font };
    return GameDriver.loader.loadClass("TextDialog").getConstructors()[0].newInstance(args);
  }

  static int field(Object o, String name) throws Exception
  {
    return o.getClass().getField(name).getInt(o);
  }

  @Test
  public void dialogWrapsAtWidthAndBreaksAtN() throws Exception
  {
    int w = measure("WW WW");
    assertEquals(2, field(dialog("WW WW WW WW WW", w, 1), "maxScroll"));
    assertEquals(4, field(dialog("WW WW WW WW WW", w - 1, 1), "maxScroll"));
    // "\N \N" leaves an empty line
    assertEquals(1, field(dialog("A\\N \\NB", 200, 2), "maxScroll"));
    assertEquals(0, field(dialog("A B", 200, 2), "maxScroll"));
  }

  @Test
  public void dialogScrollStaysInBounds() throws Exception
  {
    Object d = dialog("1\\N2\\N3\\N4", 200, 2);
    call(d, "scroll", 1);
    assertEquals(0, field(d, "scrollPosition"));
    for (int i = 0; i != 3; i++) {
      call(d, "scroll", 2);
    }
    assertEquals(2, field(d, "scrollPosition"));
    call(d, "scroll", 1);
    assertEquals(1, field(d, "scrollPosition"));
  }

  @Test
  public void fontDrawsOneGlyphAtItsAnchorAndRestoresClip() throws Exception
  {
    assertEquals(measure(" "), measure("\u4e00"));
    Image img = Image.createImage(100, 40);
    Graphics g = img.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 100, 40);
    g.setClip(0, 6, 90, 30);
    Class n = int.class;
    font.getClass().getMethod("drawString", Graphics.class, String.class, n, n, n).invoke(font, g, "W", 50, 30, 33);
    assertEquals(30, g.getClipHeight());
    int[] rgb = new int[4000];
    img.getRGB(rgb, 0, 100, 0, 0, 100, 40);
    int left = 99, right = 0, top = 99, bottom = 0;
    for (int i = 0; i != 4000; i++) {
      if ((rgb[i] & 0xFFFFFF) != 0) {
        left = Math.min(left, i % 100);
        right = Math.max(right, i % 100);
        top = Math.min(top, i / 100);
        bottom = i / 100;
      }
    }
    // BOTTOM|HCENTER: the glyph's cell ends at y 30, centred on x 50
    assertTrue(Math.abs(left + right - 100) <= 4 && top >= 30 - measure(null) && bottom < 30);
  }

  @Test
  public void selectionSkipsEmptyRowsAndWraps()
  {
    MenuItem item = new MenuItem(new byte[] { 23, 24, 25, -1, 28 });
    item.selected = 2;
    item.moveSelection(false);
    assertEquals(4, item.selected);
    item.moveSelection(false);
    assertEquals(0, item.selected);
    item.moveSelection(true);
    assertEquals(4, item.selected);
    item.moveSelection(true);
    assertEquals(2, item.selected);
    // screens without options ignore the keys (their dialog scrolls)
    new MenuItem().moveSelection(true);
  }
}
