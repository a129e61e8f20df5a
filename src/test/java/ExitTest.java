/*
 * Checks that the About screen shows the manifest's MIDlet-Version, that No on the exit prompt
 * returns to the main menu, and that Yes saves the settings and stops the game's thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

// A class of its own: its MIDlet ends, in a JVM of its own
public class ExitTest
{
  static Object get(String name) throws Exception
  {
    return GameDriver.get("PokerGame", name);
  }

  @Test
  public void aboutShowsTheVersionAndExitSavesAndEnds() throws Throwable
  {
    GameDriver.mainMenu();
    assertTrue(GameDriver.open(4, 4));
    String version = null;
    for (String l : Files.readAllLines(new File("target/MANIFEST.MF").toPath())) {
      if (l.startsWith("MIDlet-Version: ")) {
        version = l.substring(16);
      }
    }
    assertTrue(GameDriver.value(get("dialog"), "lines").toString().contains(" " + version));
    assertTrue(GameDriver.back(0));
    // Exit: No goes back, Yes saves and ends
    assertTrue(GameDriver.open(5, 29));
    assertTrue(GameDriver.back(0));
    assertTrue(GameDriver.open(5, 29));
    // Difficulty moves one step before confirming, so the record saved on exit differs from the
    // value the field is reset to below.
    int level = (Integer) get("difficulty");
    GameDriver.set("PokerGame", "difficulty", (level + 1) % 3);
    Thread loop = (Thread) GameDriver.value(get("instance"), "thread");
    GameDriver.press(GameDriver.keyCode(Canvas.FIRE));
    loop.join(3000);
    assertFalse(loop.isAlive());
    // MicroEmulator forgets a destroyed MIDlet
    assertNull(MIDletBridge.getMIDletContext((MIDlet) get("midlet")));
    // Putting the old level back and reloading reads the record written on exit, which must hold
    // the changed level.
    GameDriver.set("PokerGame", "difficulty", level);
    GameDriver.invoke(get("instance"), "loadSettings");
    assertEquals((level + 1) % 3, get("difficulty"));
  }
}
