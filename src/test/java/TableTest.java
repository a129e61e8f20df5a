/*
 * Drives PokerTable and PokerGame inside the running MIDlet by reading, setting and invoking their
 * members through GameDriver, while the game's own loop thread is stopped so it cannot act between
 * a test's steps. Before each test, hold waits for the table, stops the loop, saves the text
 * table, game state and menu flag, and loads the English strings; release puts these back and
 * starts a loop again. The helpers key, set and get reach fields named on the PokerGame and
 * PokerTable classes, and put writes a public field of one object. Tests stage a hand with
 * normalGame or river and step it by calling update.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The table in the running MIDlet, its loop held while a test calls it. Method handles, as after a few
// reflective calls Java 17 makes accessors that MicroEmulator's class loader cannot define.
public class TableTest
{
  /**
   * This is the PokerGame instance found by hold; texts, state and menu keep what hold changes,
   * for release to restore.
   */
  Object game;
  Object texts;
  Object state;
  Object menu;

  @Before
  public void hold() throws Throwable
  {
    GameDriver.start();
    // Waits until both the instance and its table exist.
    while ((game = GameDriver.get("PokerGame", "instance")) == null || GameDriver.value(game, "table") == null) {
      Thread.sleep(100);
    }
    Thread loop = (Thread) GameDriver.value(game, "thread");
    // a new loop sets running when it starts
    do {
      // The flag is cleared and the thread joined on each pass, so a loop that set the flag again
      // after a clear is caught on the next pass.
      GameDriver.set("PokerGame", "running", false);
      loop.join(200);
    } while (loop.isAlive());
    texts = GameDriver.get("PokerGame", "textTable");
    state = GameDriver.value(game, "state");
    menu = GameDriver.value(game, "menuActive");
    // Tests run on the English strings whatever language was chosen.
    key("textTable", GameDriver.invoke(game, "readStringTable", "/english/text_white.dat"));
    key("settingsLoaded", true);
    // The statusLine check in the fold test looks for this name.
    key("playerName", "ME");
    set("fastDeal", true);
  }

  @After
  public void release() throws Throwable
  {
    set("skipMessages", false);
    key("textTable", texts);
    key("settingsLoaded", false);
    put(game, "state", state);
    put(game, "menuActive", menu);
    // The saved state, menu flag and texts are restored first, so the new loop starts on them.
    GameDriver.invoke(game, "startThread");
  }

  static void key(String name, Object v) throws Exception
  {
    GameDriver.set("PokerGame", name, v);
  }

  Object table(String name, Object... args) throws Throwable
  {
    return GameDriver.invoke(GameDriver.value(game, "table"), name, args);
  }

  static void set(String name, Object v) throws Exception
  {
    GameDriver.set("PokerTable", name, v);
  }

  static int get(String name) throws Exception
  {
    return ((Number) GameDriver.get("PokerTable", name)).intValue();
  }

  static Object player(int i) throws Exception
  {
    return Array.get(GameDriver.get("PokerTable", "players"), i);
  }

  static int stat(int i, String name) throws Exception
  {
    return ((Number) GameDriver.value(player(i), name)).intValue();
  }

  static void put(Object o, String name, Object v) throws Exception
  {
    // getField finds only public fields; any other name throws NoSuchFieldException.
    o.getClass().getField(name).set(o, v);
  }

  // a showdown on K K 7 4 2: hole cards (suit, value) and what each put in (all of his chips; folded: <= 0)
  void river(int[][] hole, int[] total) throws Throwable
  {
    set("board", GameDriver.cards(0, 11, 1, 11, 2, 5, 3, 2, 0, 0));
    set("boardCount", 5);
    for (int i = 0; i != 5; i++) {
      Object p = player(i);
      put(p, "hand", GameDriver.make("Hand", GameDriver.cards(hole[i]), 2));
      // The sign marks a fold and the absolute value is still paid in: the first showdown's -50
      // puts 50 in the pot from a folded player.
      put(p, "folded", total[i] <= 0);
      put(p, "total", Math.abs(total[i]));
      // Folded players keep 100 and the others are all in with 0, so their chips after the
      // showdown are exactly what they won.
      put(p, "chips", total[i] <= 0 ? 100 : 0);
    }
    set("phase", 11);
    // The asserts read chips after this single update at phase 11.
    table("update");
  }

  void normalGame(int mode) throws Throwable
  {
    put(game, "state", mode);
    put(game, "menuActive", false);
    key("gameMode", 1);
    table("resetPlayers", false);
    table("startGame", true, false);
  }

  // PokerGame's fast-forward (left soft key) on a thread: true when it stopped within 10 s
  boolean fastForward() throws Exception
  {
    key("selectPressed", true);
    Thread t = new Thread(() -> {
      try {
        // The call runs on a daemon thread so a fast-forward that never returns cannot keep the
        // JVM alive; any error is swallowed and shows only in later asserts.
        GameDriver.invoke(game, "updateState", 2);
      } catch (Throwable e) {
      }
    });
    t.setDaemon(true);
    t.start();
    t.join(10000);
    return !t.isAlive();
  }

  void updateUntil(int phase) throws Throwable
  {
    // Makes at most 5000 updates; the phase may not be reached, so callers assert on what follows.
    for (int i = 0; i != 5000 && get("phase") != phase; i++) {
      table("update");
    }
  }

  @Test
  public void fastForwardReachesTheHumansTurnAndFoldingLeavesThePot() throws Throwable
  {
    normalGame(2);
    assertTrue(fastForward());
    assertEquals(7, get("phase"));
    // Each key is set, passed through one update, then cleared; left and then action give player 0
    // one preflop fold.
    key("leftPressed", true);
    table("update");
    key("leftPressed", false);
    key("actionPressed", true);
    table("update");
    key("actionPressed", false);
    assertEquals(1, stat(0, "preflopFolds"));
    set("skipMessages", true);
    updateUntil(1);
    int sum = 0;
    for (int i = 0; i != 5; i++) {
      sum += stat(i, "chips");
    }
    // The five seats still hold 5000 in all after the hand.
    assertEquals(5000, sum);
    assertFalse(((String) GameDriver.value(GameDriver.value(game, "table"), "statusLine")).startsWith("ME"));
  }

  @Test
  public void allInWinsOnlyWhatHeMatchedTiesSplitAndTheBustedLeave() throws Throwable
  {
    normalGame(2);
    // sevens full beat aces up beat kings; the folded player's 50 stays in the first pot
    river(new int[][] { { 0, 5, 1, 5 }, { 3, 12, 2, 12 }, { 3, 10, 3, 9 }, { 2, 0, 3, 1 }, { 2, 1, 3, 3 } },
      new int[] { 100, 300, 300, -50, 0 });
    // The main pot is 100 each from players 0, 1 and 2 plus the folded 50, 350 in all, to sevens
    // full; the side pot of 200 + 200 = 400 goes to aces up over kings. Player 2 ends on 0 and is
    // out, while player 3 keeps 100 and stays.
    assertEquals(350, stat(0, "chips"));
    assertEquals(400, stat(1, "chips"));
    assertFalse((Boolean) GameDriver.value(player(2), "active"));
    assertTrue((Boolean) GameDriver.value(player(3), "active"));
    // the same two pair and kickers: 203 split, the odd chip to one
    river(new int[][] { { 3, 12, 2, 10 }, { 1, 12, 0, 10 }, { 3, 3, 2, 1 }, { 2, 0, 3, 1 }, { 2, 1, 3, 3 } },
      new int[] { 101, 101, -1, 0, 0 });
    // Both hold A Q, making K K A Q 7; the pot of 101 + 101 + 1 = 203 splits 101 each, with one
    // chip left over.
    assertEquals(102, Math.max(stat(0, "chips"), stat(1, "chips")));
    assertEquals(101, Math.min(stat(0, "chips"), stat(1, "chips")));
  }

  @Test
  public void uncalledChipsGoBackWithoutAWin() throws Throwable
  {
    normalGame(2);
    // aces up, all-in for 300, loses to sevens full, all-in for 100: 200 come back
    river(new int[][] { { 3, 12, 2, 12 }, { 0, 5, 1, 5 }, { 3, 10, 3, 9 }, { 2, 0, 3, 1 }, { 2, 1, 3, 3 } },
      new int[] { 300, 100, 0, 0, 0 });
    // Player 1 matched only 100, so the 200 pot goes to his sevens full; 300 - 100 = 200 of player
    // 0's chips are unmatched and come back.
    assertEquals(200, stat(0, "chips"));
    assertEquals(200, stat(1, "chips"));
    assertEquals(0, stat(0, "handsWon"));
  }

  @Test
  public void pausingTheMidletDuringPlayOpensThePauseMenu() throws Throwable
  {
    Object menuId = GameDriver.get("PokerGame", "menuId");
    // menuId is saved above and put back at the end, because pausing changes it.
    key("headerTable", GameDriver.invoke(game, "readStringTable", "/english/text_header.dat"));
    normalGame(2);
    GameDriver.invoke(GameDriver.get("PokerGame", "midlet"), "pauseApp");
    assertEquals(7, GameDriver.get("PokerGame", "menuId"));
    key("menuId", menuId);
  }

  @Test
  public void fastForwardStopsWhenTheHumanIsOut() throws Throwable
  {
    normalGame(2);
    put(player(0), "active", false);
    set("phase", 12);
    assertTrue(fastForward());
    assertEquals(8, get("phase"));
    table("update");
    assertEquals(2, get("phase"));
  }

  @Test
  public void wonTournamentRoundPaysThePrizeAndAMedal() throws Throwable
  {
    normalGame(2);
    key("gameMode", 0);
    key("roundNumber", 1);
    set("tournamentScore", 500);
    for (int i = 1; i != 5; i++) {
      put(player(i), "active", false);
    }
    set("phase", 12);
    table("update");
    assertEquals(1, get("finishPosition"));
    assertEquals(750, get("prizeMoney"));
    // The score of 500 before plus the 750 prize gives 1250.
    assertEquals(1250, get("tournamentScore"));
    assertEquals(1, ((byte[]) GameDriver.get("PokerTable", "trophies"))[1]);
  }

  @Test
  public void savedGameLoadsBackChipsStatisticsAndDealer() throws Throwable
  {
    normalGame(2);
    put(player(3), "chips", 1234);
    put(player(0), "foldCount", 7);
    set("dealerIndex", 4);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // saveState is invoked on the PokerTable class itself; the second normalGame resets the table,
    // so only loadGame can bring these values back.
    GameDriver.invoke(Class.forName("PokerTable", true, GameDriver.loader), "saveState", new DataOutputStream(out));
    normalGame(2);
    table("loadGame", new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
    assertEquals(1234, stat(3, "chips"));
    assertEquals(7, stat(0, "foldCount"));
    assertEquals(4, get("dealerIndex"));
  }

  @Test
  public void tutorialHandReachesTheRiverWithEveryoneIn() throws Throwable
  {
    normalGame(5);
    table("update");
    assertEquals(0, get("phase"));
    key("menuCursor", 1);
    set("skipMessages", true);
    updateUntil(7);
    assertEquals(3, get("bettingRound"));
    for (int i = 0; i != 3; i++) {
      assertFalse((Boolean) GameDriver.value(player(i), "folded"));
    }
    // a normal game started from a menu after the tutorial seats five
    put(game, "menuActive", true);
    table("resetPlayers", false);
    assertEquals(5, get("playerCount"));
  }
}
