import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class Hand
{
  /**
   * After evaluate this holds the best five cards, most significant first. A slot holds value -1
   * when fewer than five cards were given.
   */
  public int[] suits = new int[5];
  public int[] values = new int[5];
  public int rank;
  public Card[] cards;
  public int count;

  public Hand()
  {
  }

  public Hand(Card[] cards, int count)
  {
    this.cards = cards;
    this.count = count;
    for (int i = 0; i < count && i < 5; i++) {
      suits[i] = cards[i].suit;
      values[i] = cards[i].value;
    }
  }

  // top card value of the best straight in a value bit mask (3 = wheel), or -1
  private static int top(int m)
  {
    // Every value moves up one bit and the ace (bit 12) is copied into bit 0, so ace-2-3-4-5
    // counts as a straight topped by value 3.
    m = m << 1 | m >> 12 & 1;
    for (int t = 13; t > 3; t--) {
      if ((m >> t - 4 & 31) == 31) {
        return t - 1;
      }
    }
    return -1;
  }

  // best five of cards + board into suits/values (most significant first) and rank
  public void evaluate(Card[] board, int boardCount, int unused, boolean unused2)
  {
    int n = count + boardCount, f = -1, v1 = 0, v2 = 0, mode = 2, s, i, p, b, x, v, sc, used = 0;
    Card[] a = new Card[n];
    // cnt[0..12] counts values and cnt[13..16] counts suits. m[0..3] are value masks per suit, and
    // m[4] covers all suits.
    int[] cnt = new int[17], m = new int[5];
    for (i = 0; i < n; i++) {
      Card k = a[i] = i < count ? cards[i] : board[i - count];
      cnt[k.value]++;
      // f ends up as a suit holding five or more cards.
      if (++cnt[13 + k.suit] > 4) {
        f = k.suit;
      }
      m[k.suit] |= 1 << k.value;
      m[4] |= 1 << k.value;
    }
    // the two largest groups of equal values, as size << 4 | value
    for (v = 0; v < 13; v++) {
      // Size outranks value: a pair of 9s scores 2 << 4 | 9 = 41, while three 2s score 50.
      sc = cnt[v] << 4 | v;
      if (sc > v1) {
        v2 = v1;
        v1 = sc;
      } else if (sc > v2) {
        v2 = sc;
      }
    }
    if ((s = f < 0 ? -1 : top(m[f])) >= 0) {
      rank = s == 12 ? 9 : 8;
    } else {
      mode = 0;
      // Ranks: 7 four of a kind, 6 full house, 3 three of a kind, 2 two pair, 1 pair, 0 high card.
      rank = v1 > 63 ? 7 : v1 > 47 ? (v2 > 31 ? 6 : 3) : v1 > 31 ? (v2 > 31 ? 2 : 1) : 0;
      // in 7 cards a flush or straight leaves no full house or four of a kind
      if (f >= 0) {
        mode = 1;
        rank = 5;
      } else if ((s = top(m[4])) >= 0) {
        mode = 2;
        rank = 4;
      }
    }
    // mode 0: groups then kickers, 1: flush, 2: straight from s (in suit f if f >= 0)
    for (p = 0; p < 5; p++) {
      b = -1;
      x = 0;
      for (i = 0; i < n; i++) {
        Card k = a[i];
        v = k.value;
        // Straight mode scores only the exact value s - p in suit f, wrapping below 0 to the ace.
        // The other modes score 2, 1 or 0 by group or by suit, then add the value.
        sc = mode == 2 ? (v == (s - p + 13) % 13 && (f < 0 || k.suit == f) ? 1 : 0)
          : (mode == 1 ? (k.suit == f ? 2 : 0) : v == (v1 & 15) ? 2 : v == (v2 & 15) && v1 < 64 ? 1 : 0) << 4 | v;
        // used marks the cards already placed, so no card is chosen twice.
        if ((used >> i & 1) == 0 && sc > b) {
          b = sc;
          x = i;
        }
      }
      used |= 1 << x;
      suits[p] = b < 0 ? 0 : a[x].suit;
      values[p] = b < 0 ? -1 : a[x].value;
    }
  }

  public int compare(Hand other)
  {
    int d = rank - other.rank;
    // Equal ranks are settled by the five values in order. The result is always -1, 0 or 1.
    for (int i = 0; d == 0 && i < 5; i++) {
      d = values[i] - other.values[i];
    }
    return d > 0 ? 1 : d < 0 ? -1 : 0;
  }

  public void draw(Graphics g, int x, int y, boolean unused, boolean unused2)
  {
    for (int i = 0; i < 5; i++) {
      Card.draw(g, suits[i], values[i], x + i * (PokerTable.cardWidth + 2), y, false);
    }
  }

  public void write(DataOutputStream out) throws IOException
  {
    for (int i = 0; i < 5; i++) {
      out.writeByte(suits[i]);
      out.writeByte(values[i]);
    }
    out.writeByte(rank);
  }

  public void read(DataInputStream in) throws IOException
  {
    for (int i = 0; i < 5; i++) {
      // readByte keeps -1 for empty slots.
      suits[i] = in.readByte();
      values[i] = in.readByte();
    }
    rank = in.readByte();
  }
}
