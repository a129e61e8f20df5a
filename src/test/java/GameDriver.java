import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in MicroEmulator without a window (once per JVM) and drives it by reflection:
// the game's classes live in MicroEmulator's MIDlet class loader, not in the test's. Methods are called
// through method handles: Method.invoke, called often, makes accessor classes that loader cannot define.
public class GameDriver
{
  static ClassLoader loader;

  public static synchronized void start() throws Exception
  {
    if (loader == null) {
      // target/MANIFEST.MF holds the JAD attributes; the JAD itself is only written when packaging
      Headless.main(new String[] {"--propertiesjad", "target/MANIFEST.MF", "PokerMillion2"});
      loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }
  }

  static Field field(String cls, String name) throws Exception
  {
    Field f = Class.forName(cls, true, loader).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  public static Object get(String cls, String name) throws Exception
  {
    return field(cls, name).get(null);
  }

  public static void set(String cls, String name, Object value) throws Exception
  {
    field(cls, name).set(null, value);
  }

  // true once the static field equals value, false after ms
  public static boolean waitFor(String cls, String name, Object value, long ms) throws Exception
  {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
      if (value.equals(get(cls, name))) {
        return true;
      }
    }
    return false;
  }

  public static int keyCode(int gameAction) throws Exception
  {
    return ((Canvas) get("PokerGame", "instance")).getKeyCode(gameAction);
  }

  public static void press(int code) throws Throwable
  {
    Object game = get("PokerGame", "instance");
    MethodType t = MethodType.methodType(void.class, int.class);
    MethodHandles.publicLookup().findVirtual(game.getClass(), "keyPressed", t).invoke(game, code);
    MethodHandles.publicLookup().findVirtual(game.getClass(), "keyReleased", t).invoke(game, code);
  }

  // presses the key every 500 ms (a screen still opening ignores keys) until the field equals value
  public static boolean pressUntil(int code, String cls, String name, Object value) throws Throwable
  {
    for (int i = 0; i < 20; i++) {
      press(code);
      if (waitFor(cls, name, value, 500)) {
        return true;
      }
    }
    return false;
  }
}
