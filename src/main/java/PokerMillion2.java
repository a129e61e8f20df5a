import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

public class PokerMillion2 extends MIDlet
{
  PokerGame game;

  public void startApp()
  {
    // startApp runs again after each pause. Only the first call builds the game and starts its
    // thread.
    if (game == null) {
      // paint sets PokerGame.font: MIDP takes null as the default font, MicroEmulator fails on it
      PokerGame.font = Font.getDefaultFont();
      game = new PokerGame(this);
      Display.getDisplay(this).setCurrent(game);
      game.startThread();
    } else {
      game.showNotify();
    }
  }

  // the host pauses the MIDlet without hiding the canvas (MicroEmulator when minimised): the game pauses as when hidden
  public void pauseApp()
  {
    game.hideNotify();
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void exit()
  {
    // The thread stops before the MIDlet reports itself destroyed.
    game.stopThread();
    notifyDestroyed();
  }
}
