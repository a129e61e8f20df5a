import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest
{
  @Test
  public void firstStartLoadsToLanguageThenSoundQuestion() throws Throwable
  {
    GameDriver.start();
    // empty RMS: after loading, the language menu (20), then the sound question (28)
    assertTrue(GameDriver.waitFor("PokerGame", "menuId", 20, 30000));
    assertTrue(GameDriver.pressUntil(GameDriver.keyCode(Canvas.FIRE), "PokerGame", "menuId", 28));
  }
}
