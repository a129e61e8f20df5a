import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// The table in the running MIDlet: its game loop is held while a test calls the table (and PokerGame's
// fast-forward) itself, then let go with the menus as they were. Calls go through method handles: after a few
// reflective calls Java 17 makes accessor classes that MicroEmulator's class loader cannot define.
public class TableTest
{
  Object game;
  Object texts;
  Object state;

  @Before
  public void hold() throws Throwable
  {
    GameDriver.start();
    while ((game = GameDriver.get("PokerGame", "instance")) == null || field(game, "table") == null) {
      Thread.sleep(100);
    }
    GameDriver.set("PokerGame", "running", false);
    Thread.sleep(300);
    texts = GameDriver.get("PokerGame", "textTable");
    state = field(game, "state");
    GameDriver.set("PokerGame", "textTable", invoke(game, "readStringTable", "/english/text_white.dat"));
    GameDriver.set("PokerGame", "settingsLoaded", true);
    GameDriver.set("PokerGame", "playerName", "ME");
    set("fastDeal", true);
  }

  @After
  public void release() throws Throwable
  {
    set("skipMessages", false);
    GameDriver.set("PokerGame", "textTable", texts);
    GameDriver.set("PokerGame", "settingsLoaded", false);
    game.getClass().getField("state").set(game, state);
    invoke(game, "startThread");
  }

  static Object field(Object o, String name) throws Exception
  {
    return o.getClass().getField(name).get(o);
  }

  // a method of o (static ones of the class o)
  static Object invoke(Object o, String name, Object... args) throws Throwable
  {
    Class c = o instanceof Class ? (Class) o : o.getClass();
    for (Method m : c.getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        m.setAccessible(true);
        MethodHandle h = MethodHandles.lookup().unreflect(m);
        return (Modifier.isStatic(m.getModifiers()) ? h : h.bindTo(o)).invokeWithArguments(args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  // a Card or a Hand from its two-argument constructor
  static Object make(String cls, Object... args) throws Throwable
  {
    Class c = Class.forName(cls, true, GameDriver.loader);
    Constructor k = c.getConstructors()[0];
    if (k.getParameterTypes().length != 2) {
      k = c.getConstructors()[1];
    }
    return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(args);
  }

  Object table(String name, Object... args) throws Throwable
  {
    return invoke(field(game, "table"), name, args);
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
    Object p = player(i);
    return ((Number) field(p, name)).intValue();
  }

  static void seat(int i, String name, Object v) throws Exception
  {
    Object p = player(i);
    p.getClass().getField(name).set(p, v);
  }

  static Object cards(int... sv) throws Throwable
  {
    Object a = Array.newInstance(Class.forName("Card", true, GameDriver.loader), sv.length / 2);
    for (int i = 0; i < sv.length; i += 2) {
      Array.set(a, i / 2, make("Card", sv[i], sv[i + 1]));
    }
    return a;
  }

  // the showdown on the board K K 7 4 2: hole cards (suit, value pairs) and what each put in (all of his
  // chips; a folded player's is <= 0 and he keeps 100)
  void river(int[][] hole, int[] total) throws Throwable
  {
    set("board", cards(0, 11, 1, 11, 2, 5, 3, 2, 0, 0));
    set("boardCount", 5);
    for (int i = 0; i != 5; i++) {
      Object c = cards(hole[i]);
      seat(i, "hand", make("Hand", c, 2));
      seat(i, "folded", total[i] <= 0);
      seat(i, "total", Math.abs(total[i]));
      seat(i, "chips", total[i] <= 0 ? 100 : 0);
    }
    set("phase", 11);
    table("update");
  }

  void normalGame(int mode) throws Throwable
  {
    game.getClass().getField("state").set(game, mode);
    GameDriver.set("PokerGame", "gameMode", 1);
    table("resetPlayers", false);
    table("startGame", true, false);
  }

  // PokerGame's fast-forward (the left soft key) on its own thread: true when it stopped within 10 s
  boolean fastForward() throws Exception
  {
    GameDriver.set("PokerGame", "selectPressed", true);
    Thread t = new Thread() {
      public void run()
      {
        try {
          invoke(game, "updateState", 2);
        } catch (Throwable e) {
        }
      }
    };
    t.setDaemon(true);
    t.start();
    t.join(10000);
    return !t.isAlive();
  }

  void updateUntil(int phase) throws Throwable
  {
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
    GameDriver.set("PokerGame", "leftPressed", true);
    table("update");
    GameDriver.set("PokerGame", "leftPressed", false);
    GameDriver.set("PokerGame", "actionPressed", true);
    table("update");
    GameDriver.set("PokerGame", "actionPressed", false);
    assertEquals(1, stat(0, "preflopFolds"));
    set("skipMessages", true);
    updateUntil(1);
    int sum = 0;
    for (int i = 0; i != 5; i++) {
      sum += stat(i, "chips");
    }
    assertEquals(5000, sum);
    assertTrue(stat(0, "chips") >= 970);
    assertFalse(((String) field(field(game, "table"), "statusLine")).startsWith("ME"));
  }

  @Test
  public void allInPlayerWinsOnlyWhatHeMatchedAndTheBustedLeave() throws Throwable
  {
    normalGame(2);
    // board K K 7 4 2: sevens full beat aces up beat kings; the folded player's 50 stays in the first pot
    river(new int[][] { { 0, 5, 1, 5 }, { 3, 12, 2, 12 }, { 3, 10, 3, 9 }, { 2, 0, 3, 1 }, { 2, 1, 3, 3 } },
      new int[] { 100, 300, 300, -50, 0 });
    assertEquals(350, stat(0, "chips"));
    assertEquals(400, stat(1, "chips"));
    assertFalse((Boolean) field(player(2), "active"));
    assertTrue((Boolean) field(player(3), "active"));
    assertEquals(10, get("phase"));
  }

  @Test
  public void tiedHandsSplitThePotAndTheOddChipGoesToOne() throws Throwable
  {
    normalGame(2);
    river(new int[][] { { 3, 12, 2, 10 }, { 1, 12, 0, 10 }, { 3, 3, 2, 1 }, { 2, 0, 3, 1 }, { 2, 1, 3, 3 } },
      new int[] { 101, 101, -1, 0, 0 });
    assertEquals(203, stat(0, "chips") + stat(1, "chips"));
    assertEquals(1, Math.abs(stat(0, "chips") - stat(1, "chips")));
  }

  @Test
  public void bustedPlayerLeavesAndTheGameStopsWhileFastForwarding() throws Throwable
  {
    normalGame(2);
    river(new int[][] { { 2, 0, 3, 1 }, { 3, 12, 2, 12 }, { 3, 3, 2, 1 }, { 2, 1, 3, 3 }, { 0, 1, 1, 3 } },
      new int[] { 100, 100, 0, 0, 0 });
    assertFalse((Boolean) field(player(0), "active"));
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
    GameDriver.set("PokerGame", "gameMode", 0);
    GameDriver.set("PokerGame", "roundNumber", 1);
    set("tournamentScore", 500);
    for (int i = 1; i != 5; i++) {
      seat(i, "active", false);
    }
    set("phase", 12);
    table("update");
    assertEquals(2, get("phase"));
    assertEquals(1, get("finishPosition"));
    assertEquals(750, get("prizeMoney"));
    assertEquals(1250, get("tournamentScore"));
    assertEquals(1, ((byte[]) GameDriver.get("PokerTable", "trophies"))[1]);
  }

  @Test
  public void savedGameLoadsBackChipsStatisticsAndDealer() throws Throwable
  {
    normalGame(2);
    seat(3, "chips", 1234);
    seat(0, "foldCount", 7);
    set("dealerIndex", 4);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    invoke(Class.forName("PokerTable", true, GameDriver.loader), "saveState", new DataOutputStream(out));
    normalGame(2);
    table("loadGame", new DataInputStream(new ByteArrayInputStream(out.toByteArray())));
    assertEquals(1234, stat(3, "chips"));
    assertEquals(7, stat(0, "foldCount"));
    assertEquals(4, get("dealerIndex"));
    assertEquals("ME", field(player(0), "name"));
  }

  @Test
  public void tutorialHandReachesTheRiverWithEveryoneIn() throws Throwable
  {
    normalGame(5);
    assertEquals(0, get("phase"));
    GameDriver.set("PokerGame", "menuCursor", 1);
    set("skipMessages", true);
    updateUntil(7);
    assertEquals(3, get("bettingRound"));
    for (int i = 0; i != 3; i++) {
      assertFalse((Boolean) field(player(i), "folded"));
    }
  }
}
