import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs the real MIDlet in MicroEmulator without a window (once per JVM: each test class has its own) and
// drives it by reflection:
// the game's classes live in MicroEmulator's MIDlet class loader, not in the test's. Methods are called
// through method handles: Method.invoke, called often, makes accessor classes that loader cannot define.
public class GameDriver
{
  static ClassLoader loader;

  public static synchronized void start() throws Exception
  {
    // MicroEmulator starts once per JVM; later calls, from any thread, return at once.
    if (loader == null) {
      // target/MANIFEST.MF holds the JAD attributes; the JAD itself is only written when packaging
      Headless.main(new String[] {"--propertiesjad", "target/MANIFEST.MF", "PokerMillion2"});
      // Every later lookup of a game class goes through this loader, the running MIDlet's.
      loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
      // loading ends in the language menu
      waitFor("PokerGame", "menuId", 20, 30000);
    }
  }

  static Field field(String cls, String name) throws Exception
  {
    // Class.forName with initialize true runs the class's static setup before the field is read.
    Field f = Class.forName(cls, true, loader).getDeclaredField(name);
    f.setAccessible(true);
    return f;
  }

  public static Object get(String cls, String name) throws Exception
  {
    return field(cls, name).get(null);
  }

  // o's field, a private one too
  public static Object value(Object o, String name) throws Exception
  {
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  public static void set(String cls, String name, Object value) throws Exception
  {
    field(cls, name).set(null, value);
  }

  // true once the static field equals value, false after ms
  public static boolean waitFor(String cls, String name, Object value, long ms) throws Exception
  {
    // Polls every 20 ms. The boxed type must match the field: an Integer never equals a Short or a
    // Byte.
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
      if (value.equals(get(cls, name))) {
        return true;
      }
    }
    return false;
  }

  // o's method (a class: its static one)
  public static Object invoke(Object o, String name, Object... args) throws Throwable
  {
    Class c = o instanceof Class ? (Class) o : o.getClass();
    // Takes the first declared method with that name and argument count, so same-count overloads
    // are ambiguous and inherited methods are not found.
    for (Method m : c.getDeclaredMethods()) {
      if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
        m.setAccessible(true);
        MethodHandle h = MethodHandles.lookup().unreflect(m);
        // Static methods are called unbound, instance ones bound to o.
        return (Modifier.isStatic(m.getModifiers()) ? h : h.bindTo(o)).invokeWithArguments(args);
      }
    }
    throw new NoSuchMethodException(name);
  }

  // a Card or a Hand from its two-argument constructor
  public static Object make(String cls, Object... args) throws Throwable
  {
    // Only public constructors count; the first one with two parameters is used.
    for (Constructor k : Class.forName(cls, true, loader).getConstructors()) {
      if (k.getParameterTypes().length == 2) {
        return MethodHandles.lookup().unreflectConstructor(k).invokeWithArguments(args);
      }
    }
    return null;
  }

  // Card[] of (suit, value) pairs
  public static Object cards(int... sv) throws Throwable
  {
    // cards(0, 12, 1, 11) gives two cards: suit 0 value 12, then suit 1 value 11.
    Object a = Array.newInstance(Class.forName("Card", true, loader), sv.length / 2);
    for (int i = 0; i < sv.length; i += 2) {
      Array.set(a, i / 2, make("Card", sv[i], sv[i + 1]));
    }
    return a;
  }

  public static int keyCode(int gameAction) throws Exception
  {
    return ((Canvas) get("PokerGame", "instance")).getKeyCode(gameAction);
  }

  public static void press(int code) throws Throwable
  {
    Object game = get("PokerGame", "instance");
    MethodType t = MethodType.methodType(void.class, int.class);
    // publicLookup is enough here: keyPressed and keyReleased are public on Canvas.
    MethodHandles.publicLookup().findVirtual(game.getClass(), "keyPressed", t).invoke(game, code);
    // held as a player holds it: keyReleased clears Up and Down before the 60 ms loop reads a quick tap
    Thread.sleep(150);
    MethodHandles.publicLookup().findVirtual(game.getClass(), "keyReleased", t).invoke(game, code);
  }

  // presses the key every 500 ms (a screen still opening ignores keys) until done, false after 10 s
  public static boolean pressUntil(int code, Callable<Boolean> done) throws Throwable
  {
    // 20 presses of 500 ms each make the 10 s limit.
    for (int i = 0; i < 20; i++) {
      press(code);
      for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; Thread.sleep(20)) {
        if (done.call()) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean pressUntil(int code, String cls, String name, Object value) throws Throwable
  {
    return pressUntil(code, () -> value.equals(get(cls, name)));
  }

  // the current menu screen
  public static Object menu() throws Exception
  {
    return Array.get(get("PokerGame", "menuItems"), (Integer) get("PokerGame", "menuId"));
  }

  // Down until the current menu's option row is selected
  public static void choose(int row) throws Throwable
  {
    Field f = menu().getClass().getField("selected");
    // At most 40 presses; if the row is never reached, choose returns anyway, and the later wait
    // fails.
    for (int i = 0; i < 40 && f.getInt(menu()) != row; i++) {
      press(keyCode(Canvas.DOWN));
      Thread.sleep(150);
    }
  }

  // the main menu: on the first start through the language and sound menus, else from the test's last screen
  public static void mainMenu() throws Throwable
  {
    start();
    int fire = keyCode(Canvas.FIRE);
    // Menu 20 is the language menu and 28 the sound menu, both asked only on the first start.
    if (get("PokerGame", "menuId").equals(20)) {
      pressUntil(fire, "PokerGame", "menuId", 28);
    }
    if (get("PokerGame", "menuId").equals(28)) {
      pressUntil(fire, "PokerGame", "menuId", 0);
    } else {
      // Otherwise the test jumps straight to the main menu, whatever screen the last test left.
      invoke(get("PokerGame", "instance"), "gotoMenu", 0);
    }
  }

  // from the current menu: the row chosen and opened with FIRE, true once the menu is menuId
  public static boolean open(int row, int menuId) throws Throwable
  {
    choose(row);
    return pressUntil(keyCode(Canvas.FIRE), "PokerGame", "menuId", menuId);
  }

  // the left soft key, true once the menu is menuId
  public static boolean back(int menuId) throws Throwable
  {
    return pressUntil(-6, "PokerGame", "menuId", menuId);
  }
}
