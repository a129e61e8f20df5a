/*
 * Breaks a string into display lines no wider than a pixel width, measured with the given font,
 * and keeps a one-line scroll offset over them. The constructor wraps everything once; scroll
 * keeps the offset within 0..maxScroll, and draw paints only the lines that fit from that offset.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Word-wrapped, scrollable text: "\N" breaks a line, "\c" centres the line it starts
public class TextDialog
{
  public static int lineGap = 2;
  public int scrollPosition;
  public int maxScroll;
  private Vector lines = new Vector();
  private Vector centred = new Vector(); // per line: the line when centred, else null
  private FontRenderer font;
  private int width;
  private int visible;

  public TextDialog(String text, Image icon, int width, int height, FontRenderer font)
  {
    this.font = font;
    this.width = width;
    String line = "";
    boolean centre = false;
    int n = text.length();
    int i = 0;
    while (i < n) {
      char c = text.charAt(i);
      // code is the character after a backslash, or 0; a backslash followed by anything but N or c
      // falls to the word branch and stays in the text.
      char code = c == '\\' && i + 1 < n ? text.charAt(i + 1) : 0;
      if (code == 'N') {
        addLine(line, centre);
        line = "";
        centre = false;
        i += 2;
      } else if (code == 'c') {
        centre = true;
        i += 2;
      } else if (c == ' ') {
        i++;
      } else {
        int end = i + 1;
        while (end < n && text.charAt(end) != ' ' && text.charAt(end) != '\\') {
          end++;
        }
        String word = text.substring(i, end);
        // A word moves to a new line only when the line already holds something, so one word wider
        // than width stays whole on its own line; centre is not reset here, so wrapped parts of a
        // \c line are centred too.
        if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
          addLine(line, centre);
          line = word;
        } else {
          line = line.length() > 0 ? line + " " + word : word;
        }
        i = end;
      }
    }
    if (line.length() > 0) {
      addLine(line, centre);
    }
    // Counts a gap between lines but not after the last: font height 10 and height 22 give (22 +
    // 2) / 12 = 2 visible lines.
    visible = (height + lineGap) / (font.height() + lineGap);
    maxScroll = Math.max(0, lines.size() - visible);
  }

  private void addLine(String line, boolean centre)
  {
    lines.addElement(line);
    centred.addElement(centre ? line : null);
  }

  // 1 up, 2 down, one line
  public void scroll(int dir)
  {
    if (dir == 1 && scrollPosition > 0) {
      scrollPosition--;
    } else if (dir == 2 && scrollPosition < maxScroll) {
      scrollPosition++;
    }
  }

  public void draw(Graphics g, int x, int y)
  {
    for (int i = scrollPosition; i < lines.size() && i < scrollPosition + visible; i++) {
      if (centred.elementAt(i) != null) {
        font.drawString(g, (String) lines.elementAt(i), x + (width >> 1), y, PokerGame.TOP_HCENTER);
      } else {
        font.drawString(g, (String) lines.elementAt(i), x, y, PokerGame.TOP_LEFT);
      }
      y += font.height() + lineGap;
    }
  }
}
