/*
 * Tests the running game's menus, its text dialog and its font through GameDriver's reflection,
 * and MenuItem directly. Dialogs are sized from the live font's height, so exactly the asked
 * number of lines is visible; menu tests press keys and wait for PokerGame's static fields such as
 * menuId, soundOn and difficulty to change. Storage tests swap MicroEmulator's record store
 * manager and put the old one back in finally, as the tests of this class share one running
 * MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Config;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

public class MenuTest
{
  // the font loads only in the running MIDlet (GameDriver), whose class loader finds the jar's resources
  static Object font;

  static Object call(Object o, String name, Object arg) throws Exception
  {
    // A String argument selects a String parameter and anything else an int one, which reflection
    // unboxes; null selects the method without parameters.
    Class type = arg instanceof String ? String.class : int.class;
    return arg == null ? o.getClass().getMethod(name).invoke(o) : o.getClass().getMethod(name, type).invoke(o, arg);
  }

  // height() for null, else stringWidth(s)
  static int measure(String s) throws Exception
  {
    GameDriver.start();
    // smallFont can still be null while the game loads, so it is polled up to 300 times, 100 ms
    // apart.
    for (int i = 0; i < 300 && font == null; i++) {
      Thread.sleep(100);
      font = GameDriver.get("PokerGame", "smallFont");
    }
    return ((Integer) call(font, s == null ? "height" : "stringWidth", s)).intValue();
  }

  static Object dialog(String text, int width, int lines) throws Exception
  {
    // Height is lines font heights plus lines - 1 gaps of 2, so the dialog shows exactly lines:
    // for 2 lines and a 10-pixel font, (22 + 2) / 12 = 2.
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
    // w fits exactly two WW words, so five of them wrap 2, 2, 1: three lines, one visible,
    // maxScroll 2; one pixel less leaves one word per line and maxScroll 4.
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
    // Four lines with two visible give maxScroll 2, so Up at 0 does nothing and three Downs stop
    // at 2.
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
    int h = measure(null);
    Image img = Image.createImage(100, 40);
    Graphics g = img.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 100, 40);
    // The clip is set smaller than the image so the test can see whether drawString puts it back;
    // its height 30 must survive the call.
    g.setClip(0, 6, 90, 30);
    Class n = int.class;
    // 33 is Graphics.BOTTOM | Graphics.HCENTER, 32 + 1.
    font.getClass().getMethod("drawString", Graphics.class, String.class, n, n, n).invoke(font, g, "W", 50, 30, 33);
    assertEquals(30, g.getClipHeight());
    int[] rgb = new int[4000];
    img.getRGB(rgb, 0, 100, 0, 0, 100, 40);
    int left = 99, right = 0, top = 99, bottom = 0;
    // Each non-black pixel widens the box; rows are scanned top to bottom, so the last hit gives
    // bottom.
    for (int i = 0; i != 4000; i++) {
      if ((rgb[i] & 0xFFFFFF) != 0) {
        left = Math.min(left, i % 100);
        right = Math.max(right, i % 100);
        top = Math.min(top, i / 100);
        bottom = i / 100;
      }
    }
    // BOTTOM|HCENTER: the glyph's cell ends at y 30, centred on x 50
    assertTrue(Math.abs(left + right - 100) <= 4 && top >= 30 - h && bottom < 30);
  }

  @Test
  public void selectionSkipsEmptyRowsAndWraps()
  {
    // Row 3 has id -1 and is skipped; false moves down and true up, wrapping at both ends: 2 to 4,
    // 4 to 0, 0 to 4, 4 to 2.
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
  }

  // the running game's menus, driven by its keys
  static int fire() throws Exception
  {
    return GameDriver.keyCode(Canvas.FIRE);
  }

  static Object game() throws Exception
  {
    return GameDriver.get("PokerGame", "instance");
  }

  static Object get(String name) throws Exception
  {
    return GameDriver.get("PokerGame", name);
  }

  static Object call(String name, Object... args) throws Throwable
  {
    return GameDriver.invoke(game(), name, args);
  }

  @Test
  public void mainMenuMovesOpensOptionsAndGoesBack() throws Throwable
  {
    GameDriver.mainMenu();
    // Down repeats until row 1 is selected, FIRE then opens menu 1, and the left soft key returns
    // to menu 0.
    assertTrue(GameDriver.pressUntil(GameDriver.keyCode(Canvas.DOWN), () -> field(GameDriver.menu(), "selected") == 1));
    assertTrue(GameDriver.pressUntil(fire(), "PokerGame", "menuId", 1));
    assertTrue(GameDriver.back(0));
  }

  @Test
  public void choosingFrenchLoadsItsTexts() throws Throwable
  {
    GameDriver.mainMenu();
    // Menu 20 is the language menu the loading ends in; row 1 is chosen.
    call("gotoMenu", 20);
    GameDriver.choose(1);
    // the first start asks for the sound next
    assertTrue(GameDriver.pressUntil(fire(), "PokerGame", "menuId", (Boolean) get("firstRun") ? 28 : 0));
    assertEquals("Menu principal", ((String[]) get("headerTable"))[0]);
    assertEquals("gagne", ((String[]) get("textTable"))[217]);
  }

  @Test
  public void optionsChangeSoundAndDifficultyAndAreSaved() throws Throwable
  {
    GameDriver.mainMenu();
    assertTrue(GameDriver.open(1, 1));
    boolean sound = (Boolean) get("soundOn");
    int level = (Integer) get("difficulty");
    GameDriver.choose(0);
    // Row 0 flips soundOn and row 1 steps difficulty 0, 1, 2 and back to 0.
    assertTrue(GameDriver.pressUntil(fire(), "PokerGame", "soundOn", !sound));
    GameDriver.choose(1);
    assertTrue(GameDriver.pressUntil(fire(), "PokerGame", "difficulty", (level + 1) % 3));
    byte[] ids = (byte[]) GameDriver.value(GameDriver.menu(), "textIds");
    // The option rows' text ids follow the new state: 7 when sound was on before the flip, else 6,
    // and 18, 8 or 9 for difficulty 0, 1 or 2.
    assertArrayEquals(new byte[] { (byte) (sound ? 7 : 6), new byte[] { 18, 8, 9 }[(level + 1) % 3] }, ids);
    call("saveSettings");
    // The fields are put back before loadSettings, so the toggled values can only come from the
    // saved record.
    GameDriver.set("PokerGame", "soundOn", sound);
    GameDriver.set("PokerGame", "difficulty", level);
    assertTrue((Boolean) call("loadSettings"));
    assertEquals(!sound, get("soundOn"));
    assertEquals((level + 1) % 3, get("difficulty"));
  }

  @Test
  public void highScoresTakeTheirSortedPlace() throws Throwable
  {
    GameDriver.mainMenu();
    Object g = game();
    // a normal game's best money between the second and the third
    short[] money = ((short[]) GameDriver.value(g, "highScoreValues")).clone();
    // Money one below the second score; addHighScore(1, null) files it as the new third entry,
    // moving the old third and fourth down and dropping the fifth.
    GameDriver.set("PokerTable", "money", money[1] - 1);
    assertTrue((Boolean) call("addHighScore", 1, null));
    short[] now = (short[]) GameDriver.value(g, "highScoreValues");
    assertArrayEquals(new short[] { money[0], money[1], (short) (money[1] - 1), money[2], money[3] }, now);
    // best hands: an ace-high straight goes below the flush, above the nine-high straight
    GameDriver.invoke(GameDriver.value(g, "table"), "resetPlayers", false);
    Object[] hands = ((Object[]) GameDriver.value(g, "highScoreHands")).clone();
    // Values 12, 11, 10, 9 and 8 in mixed suits make a straight, rank 4, evaluated on five hole
    // cards and an empty board.
    Object h = GameDriver.make("Hand", GameDriver.cards(0, 12, 1, 11, 2, 10, 3, 9, 0, 8), 5);
    GameDriver.invoke(h, "evaluate", GameDriver.cards(), 0, 0, false);
    assertTrue((Boolean) call("addHighScore", 0, h));
    Object[] best = (Object[]) GameDriver.value(g, "highScoreHands");
    // best[1] is not checked; indices 2 to 4 show the insertion at 2 with the old entries 2 and 3
    // moved down.
    assertEquals(hands[0], best[0]);
    assertEquals(4, field(best[2], "rank"));
    assertEquals(hands[2], best[3]);
    assertEquals(hands[3], best[4]);
  }

  @Test
  public void helpOpensEachScreen() throws Throwable
  {
    GameDriver.mainMenu();
    assertTrue(GameDriver.open(3, 2));
    // Row 2, marked -1, is skipped here: it opens menu 11 and the tutorial game tested below.
    int[] screens = { 27, 10, -1, 8, 13 };
    for (int row = 0; row != 5; row++) {
      if (screens[row] >= 0) {
        assertTrue(GameDriver.open(row, screens[row]));
        if (row == 0) {
          // the opponents one by one
          assertTrue(GameDriver.pressUntil(GameDriver.keyCode(Canvas.RIGHT), () -> field(get("shownOpponent"), "characterId") == 1));
          assertTrue(GameDriver.pressUntil(GameDriver.keyCode(Canvas.LEFT), () -> field(get("shownOpponent"), "characterId") == 0));
        }
        // The left soft key returns to Help, menu 2, ready for the next row.
        assertTrue(GameDriver.back(2));
      }
    }
  }

  @Test
  public void gameSettingsRowsTurnOnAndOff() throws Throwable
  {
    GameDriver.mainMenu();
    call("gotoMenu", 26);
    String[] flags = { "fastDeal", "showHints", "autoCheck" };
    // Each flag is pressed twice, off and on again, so the table's settings end as they began.
    for (int row = 0; row != 3; row++) {
      GameDriver.choose(row);
      boolean on = (Boolean) GameDriver.get("PokerTable", flags[row]);
      assertTrue(GameDriver.pressUntil(fire(), "PokerTable", flags[row], !on));
      assertTrue(GameDriver.pressUntil(fire(), "PokerTable", flags[row], on));
    }
  }

  @Test
  public void unwritableStorageShowsItsScreenThenTheMainMenu() throws Throwable
  {
    GameDriver.mainMenu();
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    RecordStoreManager memory = emulator.getRecordStoreManager();
    Field home = Config.class.getDeclaredField("meHome");
    home.setAccessible(true);
    Object oldHome = home.get(null);
    // MicroEmulator's record stores in files, in a folder that is a plain file
    File file = File.createTempFile("rms", null);
    home.set(null, file);
    FileRecordStoreManager files = new FileRecordStoreManager();
    files.init(emulator);
    emulator.setRecordStoreManager(files);
    try {
      call("saveSettings");
      // The failed save must bring up menu 15 within 3 s, and the left soft key must lead from it
      // to the main menu.
      assertTrue(GameDriver.waitFor("PokerGame", "menuId", 15, 3000));
      assertTrue(GameDriver.back(0));
    } finally {
      // The memory manager, the home folder and storageFull are restored even when an assert
      // fails, so the tests that follow run against the memory store again.
      emulator.setRecordStoreManager(memory);
      home.set(null, oldHome);
      file.delete();
      GameDriver.set("PokerGame", "storageFull", false);
    }
  }

  // too little room for the new settings: the storage error, and the settings saved before are kept
  @Test
  public void fullStorageKeepsTheSettingsSavedBefore() throws Throwable
  {
    GameDriver.mainMenu();
    Common emulator = (Common) MIDletBridge.getMicroEmulator();
    RecordStoreManager memory = emulator.getRecordStoreManager();
    // A one-element array, so the anonymous manager reads whatever room the test sets later; 1 MiB
    // lets the first save through and 10 bytes stops the second.
    int[] free = { 1 << 20 };
    MemoryRecordStoreManager tight = new MemoryRecordStoreManager()
    {
      public int getSizeAvailable(RecordStoreImpl store)
      {
        return free[0];
      }
    };
    tight.init(emulator);
    emulator.setRecordStoreManager(tight);
    int level = (Integer) get("difficulty");
    try {
      call("saveSettings");
      free[0] = 10;
      GameDriver.set("PokerGame", "difficulty", (level + 1) % 3);
      call("saveSettings");
      assertTrue(GameDriver.waitFor("PokerGame", "menuId", 15, 3000));
      // storageFull is cleared before loading, and the load must return the level from the first
      // save.
      GameDriver.set("PokerGame", "storageFull", false);
      assertTrue((Boolean) call("loadSettings"));
      assertEquals(level, get("difficulty"));
    } finally {
      emulator.setRecordStoreManager(memory);
      GameDriver.set("PokerGame", "storageFull", false);
    }
  }

  // Help > How to play with settings never saved: Quick help once, then each text at its street, and back to Help
  @Test
  public void tutorialTextsComeAtTheirStreetsAfterQuickHelp() throws Throwable
  {
    GameDriver.mainMenu();
    GameDriver.set("PokerGame", "settingsLoaded", false);
    assertTrue(GameDriver.open(3, 2));
    assertTrue(GameDriver.open(2, 11));
    String seen = "";
    String last = "";
    long pressed = 0;
    // Runs until the tutorial returns to Help, menu 2, failing once 60 s have passed.
    for (long end = System.currentTimeMillis() + 60000; !get("menuId").equals(2); Thread.sleep(50)) {
      assertTrue(System.currentTimeMillis() < end);
      boolean menu = (Boolean) GameDriver.value(game(), "menuActive");
      int phase = (Integer) GameDriver.get("PokerTable", "phase");
      // A screen is named by menu and cursor, or by table phase, so each change is noticed once.
      String screen = menu ? get("menuId") + "/" + get("menuCursor") : "p" + phase;
      if (!screen.equals(last)) {
        last = screen;
        // Resetting the press time lets FIRE come at once on a new screen instead of 600 ms later.
        pressed = 0;
        if (menu) {
          // Menu 30 is logged as Q; any other menu logs its cursor and the table's board card
          // count.
          seen += get("menuId").equals(30) ? " Q" : " " + get("menuCursor") + ":" + GameDriver.get("PokerTable", "boardCount");
        }
      }
      // FIRE comes at most every 600 ms, and only on a menu or in phases 7 and 10.
      if ((menu || phase == 7 || phase == 10) && System.currentTimeMillis() > pressed + 600) {
        GameDriver.press(fire());
        pressed = System.currentTimeMillis();
      }
    }
    // Text 0 with no board, then Quick help, then texts 1 to 5 at 0, 3, 4, 5 and 5 board cards.
    assertEquals(" 0:0 Q 1:0 2:3 3:4 4:5 5:5", seen);
  }
}
