/*
 * Unit tests of Hand evaluation, comparison and serialisation, built from compact card strings,
 * plus one test that evaluates the running game's hand-rank templates through GameDriver. compare
 * returns 1 when the receiver wins and -1 when it loses.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class HandTest
{
  // a card is a suit digit and a value hex digit
  static Card[] cards(String s)
  {
    Card[] c = new Card[s.length() / 2];
    for (int i = 0; i < c.length; i++) {
      // "0c" is suit 0, value 12.
      c[i] = new Card(s.charAt(2 * i) - '0', Character.digit(s.charAt(2 * i + 1), 16));
    }
    return c;
  }

  static Hand hand(String hole, String board)
  {
    Card[] c = cards(hole), b = cards(board);
    Hand h = new Hand(c, c.length);
    h.evaluate(b, b.length, 0, false);
    return h;
  }

  // PokerGame.initGame's templates for the hand-ranks screen: 0 a royal flush .. 9 high card, each beating the next
  @Test
  public void templatesRankAndOrder() throws Throwable
  {
    GameDriver.start();
    Object[] t = (Object[]) GameDriver.value(GameDriver.get("PokerGame", "instance"), "handTemplates");
    for (int i = 0; i < 10; i++) {
      GameDriver.invoke(t[i], "evaluate", GameDriver.cards(), 0, 0, false);
      assertEquals(9 - i, GameDriver.value(t[i], "rank"));
      if (i > 0) {
        assertEquals(1, GameDriver.invoke(t[i - 1], "compare", t[i]));
        assertEquals(-1, GameDriver.invoke(t[i], "compare", t[i - 1]));
      }
    }
  }

  @Test
  public void kickersDecide()
  {
    // The same pair of 12s on both sides, decided by the first kicker: 11 against 10.
    assertEquals(1, hand("0c1c", "2b0705").compare(hand("2c3c", "1a0705")));
    // Two pair of 12s and 11s beats 12s and 10s, even though the second hand's kicker, 11, is
    // higher than 0.
    assertEquals(1, hand("0c1c", "2b3b00").compare(hand("2c3c", "1a0a0b")));
    // Four hole cards give two pair of 12s and 11s on both sides; only the board card, 1 against
    // 2, differs.
    assertEquals(-1, hand("0c1c2b3b", "01").compare(hand("2c3c0b1b", "02")));
  }

  @Test
  public void wheelIsLowestStraight()
  {
    Hand wheel = hand("0c10213223", "");
    assertEquals(4, wheel.rank);
    assertArrayEquals(new int[] { 3, 2, 1, 0, 12 }, wheel.values);
    assertEquals(-1, wheel.compare(hand("0011223304", "")));
  }

  @Test
  public void bestFiveOfSeven()
  {
    // Six cards of suit 0 make a flush; the lowest of them, value 1, is dropped.
    Hand h = hand("0c3c", "0205080b01");
    assertEquals(5, h.rank);
    assertArrayEquals(new int[] { 12, 11, 8, 5, 2 }, h.values);
    assertArrayEquals(new int[5], h.suits);
    h = hand("0c1c", "2c3c00100b");
    assertEquals(7, h.rank);
    assertArrayEquals(new int[] { 12, 12, 12, 12, 11 }, h.values);
    // Three pairs: the lowest pair, the 0s, gives way to the 12 as kicker.
    assertArrayEquals(new int[] { 11, 11, 8, 8, 12 }, hand("0b1b", "283800100c").values);
    h = hand("0b1b", "2b0919291c");
    assertEquals(6, h.rank);
    assertArrayEquals(new int[] { 11, 11, 11, 9, 9 }, h.values);
    // Suit 0 holds 1, 2, 3, 4 and 5, a straight flush of rank 8, beside a 10 of suit 3.
    h = hand("3505", "010203043a");
    assertEquals(8, h.rank);
    assertArrayEquals(new int[5], h.suits);
  }

  @Test
  public void writeReadRoundTrip() throws Exception
  {
    Hand h = hand("0b1b", "2b0919291c"), r = new Hand();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    h.write(new DataOutputStream(out));
    r.read(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
    assertEquals(h.rank, r.rank);
    assertArrayEquals(h.suits, r.suits);
    assertArrayEquals(h.values, r.values);
  }
}
