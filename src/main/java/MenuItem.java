/*
 * Draws one menu screen and keeps its selection: the shared background, a framed title that
 * scrolls when too long, a content frame that opens over three frames, then the rows of text ids
 * with the selected row boxed. Layout, colours, the option font and the title scroll are static
 * and shared by every menu, so init must run before draw, and open restarts the opening for
 * whichever menu is shown next.
 */
import javax.microedition.lcdui.Graphics;

// One menu screen: background, title bar, options or PokerGame.dialog
public class MenuItem
{
  public static int contentTop = 50;
  public static int contentBottom = 200;
  public static int contentCenterY = (contentTop + contentBottom) >> 1;
  public static int titleScroll;
  public static int titleOverflow;
  public static boolean firstFrame;
  public static int animationFrame;
  private static FontRenderer font;
  private static int frameColour;
  private static int selectColour;
  public byte[] textIds;
  public int selected;
  public int redraw;
  public boolean ready;

  public static void init(FontRenderer optionFont, int colour1, int colour2, int unused)
  {
    font = optionFont;
    frameColour = colour1;
    selectColour = colour2;
  }

  public MenuItem()
  {
  }

  public MenuItem(byte[] ids)
  {
    textIds = ids;
  }

  // next option up or down, wrapping; -1 entries are empty rows
  public void moveSelection(boolean up)
  {
    if (textIds == null) {
      return;
    }
    int n = textIds.length;
    do {
      // Adding n - 1 steps back one place without a negative remainder: with 4 rows, going up from
      // 0 gives 3.
      selected = (selected + (up ? n - 1 : 1)) % n;
    } while (textIds[selected] == -1);
  }

  public void open(boolean keepSelection)
  {
    if (!keepSelection) {
      selected = 0;
    }
    ready = false;
    animationFrame = 0;
  }

  public void draw(Graphics g, int menuId)
  {
    redraw = 0;
    int w = PokerGame.screenWidth;
    g.drawImage(PokerGame.dialogBackground, 0, 0, PokerGame.TOP_LEFT);
    // no titles before a language is chosen
    if (PokerGame.headerTable != null) {
      g.setColor(frameColour);
      g.fillRect(6, 18, w - 12, 24);
      g.setColor(selectColour);
      g.drawRect(6, 18, w - 12, 24);
      String title = PokerGame.headerTable[menuId];
      // titleScroll only starts moving once the timer has expired; from 1 to titleOverflow it
      // slides the text, past that the clamped offset holds the end for 15 frames, and the jump to
      // -15 holds the start for 15 more.
      if (titleOverflow > 0) {
        // after the delay the title scrolls to its end, rests, and starts again
        if (titleScroll != 0 || PokerGame.isTimerExpired()) {
          if (++titleScroll > titleOverflow + 15) {
            titleScroll = -15;
          }
        }
        g.setClip(18, 18, 141, 24);
        PokerGame.largeFont.drawString(g, title, 18 - Math.max(0, Math.min(titleScroll, titleOverflow)), 30, PokerGame.VCENTER_LEFT);
        g.setClip(0, 0, w, PokerGame.screenHeight);
      } else {
        PokerGame.largeFont.drawString(g, title, w >> 1, 30, PokerGame.CENTER);
      }
    }
    int h = contentBottom - contentTop;
    g.setColor(frameColour);
    if (!ready) {
      // opening: the content frame grows from the middle
      h = h * ++animationFrame / 3;
      g.drawRect(6, contentCenterY - (h >> 1), w - 12, h);
      ready = animationFrame >= 3;
      return;
    }
    g.drawRect(6, contentTop, w - 12, h);
    if (textIds != null) {
      int rowHeight = font.height() + 10;
      // Rows are one font height plus 10 tall and centred as a block on contentCenterY; empty rows
      // still take their space.
      int y = contentCenterY - (textIds.length * rowHeight >> 1);
      for (int i = 0; i != textIds.length; i++) {
        if (textIds[i] != -1) {
          String s = PokerGame.textTable[textIds[i]];
          if (menuId == PokerGame.MENU_GAME_SETTINGS && i < 3) {
            boolean on = i == 0 ? PokerTable.fastDeal : i == 1 ? PokerTable.showHints : PokerTable.autoCheck;
            s += ": " + PokerGame.textTable[on ? 26 : 27];
          }
          if (i == selected) {
            g.setColor(frameColour);
            g.fillRect(14, y + 1, w - 28, rowHeight - 2);
            g.setColor(selectColour);
            g.drawRect(14, y + 1, w - 28, rowHeight - 2);
          }
          font.drawString(g, s, w >> 1, y + (rowHeight >> 1), PokerGame.CENTER);
        }
        y += rowHeight;
      }
    }
    // the opponents' screen shows either the portrait or the text
    if (PokerGame.dialog != null && !(menuId == PokerGame.MENU_OPPONENTS && PokerGame.portraitVisible)) {
      PokerGame.dialog.draw(g, 22, contentTop + 11);
    }
  }
}
