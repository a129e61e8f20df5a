/*
 * Draws a card face at a position: a plain or highlighted face image, the value glyph at the top
 * left, a small suit icon below it and a second suit icon near the middle.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Card
{
  public int suit;
  public int value;

  public Card(int suit, int value)
  {
    this.suit = suit;
    this.value = value;
  }

  // display-only card (best hands); no other behaviour
  public Card(int suit, int value, boolean display)
  {
    this(suit, value);
  }

  public static void draw(Graphics g, int suit, int value, int x, int y, boolean highlighted)
  {
    // Suits 0 and 1 share one glyph set, suits 2 and 3 the other.
    Image glyph = PokerGame.suitImages[suit < 2 ? 0 : 1][value];
    Image icon = PokerGame.suitIcons[suit];
    g.drawImage(PokerGame.cardFaces[highlighted ? 1 : 0], x, y, PokerGame.TOP_LEFT);
    g.drawImage(glyph, x + 2, y + 2, PokerGame.TOP_LEFT);
    g.drawImage(icon, x + 2, y + 3 + glyph.getHeight(), PokerGame.TOP_LEFT);
    g.drawImage(icon, x + (PokerTable.cardWidth >> 1) + 3, y + (PokerTable.cardHeight >> 1) + 4, PokerGame.CENTER);
  }
}
