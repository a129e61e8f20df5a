/*
 * Drives a full-screen card game from one worker thread: run repaints, then routes the frame's key
 * flags to handleMenuAction while a menu is active, or to updateState for the loading, in-game and
 * tutorial states, and ticks the table at a fixed interval. Key callbacks set static flags, and
 * the loop clears them after most frames. setMenu switches screens, remembering the previous one
 * and building its text, and paint draws the current menu or state. Settings, high scores and
 * saved games go through data streams into record stores. Static helpers read packed resources and
 * rewrite uncompressed PNG bytes into mirrored images.
 */
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class PokerGame extends FullCanvas
  implements Runnable
{
  /**
   * Screen ids. Each one indexes menuItems, menuArrows and headerTable, and MENU_COUNT sizes
   * menuItems. A new screen therefore needs an id below MENU_COUNT, entries in those tables and a
   * MenuItem built in initGame.
   */
  public static final int MENU_MAIN = 0;
  public static final int MENU_OPTIONS = 1;
  public static final int MENU_HELP = 2;
  public static final int MENU_GAME_HELP = 3;
  public static final int MENU_ABOUT = 4;
  public static final int MENU_CONTINUE = 5;
  public static final int MENU_NAME = 6;
  public static final int MENU_PAUSE = 7;
  public static final int MENU_HAND_RANKS = 8;
  public static final int MENU_INFO = 9;
  public static final int MENU_RULES = 10;
  public static final int MENU_TUTORIAL = 11;
  public static final int MENU_GAME_WON = 12;
  public static final int MENU_PAYOUTS = 13;
  public static final int MENU_GAME_LOST = 14;
  public static final int MENU_STORAGE_ERROR = 15;
  public static final int MENU_STATISTICS = 16;
  public static final int MENU_HELP_PAGE = 17;
  public static final int MENU_GAME_MODE = 18;
  public static final int MENU_HIGH_SCORES = 19;
  public static final int MENU_LANGUAGE = 20;
  public static final int MENU_CONFIRM = 21;
  public static final int MENU_CHARACTER = 22;
  public static final int MENU_TOURNAMENT_RESULT = 23;
  public static final int MENU_ROUND_RESULT = 24;
  public static final int MENU_HIGH_SCORE_TYPE = 25;
  public static final int MENU_GAME_SETTINGS = 26;
  public static final int MENU_OPPONENTS = 27;
  public static final int MENU_SOUND = 28;
  public static final int MENU_EXIT = 29;
  public static final int MENU_QUICK_HELP = 30;
  public static final int MENU_PLAYER_STATS = 31;
  public static final int MENU_COUNT = 32;

  /**
   * Number of finished loading steps, from 0 to 4. paint in state 7 scales it into the bar width,
   * so a value of 2 fills half the bar.
   */
  private int loadProgress = 0;
  /**
   * Screen size and centre, read on the first frame of state 1 and used afterwards by the layout
   * code in initGame and paint.
   */
  public static int screenHeight;
  public static int screenWidth;
  public static int centerY;
  public static int centerX;
  /**
   * A value of 1 selects the game kept in the GAME_NORMAL store and 0 the one kept in
   * GAME_TOURNAMENT. The game-mode menu maps item 0 to 1 and item 1 to 0, and setState(5) forces
   * 1.
   */
  public static int gameMode;
  /**
   * Target frame length and table tick interval in milliseconds, both set at the start of run to
   * 60 and 125.
   */
  private int frameMillis;
  private int tickMillis;
  /**
   * Set by saveRecord when a store lacks room or throws. From then on, loadRecord and saveRecord
   * return at once without touching storage.
   */
  public static boolean storageFull;
  /**
   * Raised together with storageFull. run checks it after each frame, clears it and shows the
   * storage error menu.
   */
  public static boolean storageError;
  /**
   * Loop condition for run. stopThread clears it, and the loop ends after the current frame.
   */
  public static boolean running;
  /**
   * True when the SETTINGS record was read. False means a first run: initGame then fills defaults,
   * and setMenu saves the first settings record when the main menu opens.
   */
  public static boolean settingsLoaded;
  /**
   * Set by initGame when no settings were loaded, so the language menu leads to the sound menu
   * instead of the main menu.
   */
  public static boolean firstRun;
  public static Random random = new Random();
  private Thread thread = null;
  public static PokerMillion2 midlet;
  public static String[] textTable;
  public static String[] headerTable;
  public static int spare;
  /**
   * Non-menu state. 1, 6 and 7 are the successive loading stages, 2 is play at the table and 5 is
   * the tutorial game. setState changes it and also resets stateStep.
   */
  public int state;
  /**
   * Set to 0 on entering a state so its one-off work runs in a single frame, then to 1 while the
   * state waits for the shared timer.
   */
  public int stateStep;
  public int prevState;
  public static String statusText = null;
  public static int headerOffset;
  public static int spareCounter;
  /**
   * Current screen, or -1 before the first menu so setMenu doesn't look up a previous MenuItem.
   */
  public static int menuId;
  /**
   * Reused per screen: the letter being edited on the name screen, and the column of the falling
   * cell on MENU_GAME_WON.
   */
  public static int nameCursor;
  /**
   * Reused per screen: the visible row on hand ranks, payouts and high scores, the tutorial step,
   * and the falling cell's pixel y on MENU_GAME_WON. setMenu zeroes it on every change except to
   * MENU_TUTORIAL, which reads it to pick its page.
   */
  public static int menuCursor;
  public static int menuCounter;
  /**
   * Menu shown before the current one, saved by setMenu. Many screens return to it when the left
   * soft key is pressed.
   */
  public static int prevMenuId;
  /**
   * Holds MENU_MAIN or MENU_PAUSE, whichever setMenu last entered. It decides whether the opponent
   * browser lists every character or only the players seated at the table.
   */
  public static int homeMenu;
  /**
   * Top-left of the falling-cell grid, fixed in initGame. gridTop is also where each new falling
   * cell starts.
   */
  public static int gridLeft;
  public static int gridTop;
  /**
   * Size of the text dialogs and of the falling-cell grid: the screen width minus 44, and the menu
   * content height minus 72.
   */
  public static int dialogWidth;
  public static int dialogHeight;
  /**
   * Value of menuCursor kept in the settings record and restored when the name screen opens.
   */
  public static int savedCursor;
  /**
   * Decides, each frame, which path runs. When set, run calls handleMenuAction and paint draws
   * menuItems[menuId]; otherwise updateState and the state drawing run. setMenu sets it and
   * setState clears it.
   */
  public boolean menuActive;
  /**
   * Stored in settings. When set, confirming a name in game mode 1 goes through MENU_GAME_SETTINGS
   * instead of starting the game at once.
   */
  public boolean showCongrats;
  public static MenuItem[] menuItems;
  public static MenuItem prevMenuItem = null;
  public static TextDialog dialog;
  public static TextDialog gameRef;
  /**
   * Ten sample hands for the hand-ranks screen, indexed by menuCursor from 0 to 9.
   */
  private Hand[] handTemplates;
  private String menuText;
  /**
   * Grid for the win animation, indexed [column][row] with row 0 at the bottom. -1 marks an empty
   * cell; any other value is an index into cellImages[0].
   */
  private byte[][] gridCells;
  /**
   * Left edge that centres the grid's whole columns, and the y of the grid's bottom edge.
   */
  private int gridOriginX;
  private int gridBottom;
  /**
   * Vertical speed of the falling cell in pixels per frame. It grows by one each frame and flips
   * to a third of itself on landing.
   */
  private int slideStep;
  private int dropValue;
  /**
   * True while no cell is falling, so the win animation waits on the timer before dropping the
   * next one.
   */
  private boolean columnFilled;
  /**
   * Three name tables by type, indexed [type][rank]. Type 0 pairs with highScoreHands and
   * highScoreLabels, type 1 with highScoreValues, and type 2 with highScorePrizes and
   * highScoreTrophies. addHighScore keeps all five ranks of a type in step.
   */
  public String[][] highScoreNames;
  public Hand[] highScoreHands;
  public String[] highScoreLabels;
  public short[] highScoreValues;
  public int[] highScorePrizes;
  public byte[][] highScoreTrophies;
  /**
   * Five indices into letterTable, one per letter of the edited name.
   */
  private byte[] nameIndices;
  /**
   * Holds 29 entries: A to Z, then space, full stop and dash.
   */
  private String[] letterTable;
  public static String playerName;
  public static int hairStyle;
  public static int faceStyle;
  public static int accessory;
  public static int skinTone;
  public static boolean female;
  public static Player2 shownOpponent;
  public static boolean portraitVisible;
  public PokerTable table = null;
  public static boolean payEnabled = true;
  /**
   * Tournament flags. newRound is set on a won round and when the name screen opens in mode 0.
   * tableDirty is set after a round not finished first. savingState is true only for the span of
   * the saveGameState call made from the tournament result screen.
   */
  public static boolean newRound;
  public static boolean tableDirty;
  public static boolean savingState;
  /**
   * Tournament round, 0-based. The round result title shows roundNumber + 1 below 4 and uses
   * separate labels for 4 and 5. The payouts screen opens at row roundNumber + 1 from the in-game
   * help.
   */
  public static int roundNumber;
  public static int spareStatic;
  public static Image[] backgroundImages;
  public static Image scrollUpImage;
  public static Image scrollDownImage;
  public static Image[] iconImages;
  public static Image splashImage;
  public static Image introImage;
  public static Image loadBackImage;
  public static Image extraImage;
  public static Image[] extraImages;
  public static Image[][] suitImages;
  public static Image panelImage;
  public static Image blankImage;
  public static Image spareImageA;
  public static Image[] spareImages;
  public static Image frameImage;
  public static Image frameMirrorImage;
  public static Image frameFillImage;
  public static Image emblemImage;
  public static Image dialogBackground;
  public static Image panelShade;
  public static Image panelLight;
  public static Image[] cupImages;
  public static Image[] medalImages;
  public static Image blankSlotImage;
  public static int cupHeight;
  public static int medalHeight;
  public static int symbolHeight;
  public static int symbolWidth;
  public static Image statusIcon;
  public static Image markerImage;
  public static Image[] chipStackImages;
  public static Image bannerImage;
  public static Image ribbonImage;
  public static Image leftArrowImage;
  public static Image rightArrowImage;
  public static Image[] cardFaces;
  public static Image[] suitIcons;
  public static Image cardBackImage;
  public static Image spareImageB;
  public static Image spareImageC;
  public static Image spareImageD;
  public static Image spareImageE;
  public static Image deckImage;
  public Image[][] cellImages;
  /**
   * Persisted settings. normalSaved and tournamentOn record a successful game save for modes 1 and
   * 0, and difficulty cycles through 0, 1 and 2 from the options menu.
   */
  public static boolean soundOn;
  public static boolean normalSaved;
  public static boolean tournamentOn;
  public static int difficulty;
  public static int storedByte;
  public static FontRenderer smallFont;
  public static FontRenderer largeFont;
  public static int fontHeight;
  public static int scoreTableType;
  /**
   * Key flags, set by keyPressed and handleCommand, read by the frame's handler and cleared by
   * resetInputFlags. keyReleased clears only up and down.
   */
  public static boolean upPressed;
  public static boolean downPressed;
  public static boolean leftPressed;
  public static boolean rightPressed;
  public static boolean actionPressed;
  public static boolean selectPressed;
  public static boolean backPressed;
  public static boolean starPressed;
  public static boolean hashPressed;
  /**
   * Last digit pressed, from 0 to 9, or -1 after resetInputFlags.
   */
  public static int digitKey;
  /**
   * Key codes of the two soft keys, set in initGame. The left one raises selectPressed and the
   * right one backPressed.
   */
  private int softKeyLeftCode;
  private int softKeyRightCode;
  /**
   * Frames since the last letter step on the name screen, cycling from 0 to 3, so a held up or
   * down key steps a letter every fourth frame.
   */
  public static int keyRepeat = 0;
  // Soft key icons per menu: left and right, -1 for none
  public static final byte[][] menuArrows = { { -1, 0 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { 1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { 1, -1 }, { 1, -1 },
          { 2, 0 }, { -1, 0 }, { 1, -1 }, { -1, 0 }, { -1, 0 }, { 1, -1 }, { 1, -1 }, { 1, 0 }, { 1, -1 }, { -1, 0 }, { 2, 0 }, { 1, 0 },
          { -1, 0 }, { -1, 0 }, { 1, 0 }, { 1, 0 }, { 1, -1 }, { -1, 0 }, { 1, 0 }, { 1, -1 }, { 1, 0 } };
  public long splashEnd;
  public static boolean unusedFlagA = false;
  public static boolean unusedFlagB = false;
  public static Font font;
  public static PokerGame instance;
  /**
   * Whether the options menu found track 7 playing before it toggled sound.
   */
  private static boolean musicWasPlaying = false;
  /**
   * Set once the character screen has been opened with the default appearance, so later visits
   * from the name screen keep the current look.
   */
  private static boolean characterMade = false;
  private Command okCommand;
  private Command backCommand;
  /**
   * Whether the up and down scroll arrows are drawn. updateScrollFlags recomputes them on each
   * menu paint.
   */
  private static boolean canScrollUp;
  private static boolean canScrollDown;
  /**
   * Deadline of the one timer shared by the loading stages, title scrolling, the win animation and
   * the tutorial. Each setTimer call replaces the previous deadline.
   */
  private static long timerEnd;
  /**
   * Raised by showNotify so that the next repaintNow makes the open menu redraw fully.
   */
  boolean pendingRepaint;
  /**
   * Raised by hideNotify when a music track was playing, so showNotify restarts it.
   */
  public static boolean resumeOnShow = false;
  /**
   * PNG chunk types, each written as its four type bytes read as one big-endian int, as findChunk
   * compares them.
   */
  public static final int PNG_IHDR = 1229472850;
  public static final int PNG_IDAT = 1229209940;
  public static final int PNG_PLTE = 1347179589;
  public static final int PNG_TRNS = 1951551059;
  /**
   * CRC table, filled by initCrcTable on the first writeCrc call.
   */
  private static int[] crcTable = new int[256];
  private static boolean crcReady = false;
  /**
   * Adler-32 modulus, the largest prime below 65536.
   */
  private static final int ADLER_MODULUS = 65521;
  /**
   * Cleared by setMenu on each screen change.
   */
  public boolean busyA;
  public boolean busyB;
  /**
   * Graphics anchor values, each the sum of the library's constants. For example, TOP_LEFT is TOP
   * (16) plus LEFT (4), and CENTER is HCENTER (1) plus VCENTER (2).
   */
  public static final int TOP_LEFT = 20;
  public static final int TOP_HCENTER = 17;
  public static final int TOP_RIGHT = 24;
  public static final int CENTER = 3;
  public static final int BOTTOM_LEFT = 36;
  public static final int BOTTOM_HCENTER = 33;
  public static final int BOTTOM_RIGHT = 40;
  public static final int VCENTER_LEFT = 6;
  public static final int VCENTER_RIGHT = 10;
  /**
   * Stream shared by openResource, the read helpers and closeResource. Only one resource can be
   * read at a time, and reads must follow the file's order.
   */
  public static DataInputStream dataStream;

  /**
   * Registers itself in instance, keeps the midlet, switches to full screen and enters state 1.
   * Screen size and resources are loaded later by updateState on the loop thread.
   */
  public PokerGame(PokerMillion2 paramPokerMillion2)
  {
    instance = this;
    setFullScreenMode(true);
    midlet = paramPokerMillion2;
    resetInputFlags();
    setState(1);
    splashImage = null;
  }

  public void drawOverlay(Graphics g)
  {
    if (statusText != null) {
    }
  }

  /**
   * Runs one frame of the non-menu states. Each state test reads state afresh, so a setState made
   * in one block is acted on by the next block in the same call; for example, state 1 expiring
   * starts state 6's loading at once. The in-game and tutorial blocks test the currentState
   * argument instead.
   */
  private void updateState(int currentState)
  {
    statusText = "updateState";
    if (state == 1) {
      if (stateStep == 0) {
        // Screen size is read here, on the loop thread after full-screen mode was set, rather than
        // in the constructor.
        screenHeight = getHeight();
        screenWidth = getWidth();
        centerY = screenHeight >> 1;
        centerX = screenWidth >> 1;
        settingsLoaded = true;
        // A missing or unreadable settings record leaves settingsLoaded false. That steers
        // initGame to defaults and sends the menus through the first-run path.
        if (!loadSettings()) {
          settingsLoaded = false;
        }
        // Minimum time on the intro stage. The timers for states 6 and 7 start in setState, before
        // their loading, so slow loading uses up their wait.
        setTimer(4300);
        loadImages(0);
        stateStep++;
      }
      if (stateStep == 1 && isTimerExpired()) {
        setState(6);
      }
    }
    if (state == 6) {
      if (stateStep == 0) {
        // Paints the background once, then drops the image before loading the larger set. Later
        // frames of state 6 draw nothing because the reference is null.
        repaintNow();
        loadBackImage = null;
        System.gc();
        loadImages(1);
        stateStep++;
      }
      if (stateStep == 1 && isTimerExpired()) {
        setState(7);
      }
    }
    if (state == 7) {
      if (stateStep == 0) {
        repaintNow();
        splashImage = null;
        System.gc();
        loadImages(2);
        // Each step raises loadProgress and repaints at once. The loading blocks the loop, so no
        // other frame would draw the bar.
        loadProgress = 1;
        repaintNow();
        loadImages(3);
        loadProgress = 2;
        repaintNow();
        loadSounds();
        Thread.yield();
        // Music starts here only for a returning player with sound on. On a first run, sound is
        // chosen later on MENU_SOUND.
        if (settingsLoaded && soundOn) {
          playSound(7);
        }
        loadProgress = 3;
        repaintNow();
        // initGame needs smallFont and the cell sizes from image set 1, and the screen size from
        // state 1, so it can't move earlier.
        initGame();
        loadProgress = 4;
        repaintNow();
        splashImage = null;
        System.gc();
        stateStep++;
      }
      if (stateStep == 1 && isTimerExpired()) {
        System.gc();
        // A menuId of -1 marks that no menu was open, so setMenu records no previous MenuItem.
        menuId = -1;
        gotoMenu(MENU_LANGUAGE);
        return;
      }
    }
    // Phase 2 ends a game. Mode 1 goes to the lost screen, a first place in round 5 switches the
    // table to phase 15, and any other finish shows the round result.
    if (currentState == 2) {
      if (PokerTable.phase == 2) {
        if (gameMode == 1) {
          gotoMenu(MENU_GAME_LOST);
        } else if (roundNumber == 5 && PokerTable.finishPosition == 1) {
          table.setPhase(15);
        } else {
          gotoMenu(MENU_ROUND_RESULT);
        }
      } else if (selectPressed && state != 5) {
        // The left soft key does one of three things here. It dismisses a phase 10 message and
        // allows 12 more seconds before its timeout. It leaves a finished phase 14 at sub-phase 7
        // for the main menu. Or it fast-forwards play while the player is still in the hand.
        if (PokerTable.phase == 10) {
          PokerTable.phase = 0;
          table.messageTimeout = System.currentTimeMillis() + 12000L;
        } else if (PokerTable.phase == 14) {
          if (PokerTable.subPhase == 7) {
            PokerTable.roundTitle = null;
            PokerTable.roundStakes = null;
            System.gc();
            gotoMenu(MENU_MAIN);
          }
        } else if (!PokerTable.players[0].folded) {
          // skip messages until the next turn
          PokerTable.skipMessages = true;
          // This loop runs table.update until phase 8 or 7 without yielding. setTimer(-1) leaves
          // the shared timer already expired and sleep(-1) returns at once, so timed steps pass
          // immediately. playSound stays silent while skipMessages is set in state 2.
          while (PokerTable.phase != 8 && PokerTable.phase != 7) {
            setTimer(-1);
            sleep(-1);
            table.update();
          }
          PokerTable.skipMessages = false;
        }
        selectPressed = false;
      } else if (!backPressed && !actionPressed) {
        if (!table.busy) {
          table.update();
        }
      } else {
        // Back or action in phase 10 closes the message. lastPhase records it, messageDone tells
        // the table, and one update runs before returning, so the pause menu isn't reached in the
        // same frame.
        if (PokerTable.phase == 10) {
          backPressed = false;
          actionPressed = false;
          PokerTable.lastPhase = 10;
          PokerTable.phase = 0;
          table.messageDone = true;
          table.update();
          return;
        }
        // Before showing the pause menu, adds the span since pauseStartTime (set by the pause menu
        // on resuming) to totalPausedTime. Phases 14 and 15 can't be paused.
        if (backPressed && PokerTable.phase != 14 && PokerTable.phase != 15) {
          PokerTable.totalPausedTime += System.currentTimeMillis() - PokerTable.pauseStartTime;
          gotoMenu(MENU_PAUSE);
        } else if (!table.busy) {
          table.update();
        }
      }
    }
    // Tutorial: messages are dismissed as in play, but back never pauses. menuCursor is the
    // tutorial step. Each step waits for a table condition, advances, and opens the next page;
    // MENU_TUTORIAL keeps menuCursor, so the page matches the step.
    if (currentState == 5) {
      if (PokerTable.phase == 10) {
        if (backPressed || actionPressed) {
          backPressed = false;
          actionPressed = false;
          PokerTable.lastPhase = 10;
          PokerTable.phase = 0;
          table.messageDone = true;
          table.update();
          return;
        }
        if (selectPressed) {
          PokerTable.phase = 0;
          table.messageTimeout = System.currentTimeMillis() + 12000L;
          selectPressed = false;
          return;
        }
      }
      // Back is dropped so the tutorial can't reach the pause menu.
      backPressed = false;
      table.update();
      if (menuCursor == 0) {
        if (PokerTable.phase == 0) {
          menuCursor++;
          gotoMenu(MENU_TUTORIAL);
        }
      } else if (menuCursor == 1) {
        // The 800 ms pause after repainting lets the table's new state show before the next page
        // covers it.
        if (PokerTable.bettingRound == 1 && PokerTable.phase == 5) {
          repaintNow();
          sleep(800);
          menuCursor++;
          gotoMenu(MENU_TUTORIAL);
        }
      } else if (menuCursor == 2) {
        if (PokerTable.bettingRound == 2 && PokerTable.phase == 5) {
          repaintNow();
          sleep(800);
          menuCursor++;
          gotoMenu(MENU_TUTORIAL);
        }
      } else if (menuCursor == 3) {
        if (PokerTable.bettingRound == 3 && PokerTable.phase == 5) {
          repaintNow();
          sleep(800);
          menuCursor++;
          gotoMenu(MENU_TUTORIAL);
        }
      } else if (menuCursor == 4) {
        if (PokerTable.phase == 8 || PokerTable.phase == 7) {
          menuCursor++;
          gotoMenu(MENU_TUTORIAL);
        }
      } else if (menuCursor == 5 && (PokerTable.bettingRound == 0 || PokerTable.phase == 2)) {
        // After the last page, the tutorial returns to the help menu, opened with the flag true as
        // the other returns are.
        menuCursor++;
        setMenu(MENU_HELP, true);
      }
    }
  }

  /**
   * Handles one frame of input for the open menu id. Up and down first move the item selection.
   * With neither action nor back, the left soft key (selectPressed) leaves the screen, mostly for
   * prevMenuId or a fixed menu, and other keys drive each screen's own controls. Action, key 5 or
   * the right soft key confirms the selected item.
   */
  private void handleMenuAction(int id)
  {
    if (upPressed) {
      menuItems[id].moveSelection(true);
    } else if (downPressed) {
      menuItems[id].moveSelection(false);
    }
    if (!actionPressed && !backPressed) {
      if (selectPressed) {
        if (menuId == MENU_EXIT) {
          setMenu(MENU_MAIN, true);
        } else if (menuId == MENU_OPTIONS) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_CHARACTER) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_HELP) {
          setMenu(MENU_MAIN, true);
        } else if (menuId == MENU_GAME_HELP) {
          setMenu(MENU_PAUSE, true);
        } else if (menuId == MENU_ABOUT) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_CONTINUE) {
          setMenu(MENU_GAME_MODE, true);
        } else if (menuId == MENU_CONFIRM) {
          gotoMenu(MENU_CONTINUE);
        } else if (menuId == MENU_NAME) {
          if (gameMode == 1) {
            if (normalSaved) {
              setMenu(MENU_CONTINUE, true);
            } else {
              setMenu(MENU_GAME_MODE, true);
            }
          } else if (tournamentOn) {
            setMenu(MENU_CONTINUE, true);
          } else {
            setMenu(MENU_GAME_MODE, true);
          }
        } else if (menuId == MENU_PAUSE) {
          // Resuming from pause: setState(2) clears menuActive, and pauseStartTime marks when play
          // restarted.
          setState(2);
          PokerTable.pauseStartTime = System.currentTimeMillis();
        } else if (menuId == MENU_HAND_RANKS) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_INFO) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_RULES) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_TUTORIAL) {
          setMenu(MENU_HELP, true);
        } else if (menuId == MENU_PAYOUTS) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_STORAGE_ERROR) {
          gotoMenu(MENU_MAIN);
        } else if (menuId == MENU_STATISTICS) {
          // In phase 15 the left key does nothing here, since setMenu hides its icon. Otherwise
          // statistics return only to the two menus that open them during play.
          if (PokerTable.phase != 15) {
            if (prevMenuId == MENU_PAUSE) {
              gotoMenu(MENU_PAUSE);
            } else if (prevMenuId == MENU_PLAYER_STATS) {
              gotoMenu(MENU_PLAYER_STATS);
            }
          }
        } else if (menuId == MENU_HELP_PAGE) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_GAME_MODE) {
          setMenu(MENU_MAIN, false);
        } else if (menuId == MENU_HIGH_SCORE_TYPE) {
          setMenu(homeMenu, true);
        } else if (menuId == MENU_HIGH_SCORES) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_GAME_SETTINGS) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_OPPONENTS) {
          setMenu(prevMenuId, true);
        } else if (menuId == MENU_PLAYER_STATS) {
          gotoMenu(MENU_PAUSE);
        } else if (menuId == MENU_QUICK_HELP && settingsLoaded) {
          // Leaving quick help by the left key needs settingsLoaded. On a first run the screen has
          // to be confirmed instead.
          setMenu(prevMenuId, true);
        }
      } else {
        // Left and right browse the cups won, from 0 up to trophies[3]; a value of -1 there means
        // no cup and disables browsing. Setting redraw to -1 is how every screen makes its
        // MenuItem draw again.
        if (menuId == MENU_TOURNAMENT_RESULT) {
          byte trophy = PokerTable.trophies[3];
          if (trophy != -1) {
            MenuItem item = menuItems[menuId];
            int selected = item.selected;
            if (rightPressed) {
              if (++selected > trophy) {
                selected = trophy;
              }
              item.redraw = -1;
            } else if (leftPressed) {
              if (--selected < 0) {
                selected = 0;
              }
              item.redraw = -1;
            }
            item.selected = selected;
          }
        } else if (menuId == MENU_OPPONENTS) {
          // From the main menu the browser covers every character, from 0 to characterCount - 1.
          // From pause it covers the seated players from 1 to playerCount - 1, skipping seat 0. A
          // new portrait and text are built only when the index changes.
          int selected = menuItems[menuId].selected;
          int next = selected;
          if (leftPressed) {
            next--;
            if (homeMenu == MENU_MAIN) {
              if (next < 0) {
                next = 0;
              }
            } else if (next < 1) {
              next = 1;
            }
          } else if (rightPressed) {
            next++;
            if (homeMenu == MENU_MAIN) {
              if (next == PokerTable.characterCount) {
                next = PokerTable.characterCount - 1;
              }
            } else if (next == PokerTable.playerCount) {
              next = PokerTable.playerCount - 1;
            }
          }
          if (selected != next) {
            showOpponent(next);
            menuItems[menuId].selected = next;
            menuItems[menuId].redraw = -1;
          }
        } else if (menuId == MENU_CHARACTER) {
          // Four rows, wrapping with up and down: sex, face, hair and accessory. Female faces and
          // hair styles are 0 to 11 and male ones 12 to 17. Accessories are 0 to 2 and 3 to 5,
          // with -1 for none placed in the cycle, so a male going right steps through 3, 4, 5, -1,
          // 3.
          int row = menuItems[menuId].selected;
          if (upPressed) {
            if (--row < 0) {
              row = 3;
            }
            menuItems[menuId].selected = row;
          } else if (downPressed) {
            if (++row == 4) {
              row = 0;
            }
            menuItems[menuId].selected = row;
          } else if (row == 0) {
            // Toggling sex resets the look to that set's first face and hair and a fixed
            // accessory. It then takes the skin tone from the first character sharing that face.
            if (leftPressed || rightPressed) {
              female = !female;
              if (female) {
                hairStyle = 0;
                faceStyle = 0;
                accessory = 2;
              } else {
                hairStyle = 12;
                faceStyle = 12;
                accessory = 5;
              }
              for (int i = 0; i != PokerTable.characterCount; i++) {
                if (PokerTable.faces[i] == faceStyle) {
                  skinTone = PokerTable.skinTones[i];
                  break;
                }
              }
            }
          } else if (row == 1) {
            int first;
            int end;
            if (female) {
              first = 0;
              end = 12;
            } else {
              first = 12;
              end = 18;
            }
            int previous = faceStyle;
            if (rightPressed) {
              faceStyle++;
              if (faceStyle == end) {
                faceStyle = first;
              }
            } else if (leftPressed) {
              faceStyle--;
              if (faceStyle < first) {
                faceStyle = end - 1;
              }
            }
            // Only a face change looks up a new skin tone; hair and accessory changes keep the
            // current one.
            if (previous != faceStyle) {
              for (int i = 0; i != PokerTable.characterCount; i++) {
                if (PokerTable.faces[i] == faceStyle) {
                  skinTone = PokerTable.skinTones[i];
                  break;
                }
              }
            }
          } else if (row == 2) {
            int first;
            int end;
            if (female) {
              first = 0;
              end = 12;
            } else {
              first = 12;
              end = 18;
            }
            if (rightPressed) {
              hairStyle++;
              if (hairStyle == end) {
                hairStyle = first;
              }
            } else if (leftPressed) {
              hairStyle--;
              if (hairStyle < first) {
                hairStyle = end - 1;
              }
            }
          } else if (row == 3) {
            int first;
            int end;
            if (female) {
              first = 0;
              end = 3;
            } else {
              first = 3;
              end = 6;
            }
            if (rightPressed) {
              if (accessory == -1) {
                accessory = first;
              } else {
                accessory++;
                if (accessory == end) {
                  accessory = -1;
                }
              }
            } else if (leftPressed) {
              if (accessory == -1) {
                accessory = end - 1;
              } else {
                accessory--;
                if (accessory < first) {
                  accessory = -1;
                }
              }
            }
          }
          // Any arrow key writes the current look into the customIndex slot of the table's
          // appearance arrays and asks for a redraw.
          if (upPressed || downPressed || rightPressed || leftPressed) {
            PokerTable.hairStyles[PokerTable.customIndex] = (byte) hairStyle;
            PokerTable.faces[PokerTable.customIndex] = (byte) faceStyle;
            PokerTable.skinTones[PokerTable.customIndex] = (byte) skinTone;
            PokerTable.accessories[PokerTable.customIndex] = (byte) accessory;
            menuItems[menuId].redraw = -1;
          }
        } else if (menuId == MENU_PAYOUTS) {
          // Payout rows run from 0 to 6. Row 0 shows the base payouts, and rows 1 to 6 show the
          // table with that number.
          if (upPressed) {
            menuCursor--;
            if (menuCursor < 0) {
              menuCursor = 0;
            }
            menuItems[menuId].redraw = -1;
          } else if (downPressed) {
            menuCursor++;
            if (menuCursor > 6) {
              menuCursor = 6;
            }
            menuItems[menuId].redraw = -1;
          }
        } else if (menuId == MENU_NAME) {
          // Letters step only when keyRepeat is 0. keyPressed zeroes it, so a new press acts at
          // once. run keeps up and down set while they are held on this screen, so a held key
          // steps again every fourth frame, about 240 ms at 60 ms frames.
          if (keyRepeat == 0) {
            if (downPressed) {
              nameIndices[nameCursor]++;
              if (nameIndices[nameCursor] >= letterTable.length) {
                nameIndices[nameCursor] = 0;
              }
              menuItems[menuId].redraw = -1;
            } else if (upPressed) {
              nameIndices[nameCursor]--;
              if (nameIndices[nameCursor] < 0) {
                nameIndices[nameCursor] = (byte) (letterTable.length - 1);
              }
              menuItems[menuId].redraw = -1;
            }
          }
          keyRepeat++;
          if (keyRepeat > 3) {
            keyRepeat = 0;
          }
          // Left and right move between the five letters, clamped at both ends.
          if (rightPressed) {
            int last = nameIndices.length - 1;
            nameCursor++;
            if (nameCursor > last) {
              nameCursor = last;
            }
            menuItems[menuId].redraw = -1;
          } else if (leftPressed) {
            nameCursor--;
            if (nameCursor < 0) {
              nameCursor = 0;
            }
            menuItems[menuId].redraw = -1;
          }
        } else if (menuId == MENU_HAND_RANKS) {
          // Hand ranks run from 0 to 9, clamped without wrapping.
          if (upPressed) {
            menuCursor--;
            if (menuCursor < 0) {
              menuCursor = 0;
            }
            menuItems[menuId].redraw = -1;
          }
          if (downPressed) {
            menuCursor++;
            if (menuCursor > 9) {
              menuCursor = 9;
            }
            menuItems[menuId].redraw = -1;
          }
        } else if (menuId == MENU_HIGH_SCORES) {
          // Type 1 shows all five entries at once, so only types 0 and 2 page through ranks 0 to
          // 4.
          if (scoreTableType != 1) {
            if (upPressed) {
              menuCursor--;
              if (menuCursor < 0) {
                menuCursor = 0;
              }
              menuItems[menuId].redraw = -1;
            }
            if (downPressed) {
              menuCursor++;
              if (menuCursor == 5) {
                menuCursor = 4;
              }
              menuItems[menuId].redraw = -1;
            }
          }
        } else if (menuId == MENU_GAME_WON) {
          // cards fall into random grid columns and bounce before settling
          if (!columnFilled) {
            // Gravity: the cell moves by slideStep, which then grows by one. Starting from two
            // cell heights, it speeds up by one pixel every frame.
            menuCursor += slideStep;
            slideStep++;
            int bottom = 0;
            int row = 0;
            // The landing height is the bottom edge of the lowest empty row in the chosen column:
            // for row i it is gridBottom - i * cellHeight, the edge the bottom-anchored images
            // use.
            for (int i = 0; i != gridCells[nameCursor].length; i++) {
              if (gridCells[nameCursor][i] == -1) {
                bottom = gridBottom - i * Layout.cellHeight;
                row = i;
                break;
              }
            }
            // On passing the landing height, the cell is clamped and bounces back at a third of
            // its speed, rounded toward zero. It settles when that bounce speed is 1 or -1. A
            // landing speed of 4 or 5 settles at once, while a speed of 10 first bounces up at -3.
            if (menuCursor > bottom) {
              menuCursor = bottom;
              slideStep = -(slideStep / 3);
              if (Math.abs(slideStep) == 1) {
                gridCells[nameCursor][row] = (byte) dropValue;
                columnFilled = true;
                // Filling a column's top cell clears the whole grid and waits three seconds, so no
                // column stays full and the search above always finds an empty row. Other landings
                // wait 125 ms.
                if (row + 1 == gridCells[nameCursor].length) {
                  for (int i = 0; i != gridCells.length; i++) {
                    for (int j = 0; j != gridCells[i].length; j++) {
                      gridCells[i][j] = -1;
                    }
                  }
                  setTimer(3000);
                } else {
                  setTimer(125);
                }
              }
            }
            menuItems[menuId].redraw = -1;
          } else if (isTimerExpired()) {
            // When the wait ends, the next cell starts with its top edge at gridTop, in a random
            // column and with a random image.
            slideStep = Layout.cellHeight * 2;
            columnFilled = false;
            nameCursor = randomNonNegative(gridCells.length);
            menuCursor = gridTop + Layout.cellHeight;
            dropValue = randomNonNegative(cellImages[0].length);
          }
        }
        // Up at the top of the text brings the portrait back. Down hides it and consumes the key,
        // so the text doesn't also scroll in the same frame.
        if (id == MENU_OPPONENTS) {
          if (upPressed) {
            if (!portraitVisible && dialog.scrollPosition == 0) {
              portraitVisible = true;
              menuItems[menuId].redraw = -1;
            }
          } else if (downPressed && portraitVisible) {
            portraitVisible = false;
            downPressed = false;
            menuItems[menuId].redraw = -1;
          }
        }
        // Any screen with a dialog scrolls it with up and down, passing 2 for down and 1 for up.
        if (dialog != null) {
          if (downPressed) {
            dialog.scroll(2);
            menuItems[menuId].redraw = -1;
          }
          if (upPressed) {
            dialog.scroll(1);
            menuItems[menuId].redraw = -1;
          }
        }
      }
    } else {
      // Confirm path: selected is the MenuItem's highlighted index.
      int selected = menuItems[id].selected;
      if (menuId == MENU_QUICK_HELP) {
        // On a first run, quick help appears during play. Confirming it marks settings as loaded,
        // re-enters the current state (setState(5) starts a fresh game) and puts the table in
        // phase 1.
        if (!settingsLoaded) {
          settingsLoaded = true;
          if (state == 5) {
            setState(5);
          } else {
            setState(2);
          }
          PokerTable.phase = 1;
        }
      } else if (menuId == MENU_PLAYER_STATS) {
        if (selected == 0) {
          gotoMenu(MENU_STATISTICS);
        } else if (selected == 1) {
          gotoMenu(MENU_OPPONENTS);
        }
      } else if (menuId == MENU_EXIT) {
        quitGame();
      } else if (menuId == MENU_SOUND) {
        // Item 0 turns sound on and plays track 7 straight away.
        soundOn = selected == 0;
        if (soundOn) {
          playSound(7);
        }
        gotoMenu(MENU_MAIN);
      } else if (menuId == MENU_CHARACTER) {
        // Starting a tournament clears the score and all four trophy slots before the table enters
        // phase 14.
        PokerTable.tournamentScore = 0;
        PokerTable.trophies = new byte[] { -1, -1, -1, -1 };
        table.setPhase(14);
        setState(2);
      } else if (menuId == MENU_ROUND_RESULT) {
        // Only the tournament mode tracks rounds. A first place advances roundNumber and flags a
        // new round; any other finish sets tableDirty, which the tournament result screen acts on.
        if (gameMode == 0) {
          if (PokerTable.finishPosition == 1) {
            roundNumber++;
            newRound = true;
            tableDirty = false;
          } else {
            tableDirty = true;
          }
        }
        gotoMenu(MENU_STATISTICS);
      } else if (menuId == MENU_HIGH_SCORE_TYPE) {
        scoreTableType = selected;
        gotoMenu(MENU_HIGH_SCORES);
      } else if (menuId == MENU_MAIN) {
        if (selected == 0) {
          gotoMenu(MENU_GAME_MODE);
        } else if (selected == 1) {
          gotoMenu(MENU_OPTIONS);
        } else if (selected == 2) {
          gotoMenu(MENU_HIGH_SCORE_TYPE);
        } else if (selected == 3) {
          gotoMenu(MENU_HELP);
        } else if (selected == 4) {
          gotoMenu(MENU_ABOUT);
        } else if (selected == 5) {
          gotoMenu(MENU_EXIT);
        }
      } else if (menuId == MENU_GAME_WON) {
        gotoMenu(MENU_STATISTICS);
      } else if (menuId == MENU_GAME_MODE) {
        if (selected == 0) {
          gameMode = 1;
        } else if (selected == 1) {
          gameMode = 0;
        }
        setMenu(MENU_CONTINUE, false);
        statusText = null;
      } else if (menuId == MENU_LANGUAGE) {
        // Each language folder holds its own header and body string tables, which replace the
        // language list loaded in initGame.
        String s;
        if (selected == 0) {
          s = "/english";
        } else if (selected == 1) {
          s = "/french";
        } else if (selected == 2) {
          s = "/italian";
        } else if (selected == 3) {
          s = "/german";
        } else {
          s = "/spanish";
        }
        headerTable = readStringTable(s + "/text_header.dat");
        textTable = readStringTable(s + "/text_white.dat");
        // A first run goes on to the sound question.
        if (!firstRun) {
          gotoMenu(MENU_MAIN);
        } else {
          gotoMenu(MENU_SOUND);
        }
      } else if (menuId == MENU_STATISTICS) {
        // After a game, statistics lead to the tournament result, or to the main menu in mode 1.
        // When opened from pause or player stats, confirm does nothing.
        if (PokerTable.phase == 15) {
          gotoMenu(MENU_TOURNAMENT_RESULT);
        } else if (prevMenuId != MENU_PAUSE && prevMenuId != MENU_PLAYER_STATS) {
          if (gameMode == 1) {
            gotoMenu(MENU_MAIN);
          } else {
            gotoMenu(MENU_TOURNAMENT_RESULT);
          }
        }
      } else if (menuId == MENU_TOURNAMENT_RESULT) {
        payEnabled = true;
        // A finished tournament records its prize among the type 2 high scores and saves settings.
        // Otherwise, after a lost round, the score is also recorded, the round is ended and the
        // game state is saved, with savingState raised only for that call. Play then continues in
        // phase 14.
        if (PokerTable.tournamentFinished) {
          PokerTable.tournamentFinished = false;
          if (addHighScore(2, null)) {
            saveSettings();
          }
          gotoMenu(MENU_MAIN);
        } else {
          if (tableDirty) {
            if (addHighScore(2, null)) {
              saveSettings();
            }
            table.endRound(false, false);
            tableDirty = true;
            savingState = true;
            saveGameState();
            savingState = false;
          }
          table.setPhase(14);
          setState(2);
        }
      } else if (menuId == MENU_STORAGE_ERROR) {
        gotoMenu(MENU_MAIN);
      } else if (menuId == MENU_GAME_LOST) {
        gotoMenu(MENU_STATISTICS);
      } else if (menuId == MENU_CONTINUE) {
        // Item 0 continues the saved game of the current mode: loadGame restores the table, then
        // the players are reset and the game restarted from that data. Item 1 asks for
        // confirmation before starting a new game.
        if (selected == 0) {
          if (gameMode == 0) {
            newRound = false;
            loadGame();
            table.resetPlayers(true);
            table.startGame(true, false);
            if (savingState) {
              table.setPhase(14);
            }
            setState(2);
          } else {
            statusText = "NEW GAME";
            repaint();
            loadGame();
            table.resetPlayers(true);
            table.startGame(true, false);
            statusText = "STATE_INGAME";
            repaint();
            setState(2);
          }
        } else if (selected == 1) {
          gotoMenu(MENU_CONFIRM);
        }
      } else if (menuId == MENU_CONFIRM) {
        // Only the right soft key (backPressed) goes on to name entry; fire or key 5 only clears
        // gameLoaded.
        table.gameLoaded = false;
        if (backPressed) {
          gotoMenu(MENU_NAME);
        }
      } else if (menuId == MENU_GAME_SETTINGS) {
        menuItems[MENU_GAME_SETTINGS].redraw = -1;
        // Items 0 to 2 toggle table options, item 3 (whose text id is -1) does nothing, and item 4
        // starts the game.
        if (selected == 0) {
          PokerTable.fastDeal = !PokerTable.fastDeal;
        } else if (selected == 1) {
          PokerTable.showHints = !PokerTable.showHints;
        } else if (selected == 2) {
          PokerTable.autoCheck = !PokerTable.autoCheck;
        } else if (selected == 4) {
          table.resetPlayers(false);
          table.startGame(true, false);
          setState(2);
          repaintNow();
        }
      } else if (menuId == MENU_NAME) {
        // The name is the letters joined and trimmed, so trailing spaces, such as those left in
        // unused positions, are dropped.
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i != nameIndices.length; i++) {
          localStringBuffer.append(letterTable[nameIndices[i]]);
        }
        playerName = new String(localStringBuffer).trim();
        savedCursor = menuCursor;
        if (gameMode == 1) {
          if (showCongrats) {
            gotoMenu(MENU_GAME_SETTINGS);
          } else {
            table.resetPlayers(false);
            table.startGame(true, false);
            setState(2);
            repaintNow();
          }
        } else {
          // Tournament players go on to the character screen. characterMade makes later visits
          // keep the existing look.
          setMenu(MENU_CHARACTER, characterMade);
        }
      } else if (menuId == MENU_HELP) {
        if (selected == 0) {
          gotoMenu(MENU_OPPONENTS);
        } else if (selected == 1) {
          gotoMenu(MENU_RULES);
        } else if (selected == 2) {
          // Order matters here. setState(5) starts the tutorial game and clears menuActive; the
          // tutorial page then reopens the menu and reads menuCursor 0 for its first page.
          menuCursor = 0;
          setState(5);
          gotoMenu(MENU_TUTORIAL);
          stopSound();
        } else if (selected == 3) {
          gotoMenu(MENU_HAND_RANKS);
        } else if (selected == 4) {
          gotoMenu(MENU_PAYOUTS);
        }
      } else if (menuId == MENU_GAME_HELP) {
        if (selected == 0) {
          gotoMenu(MENU_QUICK_HELP);
        } else if (selected == 1) {
          gotoMenu(MENU_HAND_RANKS);
        } else if (selected == 2) {
          gotoMenu(MENU_RULES);
        } else if (selected == 3) {
          gotoMenu(MENU_PAYOUTS);
        } else if (selected == 4) {
          gotoMenu(MENU_HELP_PAGE);
        }
      } else if (menuId != MENU_HAND_RANKS && menuId != MENU_PAYOUTS && menuId != MENU_HELP_PAGE) {
        if (menuId == MENU_OPTIONS) {
          if (selected == 0) {
            // Before toggling, notes whether track 7 was playing, checked through MidiPlayer or
            // SoundManager depending on SoundManager.useMmapi.
            if (soundOn) {
              if (SoundManager.useMmapi) {
                if (MidiPlayer.current == 7 && MidiPlayer.players[7].getState() == Player.STARTED) {
                  musicWasPlaying = true;
                }
              } else if (SoundManager.currentSound == 7 && SoundManager.sounds[7].getState() == 0) {
                musicWasPlaying = true;
              }
            }
            stopSound();
            soundOn = !soundOn;
            if (soundOn) {
              playSound(7);
            }
            if (soundOn && musicWasPlaying) {
              musicWasPlaying = false;
              playSound(7);
            }
          } else if (selected == 1) {
            // Difficulty cycles 0, 1, 2, then back to 0.
            difficulty++;
            if (difficulty > 2) {
              difficulty = 0;
            }
          }
          // Reopening the same menu refreshes its texts. prevMenuId is restored afterwards,
          // because setMenu would otherwise record the options menu as its own previous one.
          int previousMenu = prevMenuId;
          setMenu(menuId, true);
          prevMenuId = previousMenu;
        } else if (menuId != MENU_RULES) {
          if (menuId == MENU_PAUSE) {
            if (selected == 0) {
              setState(2);
              PokerTable.pauseStartTime = System.currentTimeMillis();
            } else if (selected == 1) {
              gotoMenu(MENU_PLAYER_STATS);
            } else if (selected == 2) {
              gotoMenu(MENU_OPTIONS);
            } else if (selected == 3) {
              gotoMenu(MENU_HIGH_SCORE_TYPE);
            } else if (selected == 4) {
              gotoMenu(MENU_GAME_HELP);
            } else if (selected == 5) {
              gotoMenu(MENU_MAIN);
            }
          } else if (menuId == MENU_INFO) {
            setMenu(prevMenuId, true);
          } else if (menuId == MENU_TUTORIAL) {
            // Confirming a tutorial page returns to the tutorial game, with the shared timer set
            // two seconds ahead.
            setTimer(2000);
            menuActive = false;
          }
        }
      }
    }
  }

  /**
   * Only up and down are cleared on release, since those are the flags run keeps across frames
   * while a key is held; other keys are cleared after one frame.
   */
  public void keyReleased(int paramInt)
  {
    int gameAction = getGameAction(paramInt);
    if (gameAction == 1) {
      upPressed = false;
    } else if (gameAction == 6) {
      downPressed = false;
    }
  }

  /**
   * Maps the two commands onto the same flags the soft keys set.
   */
  public void handleCommand(Command cmd, Displayable disp)
  {
    if (cmd == okCommand) {
      selectPressed = true;
    } else if (cmd == backCommand) {
      backPressed = true;
    }
  }

  /**
   * Turns a key press into flags for the next frame. Soft keys return early. Digit keys set
   * digitKey; 2, 4, 6 and 8 also act as directions and 5 as action, alongside the device's game
   * actions. Every press except the soft keys sets PokerTable.inputReceived and zeroes keyRepeat.
   */
  public void keyPressed(int paramInt)
  {
    // the soft keys
    if (paramInt == softKeyLeftCode) {
      selectPressed = true;
      return;
    }
    if (paramInt == softKeyRightCode) {
      backPressed = true;
      return;
    }
    // Game action codes from the platform: 1 is up, 2 left, 5 right, 6 down and 8 fire.
    int i = getGameAction(paramInt);

    // Key codes 48 to 57 are the digits 0 to 9, 42 is star and 35 is hash.
    if (paramInt == 49)
      digitKey = 1;
    else if (paramInt == 50)
      digitKey = 2;
    else if (paramInt == 51)
      digitKey = 3;
    else if (paramInt == 52)
      digitKey = 4;
    else if (paramInt == 53)
      digitKey = 5;
    else if (paramInt == 54)
      digitKey = 6;
    else if (paramInt == 55)
      digitKey = 7;
    else if (paramInt == 56)
      digitKey = 8;
    else if (paramInt == 57)
      digitKey = 9;
    else if (paramInt == 48)
      digitKey = 0;

    if (paramInt == 42)
      starPressed = true;
    else if (paramInt == 35) {
      hashPressed = true;
    }
    if (paramInt == 50)
      upPressed = true;
    else if (paramInt == 52)
      leftPressed = true;
    else if (paramInt == 54)
      rightPressed = true;
    else if (paramInt == 56)
      downPressed = true;
    else if (digitKey == 5) {
      actionPressed = true;
    }
    if (i == 8)
      actionPressed = true;
    else if (i == 1)
      upPressed = true;
    else if (i == 2)
      leftPressed = true;
    else if (i == 5)
      rightPressed = true;
    else if (i == 6) {
      downPressed = true;
    }
    PokerTable.inputReceived = true;
    keyRepeat = 0;
  }

  /**
   * Reads the sound data for the backend chosen by SoundManager.useMmapi, through the shared
   * resource stream.
   */
  public void loadSounds()
  {
    if (SoundManager.useMmapi) {
      openResource("/sm.dat");
    }
    if (!SoundManager.useMmapi) {
      openResource("/sn.dat");
    }
    if (SoundManager.useMmapi) {
      SoundManager.loadMmapi(dataStream);
    }
    if (!SoundManager.useMmapi) {
      SoundManager.load(dataStream);
    }
    closeResource();
  }

  /**
   * Ignores ids -1 and 99, stays silent while the table skips messages during play, and plays
   * nothing with sound off. Id 6 is passed a second argument of 0, and every other id is passed 1.
   */
  public void playSound(int soundId)
  {
    if (soundId != -1 && soundId != 99) {
      if (state == 2 && PokerTable.skipMessages) {
        return;
      }
      if (soundOn) {
        if (soundId == 6) {
          SoundManager.play(soundId, 0);
        } else {
          SoundManager.play(soundId, 1);
        }
      }
    }
  }

  /**
   * Stops sound only when it is on.
   */
  public void stopSound()
  {
    if (soundOn) {
      SoundManager.stop();
    }
  }

  /**
   * Builds the game objects once loading is done. It needs smallFont, Layout's cell sizes and the
   * screen size, so it runs after image set 1 and state 1. It creates the table from the pd
   * resource, one MenuItem per screen, the win-animation grid, the sample hands and the name
   * letters. On a first run it also fills default settings and high scores.
   */
  public void initGame()
  {
    softKeyLeftCode = -6;
    softKeyRightCode = -7;
    fontHeight = smallFont.height();
    textTable = readStringTable("/languages.dat");
    System.gc();
    table = new PokerTable(this);
    openResource("/pd");
    table.loadData(dataStream);
    closeResource();
    Player2.table = table;
    gameRef = null;
    MenuItem.init(smallFont, 6645093, 11053479, 1);
    menuItems = new MenuItem[MENU_COUNT];
    // Each array holds one id per item. setMenu later writes into the options menu's two -1
    // entries.
    menuItems[MENU_MAIN] = new MenuItem(new byte[] { 0, 42, 22, 1, 2, 3 });
    menuItems[MENU_HELP] = new MenuItem(new byte[] { 29, 14, 10, 12, 16 });
    menuItems[MENU_GAME_HELP] = new MenuItem(new byte[] { 59, 12, 14, 16, 10 });
    menuItems[MENU_ABOUT] = new MenuItem();
    menuItems[MENU_NAME] = new MenuItem();
    menuItems[MENU_PAUSE] = new MenuItem(new byte[] { 13, 60, 42, 22, 1, 15 });
    menuItems[MENU_CONTINUE] = new MenuItem(new byte[] { 4, 5 });
    menuItems[MENU_HAND_RANKS] = new MenuItem();
    menuItems[MENU_RULES] = new MenuItem();
    menuItems[MENU_OPTIONS] = new MenuItem(new byte[] { -1, -1 });
    menuItems[MENU_INFO] = new MenuItem();
    menuItems[MENU_TUTORIAL] = new MenuItem();
    menuItems[MENU_GAME_WON] = new MenuItem();
    menuItems[MENU_PAYOUTS] = new MenuItem();
    menuItems[MENU_GAME_LOST] = new MenuItem();
    menuItems[MENU_STORAGE_ERROR] = new MenuItem();
    menuItems[MENU_STATISTICS] = new MenuItem();
    menuItems[MENU_HELP_PAGE] = new MenuItem();
    menuItems[MENU_GAME_MODE] = new MenuItem(new byte[] { 45, 46 });
    menuItems[MENU_HIGH_SCORES] = new MenuItem();
    menuItems[MENU_LANGUAGE] = new MenuItem(new byte[] { 0, 1, 2, 3, 4 });
    menuItems[MENU_CONFIRM] = new MenuItem();
    menuItems[MENU_CHARACTER] = new MenuItem();
    menuItems[MENU_TOURNAMENT_RESULT] = new MenuItem();
    menuItems[MENU_ROUND_RESULT] = new MenuItem();
    menuItems[MENU_HIGH_SCORE_TYPE] = new MenuItem(new byte[] { 21, 45, 46 });
    menuItems[MENU_GAME_SETTINGS] = new MenuItem(new byte[] { 23, 24, 25, -1, 28 });
    menuItems[MENU_OPPONENTS] = new MenuItem();
    menuItems[MENU_SOUND] = new MenuItem(new byte[] { 6, 7 });
    menuItems[MENU_EXIT] = new MenuItem();
    menuItems[MENU_QUICK_HELP] = new MenuItem();
    menuItems[MENU_PLAYER_STATS] = new MenuItem(new byte[] { 17, 29 });
    System.gc();

    // The grid holds as many whole cells as fit in the dialog area and is centred. For example,
    // with a 176-pixel screen and 20-pixel cells, dialogWidth is 132, six columns fit, and
    // gridOriginX is 88 - 60 = 28.
    gridLeft = 22;
    gridTop = 61;
    dialogWidth = screenWidth - 44;
    dialogHeight = MenuItem.contentBottom - 50 - 22;
    int columns = dialogWidth / Layout.cellWidth;
    int rows = dialogHeight / Layout.cellHeight;
    gridOriginX = centerX - (columns * Layout.cellWidth >> 1);
    gridBottom = gridTop + dialogHeight;
    gridCells = new byte[columns][rows];
    System.gc();

    // On the hand-ranks screen, cursor 0 shows template 0 with label 189 + 9, and cursor 9 shows
    // template 9 with label 189.
    handTemplates = new Hand[10];
    handTemplates[9] = new Hand(new Card[] { new Card(0, 10), new Card(3, 7), new Card(1, 4), new Card(2, 1), new Card(0, 0) }, 5);
    handTemplates[8] = new Hand(new Card[] { new Card(1, 9), new Card(2, 9), new Card(3, 6), new Card(2, 4), new Card(1, 1) }, 5);
    handTemplates[7] = new Hand(new Card[] { new Card(0, 11), new Card(3, 11), new Card(1, 1), new Card(2, 1), new Card(0, 5) }, 5);
    handTemplates[6] = new Hand(new Card[] { new Card(1, 4), new Card(2, 4), new Card(3, 4), new Card(2, 12), new Card(1, 8) }, 5);
    handTemplates[5] = new Hand(new Card[] { new Card(0, 11), new Card(3, 10), new Card(1, 9), new Card(2, 8), new Card(0, 7) }, 5);
    handTemplates[4] = new Hand(new Card[] { new Card(1, 10), new Card(1, 8), new Card(1, 6), new Card(1, 5), new Card(1, 0) }, 5);
    handTemplates[3] = new Hand(new Card[] { new Card(1, 9), new Card(2, 9), new Card(3, 9), new Card(2, 5), new Card(1, 5) }, 5);
    handTemplates[2] = new Hand(new Card[] { new Card(1, 7), new Card(2, 7), new Card(3, 7), new Card(0, 7), new Card(1, 12) }, 5);
    handTemplates[1] = new Hand(new Card[] { new Card(0, 10), new Card(0, 9), new Card(0, 8), new Card(0, 7), new Card(0, 6) }, 5);
    handTemplates[0] = new Hand(new Card[] { new Card(1, 12), new Card(1, 11), new Card(1, 10), new Card(1, 9), new Card(1, 8) }, 5);

    letterTable = new String[29];
    char c = 'A';
    // Fills A to Z, followed by space, full stop and dash. Name entry cycles through all 29
    // entries.
    for (int i = 0; i != 26; i++) {
      letterTable[i] = "" + c;
      c++;
    }
    letterTable[26] = " ";
    letterTable[27] = ".";
    letterTable[28] = "-";

    nameIndices = new byte[5];
    firstRun = false;

    // First run: sets defaults for the persisted values. The high-score labels and the player name
    // are filled by setMenu when the main menu first opens, just before it saves.
    if (!settingsLoaded) {
      System.gc();
      soundOn = true;
      normalSaved = false;
      tournamentOn = false;
      firstRun = true;
      difficulty = 2;
      savedCursor = 2;
      highScoreNames = new String[3][5];
      highScoreValues = new short[5];
      highScoreValues[0] = 5500;
      highScoreValues[1] = 4250;
      highScoreValues[2] = 3700;
      highScoreValues[3] = 2800;
      highScoreValues[4] = 1650;
      highScoreLabels = new String[5];
      PokerTable.bettingRound = 0;
      highScoreHands = new Hand[5];
      highScoreHands[0] = new Hand(new Card[] { new Card(0, 8, true), new Card(3, 8, true), new Card(1, 8, true), new Card(2, 1, true), new Card(0, 1, true) }, 5);
      highScoreHands[1] = new Hand(new Card[] { new Card(0, 9, true), new Card(0, 6, true), new Card(0, 5, true), new Card(0, 2, true), new Card(0, 0, true) }, 5);
      highScoreHands[2] = new Hand(new Card[] { new Card(0, 7, true), new Card(3, 6, true), new Card(1, 5, true), new Card(2, 4, true), new Card(0, 3, true) }, 5);
      highScoreHands[3] = new Hand(new Card[] { new Card(1, 10, true), new Card(2, 10, true), new Card(3, 10, true), new Card(2, 4, true), new Card(1, 0, true) }, 5);
      highScoreHands[4] = new Hand(new Card[] { new Card(0, 6, true), new Card(3, 6, true), new Card(1, 6, true), new Card(2, 11, true), new Card(0, 2, true) }, 5);
      highScoreTrophies = new byte[5][4];
      highScorePrizes = new int[5];
      // Types 0 and 1 get the same five names. The tournament table starts with dashes, zero
      // prizes and no trophies.
      for (int i = 0; i != 3; i++) {
        if (i == 2) {
          highScoreNames[i][0] = new String("---");
          highScoreNames[i][1] = new String("---");
          highScoreNames[i][2] = new String("---");
          highScoreNames[i][3] = new String("---");
          highScoreNames[i][4] = new String("---");
        } else {
          highScoreNames[i][0] = new String("DAN");
          highScoreNames[i][1] = new String("MARK");
          highScoreNames[i][2] = new String("JERRY");
          highScoreNames[i][3] = new String("STEVE");
          highScoreNames[i][4] = new String("JIMMY");
        }
      }
      for (int i = 0; i != 5; i++) {
        highScorePrizes[i] = 0;
        highScoreTrophies[i] = new byte[] { -1, -1, -1, -1 };
      }
      showCongrats = false;
      PokerTable.autoCheck = false;
      PokerTable.fastDeal = false;
      PokerTable.showHints = false;
      storedByte = 0;
    }
  }

  /**
   * Saves settings before exiting, so sound, name and scores persist.
   */
  public void quitGame()
  {
    saveSettings();
    midlet.exit();
  }

  /**
   * Reads an int count followed by that many UTF strings. On a read error it prints the stack
   * trace and returns the array as far as it got, or null if even the count failed.
   */
  public static String[] readStringTable(String paramString)
  {
    System.gc();
    String[] arrayOfString = null;
    openResource(paramString);
    try {
      arrayOfString = new String[dataStream.readInt()];
      for (int i = 0; i != arrayOfString.length; i++) {
        arrayOfString[i] = dataStream.readUTF();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
    closeResource();
    return arrayOfString;
  }

  /**
   * Loads one resource stage. Each stage reads images in exactly the order the resource holds
   * them, so any addition must match the file. Stage 2 opens g2 and leaves it open for stage 3,
   * which keeps reading from it and then closes it, so the two must run back to back. An exception
   * skips the rest of the stage.
   */
  public void loadImages(int paramInt)
  {
    try {
      if (paramInt == 0) {
        openResource("/g0");
        // The intro image is shown for about 100 ms and released before the next images are read.
        introImage = readImage();
        repaintNow();
        Thread.sleep(100L);
        Thread.yield();
        introImage = null;
        System.gc();
        loadBackImage = readImage();
        splashImage = readImage();
        closeResource();
      } else if (paramInt == 1) {
        smallFont = new FontRenderer("/f0", 1);
        System.gc();
        largeFont = new FontRenderer("/f1", 1);
        System.gc();
        openResource("/g1");
        cardFaces = null;
        suitIcons = null;
        cardBackImage = null;
        deckImage = null;
        dialogBackground = readImage();
        backgroundImages = new Image[dataStream.readByte()];
        System.out.println("backgrounds " + backgroundImages.length);
        for (int i = 0; i != backgroundImages.length; i++) {
          backgroundImages[i] = readImage();
        }
        panelShade = null;
        panelLight = null;
        cardFaces = new Image[dataStream.readByte()];
        for (int i = 0; i != cardFaces.length; i++) {
          cardFaces[i] = readImage();
        }
        PokerTable.cardWidth = cardFaces[0].getWidth();
        PokerTable.cardHeight = cardFaces[0].getHeight();
        suitIcons = new Image[dataStream.readByte()];
        for (int i = 0; i != suitIcons.length; i++) {
          suitIcons[i] = readImage();
        }
        panelLight = readImage();
        panelShade = readImage();
        // The frame is read as raw PNG bytes, so the same data can yield both the image and its
        // mirrored copy from rebuildPng.
        byte[] frameData = readByteArray();
        frameImage = Image.createImage(frameData, 0, frameData.length);
        frameMirrorImage = rebuildPng(frameData, 2);
        System.gc();
        frameFillImage = readImage();
        emblemImage = readImage();
        PokerTable.emblemWidth = emblemImage.getWidth();
        PokerTable.emblemX = 182 - (PokerTable.emblemWidth >> 1);
        PokerTable.emblemY = 159;
        cupImages = new Image[4];
        for (int i = 0; i != 4; i++) {
          cupImages[i] = readImage();
        }
        medalImages = new Image[3];
        for (int i = 0; i != 3; i++) {
          medalImages[i] = readImage();
        }
        blankSlotImage = readImage();
        cupHeight = cupImages[0].getHeight();
        medalHeight = medalImages[0].getHeight();
        // A resource with no backgrounds gives a width of 0.
        if (backgroundImages == null) {
          PokerTable.backgroundWidth = 0;
        } else if (backgroundImages.length > 0) {
          PokerTable.backgroundWidth = backgroundImages[0].getWidth();
        } else {
          PokerTable.backgroundWidth = 0;
        }
        PokerTable.frameWidth = frameImage.getWidth();
        PokerTable.frameFillWidth = frameFillImage.getWidth();
        PokerTable.frameBottom = 168 + frameFillImage.getHeight();
        cardBackImage = readImage();
        PokerTable.cardBackWidth = cardBackImage.getWidth();
        spareImageB = readImage();
        deckImage = readImage();
        PokerTable.scrollLimit = 683 - screenWidth;
        PokerTable.backgroundMinX = -(PokerTable.backgroundWidth - screenWidth);
        statusIcon = readImage();
        ribbonImage = readImage();
        bannerImage = readImage();
        leftArrowImage = readImage();
        rightArrowImage = readImage();
        scrollUpImage = readImage();
        scrollDownImage = readImage();
        chipStackImages = new Image[dataStream.readByte()];
        for (int i = 0; i != chipStackImages.length; i++) {
          chipStackImages[i] = readImage();
        }
        cellImages = new Image[2][];
        cellImages[0] = new Image[4];
        cellImages[1] = new Image[4];
        for (int i = 0; i != 4; i++) {
          cellImages[0][i] = readImage();
        }
        for (int i = 0; i != 4; i++) {
          cellImages[1][i] = readImage();
        }
        markerImage = readImage();
        System.gc();
        iconImages = new Image[3];
        for (int i = 0; i != iconImages.length; i++) {
          iconImages[i] = readImage();
        }
        symbolHeight = iconImages[0].getHeight();
        symbolWidth = iconImages[0].getWidth();
        closeResource();
        // Cell size comes from the first cell image; initGame and the win animation rely on it.
        Layout.cellWidth = cellImages[0][0].getWidth();
        Layout.cellHeight = cellImages[0][0].getHeight();
        PokerTable.markerWidth = markerImage.getWidth();
      } else if (paramInt == 2) {
        // Character data is read from pg0 before g2 is opened, since both use the shared stream.
        openResource("/pg0");
        PokerTable.loadCharacters(dataStream);
        closeResource();
        openResource("/g2");
        extraImage = readImage();
        extraImages = new Image[4];
        for (int i = 0; i != 4; i++) {
          extraImages[i] = readImage();
        }
      } else if (paramInt == 3) {
        System.gc();
        suitImages = new Image[2][13];
        for (int i = 0; i != 2; i++) {
          for (int j = 0; j != 13; j++) {
            suitImages[i][j] = readImage();
          }
        }
        closeResource();
      }
    } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Switches to a non-menu state: clears input, records the old state, restarts at step 0 and
   * closes any menu. States 6 and 7 start their timers here, state 5 starts a fresh game in mode
   * 1, and state 2 stops any sound.
   */
  public void setState(int paramInt)
  {
    resetInputFlags();
    prevState = state;
    state = paramInt;
    stateStep = 0;
    menuActive = false;
    if (state != 1) {
      if (state == 6) {
        setTimer(4300);
      } else if (state == 7) {
        setTimer(4000);
      } else if (state == 5) {
        gameMode = 1;
        table.resetPlayers(false);
        table.startGame(true, false);
      } else if (state == 2 && soundOn) {
        stopSound();
      }
    }
  }

  /**
   * Builds the portrait and description for one opponent. From the main menu, index is a character
   * id; from pause it is a seat, mapped through that player's characterId. The text comes from
   * textTable blocks starting at 275, 62, 102 and 142, offset by the character id.
   */
  public void showOpponent(int index)
  {
    int character;
    if (homeMenu == MENU_MAIN) {
      character = index;
    } else {
      character = PokerTable.players[index].characterId;
    }
    shownOpponent = new Player2(character, 1, centerX, 0);
    shownOpponent.active = false;
    shownOpponent.y = PokerTable.portraitY;

    StringBuffer localStringBuffer = new StringBuffer();
    if (homeMenu == MENU_MAIN) {
      // The header shows a 1-based number for characters and the seat number for players at the
      // table.
      localStringBuffer.append((character + 1) + " ");
    } else {
      localStringBuffer.append(index + " ");
    }
    localStringBuffer.append("> " + textTable[275 + character] + "\\N \\N");
    localStringBuffer.append(textTable[182] + ": " + textTable[62 + character] + "\\N");
    localStringBuffer.append(textTable[183] + ": " + textTable[102 + character] + "\\N \\N");
    localStringBuffer.append(textTable[142 + character]);
    dialog = new TextDialog(localStringBuffer.toString(), null, dialogWidth, dialogHeight, smallFont);
  }

  /**
   * Opens a screen with false as the flag that setMenu passes to MenuItem.open.
   */
  public void gotoMenu(int paramInt)
  {
    setMenu(paramInt, false);
  }

  /**
   * Switches to screen paramInt. It clears input, records the previous menu, resets the cursors
   * (menuCursor only when the tutorial isn't opening), drops the old dialog and prepares the
   * screen's text or state. It then opens the MenuItem with paramBoolean. A long title sets up
   * scrolling and restarts the shared timer, and MENU_CONTINUE may hand over to the name screen
   * before opening.
   */
  public void setMenu(int paramInt, boolean paramBoolean)
  {
    resetInputFlags();
    busyA = false;
    busyB = false;
    prevMenuId = menuId;
    if (menuId != -1) {
      prevMenuItem = menuItems[menuId];
    } else {
      prevMenuItem = null;
    }
    menuId = paramInt;
    nameCursor = 0;
    if (paramInt != MENU_TUTORIAL) {
      menuCursor = 0;
    }
    menuCounter = 0;
    menuText = null;
    dialog = null;
    System.gc();
    menuActive = true;
    MenuItem.titleScroll = 0;
    MenuItem.titleOverflow = 0;
    MenuItem.firstFrame = true;
    System.out.println("SetMenu " + paramInt);

    if (menuId == MENU_PAUSE) {
      homeMenu = MENU_PAUSE;
    }
    // The tournament result uses the player's name as its title, puts seat 0 back in place and
    // sets the table to phase 4.
    if (menuId == MENU_TOURNAMENT_RESULT) {
      headerTable[MENU_TOURNAMENT_RESULT] = playerName;
      PokerTable.players[0].x = PokerTable.playerX(0);
      PokerTable.players[0].y = PokerTable.playerY(0);
      table.setPhase(4);
    } else if (menuId == MENU_OPPONENTS) {
      portraitVisible = true;
      if (homeMenu == MENU_MAIN) {
        showOpponent(0);
      } else {
        showOpponent(1);
      }
    } else if (menuId == MENU_ROUND_RESULT) {
      StringBuffer localStringBuffer = new StringBuffer();
      // Title: rounds below 4 show their 1-based number, while rounds 4 and 5 have their own
      // labels. Then comes the finish position, with its own text for places 1 to 3 and a numbered
      // text beyond that.
      if (roundNumber < 4) {
        localStringBuffer.append(textTable[47] + " " + (roundNumber + 1));
      } else if (roundNumber == 4) {
        localStringBuffer.append(textTable[58]);
      } else if (roundNumber == 5) {
        localStringBuffer.append(textTable[48]);
      }
      localStringBuffer.append(" - ");
      if (PokerTable.finishPosition == 1) {
        localStringBuffer.append(textTable[52]);
      } else if (PokerTable.finishPosition == 2) {
        localStringBuffer.append(textTable[53]);
      } else if (PokerTable.finishPosition == 3) {
        localStringBuffer.append(textTable[54]);
      } else {
        localStringBuffer.append(textTable[55] + " " + PokerTable.finishPosition);
      }
      localStringBuffer.append("\\N \\N");
      if (PokerTable.finishPosition == 1) {
        localStringBuffer.append(textTable[365] + " $" + PokerTable.prizeMoney);
        payEnabled = false;
      } else {
        localStringBuffer.append(textTable[365] + " $0");
      }
      localStringBuffer.append("\\N" + table.statusLine);
      // A win adds a round-specific message, sets up 125 particles for paint to draw, and plays
      // sound 5.
      if (PokerTable.finishPosition == 1) {
        localStringBuffer.append("\\N \\N" + textTable[371 + roundNumber]);
        PokerTable.particleX = new short[125];
        PokerTable.particleY = new short[125];
        PokerTable.particleSpeed = new int[125];
        for (int i = 0; i != 125; i++) {
          table.initParticle(i);
        }
        playSound(5);
      }
      dialog = new TextDialog(localStringBuffer.toString(), null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_PAYOUTS) {
      // Opened from in-game help during a tournament, the payouts start at the current round's
      // row.
      if (gameMode == 0 && prevMenuId == MENU_GAME_HELP) {
        menuCursor = roundNumber + 1;
      }
    } else if (menuId == MENU_CONTINUE) {
      // With no saved game for the mode, the continue screen is skipped in favour of name entry.
      // Returning here keeps the continue MenuItem from opening.
      int next = -1;
      if (gameMode == 0 && !tournamentOn) {
        next = MENU_NAME;
      }
      if (gameMode == 1 && !normalSaved) {
        next = MENU_NAME;
      }
      if (next != -1) {
        gotoMenu(next);
        return;
      }
    } else if (menuId == MENU_MAIN) {
      payEnabled = true;
      homeMenu = MENU_MAIN;
      if (prevMenuId == MENU_STATISTICS) {
        stopSound();
      }
      // On a first run, reaching the main menu from the language or sound menu evaluates the
      // default high-score hands, sets their labels and a default name from the text table, and
      // writes the first settings record.
      if (!settingsLoaded && (prevMenuId == MENU_SOUND || prevMenuId == MENU_LANGUAGE)) {
        for (int i = 0; i != 5; i++) {
          highScoreHands[i].evaluate(new Card[0], 0, 47, false);
          highScoreLabels[i] = textTable[189 + highScoreHands[i].rank];
        }
        playerName = "-" + textTable[247] + "-";
        saveSettings();
      }
    } else if (menuId == MENU_CHARACTER) {
      // Builds a one-seat table showing the player's portrait. With paramBoolean false, the look
      // resets to female face 0, hair 0 and accessory 2, and characterMade is set.
      headerTable[MENU_CHARACTER] = playerName;
      if (!paramBoolean) {
        hairStyle = 0;
        faceStyle = 0;
        accessory = 2;
        female = true;
        characterMade = true;
      }
      PokerTable.players = new Player2[1];
      PokerTable.players[0] = new Player2(playerName, 0, 0, PokerTable.playerX(0), PokerTable.playerY(0));
      PokerTable.hairStyles[PokerTable.customIndex] = (byte) hairStyle;
      PokerTable.faces[PokerTable.customIndex] = (byte) faceStyle;
      PokerTable.accessories[PokerTable.customIndex] = (byte) accessory;
      PokerTable.players[0].applyAppearance(PokerTable.customIndex);
      table.setPhase(4);
      PokerTable.dealerIndex = 1;
      PokerTable.activePlayer = 1;
      tableDirty = false;
    } else if (menuId == MENU_NAME) {
      if (gameMode == 0) {
        newRound = true;
        roundNumber = 0;
      }
      // Loads the stored name into letter indices, padding with spaces. A character not in
      // letterTable leaves that index as it was.
      int length = playerName.length();
      for (int i = 0; i != nameIndices.length; i++) {
        String str;
        if (i >= length) {
          str = new String(" ");
        } else {
          str = new String("" + playerName.charAt(i));
        }
        for (int j = 0; j != letterTable.length; j++) {
          if (letterTable[j].compareTo(str) == 0) {
            nameIndices[i] = (byte) j;
            break;
          }
        }
      }
      menuCursor = savedCursor;
    } else if (menuId == MENU_HAND_RANKS) {
      menuCursor = 0;
    } else if (menuId == MENU_OPTIONS) {
      // Sets the option texts to match the current sound and difficulty settings.
      if (soundOn) {
        menuItems[menuId].textIds[0] = 6;
      } else {
        menuItems[menuId].textIds[0] = 7;
      }
      if (difficulty == 0) {
        menuItems[menuId].textIds[1] = 18;
      } else if (difficulty == 1) {
        menuItems[menuId].textIds[1] = 8;
      } else if (difficulty == 2) {
        menuItems[menuId].textIds[1] = 9;
      }
    } else if (menuId == MENU_ABOUT) {
      String s = textTable[44] + " " + midlet.getAppProperty("MIDlet-Version") + "\\N \\N" + textTable[49];
      dialog = new TextDialog(s, null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_RULES) {
      System.gc();
      dialog = new TextDialog(textTable[206], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_STORAGE_ERROR) {
      dialog = new TextDialog(textTable[211], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_QUICK_HELP) {
      System.gc();
      if (!settingsLoaded) {
        menuArrows[MENU_QUICK_HELP] = new byte[] { -1, 0 };
      } else {
        menuArrows[MENU_QUICK_HELP] = new byte[] { 1, -1 };
      }
      dialog = new TextDialog(textTable[61], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_EXIT) {
      dialog = new TextDialog("\\c \\N" + textTable[364], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_TUTORIAL) {
      // Picks the tutorial page from menuCursor. Steps 0 and 1 use texts 212 and 213, and later
      // steps jump to texts from 30 onward; for example, step 3 gives 212 + 3 = 215, which maps to
      // 30 + 1 = 31.
      int textIndex = 212 + menuCursor;
      if (textIndex > 213) {
        textIndex = 30 + (textIndex - 214);
      }
      dialog = new TextDialog(textTable[textIndex], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_HELP_PAGE) {
      dialog = new TextDialog(textTable[200], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_CONFIRM) {
      dialog = new TextDialog(textTable[205], null, dialogWidth, dialogHeight, smallFont);
    } else if (menuId == MENU_STATISTICS) {
      // Builds the player's statistics. Each divisor of zero is raised to 1, so none of the
      // percentages divides by zero.
      StringBuffer localStringBuffer = new StringBuffer();
      Player2 localPlayer = PokerTable.players[0];
      int hands = PokerTable.handsPlayed;
      int raises = localPlayer.raiseCount;
      int showdowns = localPlayer.showdowns;
      int ended = localPlayer.handsEnded;
      if (hands == 0) {
        hands = 1;
      }
      if (raises == 0) {
        raises = 1;
      }
      if (showdowns == 0) {
        showdowns = 1;
      }
      if (ended == 0) {
        ended = 1;
      }
      // Outcome shares are taken over handsEnded and truncated, so they can sum to less than 100.
      int preflopPct = localPlayer.preflopFolds * 100 / ended;
      int flopPct = localPlayer.flopFolds * 100 / ended;
      int turnPct = localPlayer.turnFolds * 100 / ended;
      int riverPct = localPlayer.riverFolds * 100 / ended;
      int lossPct = localPlayer.showdownLosses * 100 / ended;
      int winPct = localPlayer.showdownWins * 100 / ended;
      int allInPct = localPlayer.allInCount * 100 / ended;
      // rounding leftover goes to the first non-empty category
      int rest = 100 - (preflopPct + flopPct + riverPct + turnPct + lossPct + winPct + allInPct);
      // Example: with 3 hands ended, one preflop fold, one showdown loss and one win, each share
      // is 33, rest is 1, and preflop shows 34. The win share never takes the rest.
      if (rest > 0) {
        if (preflopPct != 0) {
          preflopPct += rest;
        } else if (riverPct != 0) {
          riverPct += rest;
        } else if (turnPct != 0) {
          turnPct += rest;
        } else if (lossPct != 0) {
          lossPct += rest;
        } else if (flopPct != 0) {
          flopPct += rest;
        } else if (allInPct != 0) {
          allInPct += rest;
        }
      }
      localStringBuffer.append(textTable[43] + " : " + PokerTable.handsPlayed);
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[210] + " " + localPlayer.handsWon * 100 / hands + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[34] + " " + localPlayer.raisesWon * 100 / raises + "%");
      localStringBuffer.append("\\N");
      // When opened from pause during a hand, the showdown rate counts the current hand as well.
      if (PokerTable.bettingRound != 0 && prevMenuId == MENU_PAUSE) {
        localStringBuffer.append(textTable[39] + " " + localPlayer.showdowns * 100 / (PokerTable.handsPlayed + 1) + "%");
      } else {
        localStringBuffer.append(textTable[39] + " " + localPlayer.showdowns * 100 / hands + "%");
      }
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[40] + " " + localPlayer.showdownsWon * 100 / showdowns + "%");
      localStringBuffer.append("\\N \\N");
      localStringBuffer.append(textTable[35]);
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[215] + " " + allInPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[186] + " " + preflopPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[185] + " " + flopPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[184] + " " + turnPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[187] + " " + riverPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[188] + " " + lossPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[36] + " " + winPct + "%");
      localStringBuffer.append("\\N \\N");
      // The action shares count the current hand when the player hasn't folded. Raise shows
      // whatever is left of 100, so the five shares add up.
      if (!localPlayer.folded && PokerTable.handsPlayed > 0) {
        hands++;
      }
      int foldPct = localPlayer.foldCount * 100 / hands;
      int checkPct = localPlayer.checkCount * 100 / hands;
      int callPct = localPlayer.callCount * 100 / hands;
      int betPct = localPlayer.betCount * 100 / hands;
      int raisePct = localPlayer.raiseCount * 100 / hands;
      int raiseShown = raisePct + (100 - (foldPct + checkPct + callPct + betPct + raisePct));
      localStringBuffer.append(textTable[41]);
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[37] + " " + foldPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[201] + " " + checkPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[202] + " " + callPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[203] + " " + betPct + "%");
      localStringBuffer.append("\\N");
      localStringBuffer.append(textTable[38] + " " + raiseShown + "%");
      StringBuffer localStringBuffer1 = new StringBuffer();
      // After more than four hands, one tip is chosen, checked in this order: folding more than
      // all other actions combined, betting more often than winning, folding on the flop more than
      // reaching later outcomes, or going all in over 25% of hands. The tip is placed before the
      // statistics.
      if (hands > 4) {
        int tip = -1;
        if (foldPct > checkPct + callPct + betPct + raiseShown) {
          tip = 0;
        } else if (betPct > localPlayer.handsWon * 100 / hands) {
          tip = 1;
        } else if (flopPct > turnPct + lossPct + allInPct + winPct) {
          tip = 2;
        } else if (allInPct > 25) {
          tip = 3;
        }
        if (tip != -1) {
          localStringBuffer1.append(textTable[56] + " " + textTable[367 + tip] + "\\N \\N");
        }
      }
      dialog = new TextDialog(localStringBuffer1.toString() + localStringBuffer.toString(), null, dialogWidth, dialogHeight, smallFont);
      // The left icon, and with it the way back, is shown only when statistics were opened from
      // pause or player stats and the game isn't in phase 15.
      if (PokerTable.phase == 15) {
        menuArrows[MENU_STATISTICS] = new byte[] { -1, 0 };
        payEnabled = false;
      } else if (prevMenuId != MENU_PAUSE && prevMenuId != MENU_PLAYER_STATS) {
        menuArrows[MENU_STATISTICS] = new byte[] { -1, 0 };
      } else {
        menuArrows[MENU_STATISTICS] = new byte[] { 1, -1 };
      }
    } else if (menuId == MENU_GAME_WON || menuId == MENU_GAME_LOST) {
      // Mode 1 clears its saved-game flag and records the money total; a tournament loss clears
      // the tournament flag. In both cases settings are saved.
      if (gameMode == 1) {
        normalSaved = false;
        addHighScore(1, null);
      } else if (menuId == MENU_GAME_LOST) {
        tournamentOn = false;
      }
      // The win screen empties the grid and plays sound 6. Setting columnFilled with a
      // three-second timer makes the first cell wait before it falls.
      if (menuId == MENU_GAME_WON) {
        playSound(6);
        menuCounter = 666;
        for (int i = 0; i != gridCells.length; i++) {
          for (int j = 0; j != gridCells[i].length; j++) {
            gridCells[i][j] = -1;
          }
        }
      } else {
        playSound(3);
      }
      columnFilled = true;
      setTimer(3000);
      saveSettings();
      if (menuId == MENU_GAME_LOST) {
        PokerTable.endTimer = 0;
      }
    }
    if (menuId != MENU_LANGUAGE) {
      // long titles scroll after a short delay
      int titleWidth = 11 + largeFont.stringWidth(headerTable[paramInt]);
      // A title wider than 152 pixels, counting 11 pixels of margin, scrolls by the excess after a
      // one-second delay; a 170-pixel title scrolls 18 pixels. This restarts the shared timer.
      if (titleWidth > 152) {
        MenuItem.titleOverflow = titleWidth - 152;
        setTimer(1000);
      }
    }
    menuItems[menuId].open(paramBoolean);
    // Opened from pause, the browser starts at seat 1 to match the showOpponent(1) call above. The
    // tournament result starts on the best cup.
    if (menuId == MENU_OPPONENTS && homeMenu != MENU_MAIN) {
      menuItems[menuId].selected = 1;
    } else if (menuId == MENU_TOURNAMENT_RESULT) {
      menuItems[menuId].selected = PokerTable.trophies[3];
    }
  }

  public void onIdle(int paramInt)
  {
  }

  /**
   * Sets the scroll arrow flags for the current screen from its cursor range or its dialog's
   * scroll position. The opponent browser works out its own flags in paint.
   */
  public void updateScrollFlags()
  {
    canScrollUp = false;
    canScrollDown = false;
    if (menuId == MENU_HAND_RANKS) {
      if (menuCursor > 0) {
        canScrollUp = true;
      }
      if (menuCursor < 9) {
        canScrollDown = true;
      }
    } else if (dialog != null && menuId != MENU_OPPONENTS) {
      if (dialog.maxScroll > 0) {
        if (dialog.scrollPosition < dialog.maxScroll) {
          canScrollDown = true;
        }
        if (dialog.scrollPosition > 0) {
          canScrollUp = true;
        }
      }
    } else if (menuId == MENU_HIGH_SCORES) {
      if (scoreTableType == 0) {
        if (menuCursor > 0) {
          canScrollUp = true;
        }
        if (menuCursor < 4) {
          canScrollDown = true;
        }
      } else if (scoreTableType == 2) {
        if (menuCursor > 0) {
          canScrollUp = true;
        }
        if (menuCursor < 4) {
          canScrollDown = true;
        }
      }
    } else if (menuId == MENU_PAYOUTS) {
      if (menuCursor > 0) {
        canScrollUp = true;
      }
      if (menuCursor < 6) {
        canScrollDown = true;
      }
    }
  }

  /**
   * Draws the current menu, with soft key icons from menuArrows, or else the current non-menu
   * state. Content beyond the MenuItem is drawn only once the MenuItem reports ready. Drawing
   * exceptions are printed and the frame carries on.
   */
  public void paint(Graphics g)
  {
    drawOverlay(g);
    g.setFont(font);
    if (menuActive) {
      try {
        menuItems[menuId].draw(g, menuId);
      } catch (Exception localException1) {
        System.out.println("MERDA " + menuId);
      }
      try {
        if (menuArrows[menuId][0] != -1) {
          // menuArrows holds an index into iconImages for each side, or -1 for no icon.
          g.drawImage(iconImages[menuArrows[menuId][0]], 2, PokerTable.softKeyY, BOTTOM_LEFT);
        }
        if (menuArrows[menuId][1] != -1) {
          g.drawImage(iconImages[menuArrows[menuId][1]], screenWidth - 2, PokerTable.softKeyY, BOTTOM_RIGHT);
        }
      } catch (Exception localException2) {
        System.out.println("MERDA 2");
      }
      // the rest once the screen has opened
      if (!menuItems[menuId].ready) {
        return;
      }
      int top = MenuItem.contentTop + headerOffset;
      updateScrollFlags();
      if (canScrollUp) {
        g.drawImage(scrollUpImage, PokerTable.scrollArrowX, 28, BOTTOM_RIGHT);
      }
      if (canScrollDown) {
        g.drawImage(scrollDownImage, PokerTable.scrollArrowX, 32, TOP_RIGHT);
      }
      int contentHeight = MenuItem.contentBottom - top;
      // On a won round, particles are drawn below the header, and redraw -1 keeps the MenuItem
      // redrawing each frame while they move.
      if (menuId == MENU_ROUND_RESULT) {
        if (PokerTable.finishPosition == 1) {
          g.setClip(0, 50, screenWidth, screenHeight - 50);
          table.drawParticles(g);
          menuItems[menuId].redraw = -1;
          g.setClip(0, 0, screenWidth, screenHeight);
        }
      } else if (menuId == MENU_OPPONENTS) {
        if (portraitVisible) {
          g.setClip(0, 0, screenWidth, screenHeight - 40);
          // The frame and its mirrored copy meet at centerX to form a symmetric frame.
          g.drawImage(frameImage, centerX, PokerTable.portraitY, TOP_RIGHT);
          g.drawImage(frameMirrorImage, centerX, PokerTable.portraitY, TOP_LEFT);
          PokerTable.drawPortraits(g, -1, 0);
          int nameY = PokerTable.portraitY + (frameImage.getHeight() >> 1) - (fontHeight >> 1);
          smallFont.drawString(g, shownOpponent.name, centerX, nameY, CENTER);
        }
        int selected = menuItems[menuId].selected;
        boolean canPrev = false;
        boolean canNext = false;
        // The side arrows use the same ranges as handleMenuAction.
        if (homeMenu == MENU_MAIN) {
          if (selected > 0) {
            canPrev = true;
          }
          if (selected < PokerTable.characterCount - 1) {
            canNext = true;
          }
        } else {
          if (selected > 1) {
            canPrev = true;
          }
          if (selected < PokerTable.playerCount - 1) {
            canNext = true;
          }
        }
        int arrowHeight = leftArrowImage.getHeight();
        int btnW = scrollUpImage.getWidth();
        int paddingX = 1;
        int paddingY = 3;
        int rightX = screenWidth - (22 + btnW);
        int leftX = rightX - ((paddingY << 1) + btnW);
        int centerBaseY = MenuItem.contentTop + 11;
        if (canPrev) {
          g.drawImage(leftArrowImage, leftX, centerBaseY, TOP_RIGHT);
        }
        if (canNext) {
          g.drawImage(rightArrowImage, rightX, centerBaseY, TOP_LEFT);
        }
        if (dialog.maxScroll > 0) {
          if (dialog.scrollPosition < dialog.maxScroll) {
            canScrollDown = true;
          }
          if (dialog.scrollPosition > 0) {
            canScrollUp = true;
          }
        }
        // The portrait and the text are reached with up and down, so one of the two scroll arrows
        // always shows here.
        if (portraitVisible) {
          canScrollDown = true;
        } else {
          canScrollUp = true;
        }
        int scrollX = rightX - paddingY;
        if (canScrollUp) {
          g.drawImage(scrollUpImage, scrollX, centerBaseY - paddingX, BOTTOM_RIGHT);
        }
        if (canScrollDown) {
          g.drawImage(scrollDownImage, scrollX, centerBaseY + ((paddingX << 1) + arrowHeight), TOP_RIGHT);
        }
      } else if (menuId == MENU_HIGH_SCORES) {
        // Type 0 shows one ranked hand, type 1 the five best money totals together, and type 2 one
        // tournament entry with its prize, medals and cup.
        if (scoreTableType == 0) {
          int gap = fontHeight * 2 / 3;
          int blockHeight = (fontHeight << 1) + (gap << 1) + 38;
          int y = MenuItem.contentCenterY - (blockHeight >> 1) + fontHeight - 2;
          int x = 49;
          String str = (menuCursor + 1) + ". " + highScoreNames[0][menuCursor];
          smallFont.drawString(g, str, x, y, BOTTOM_LEFT);
          int labelY = y + (gap + fontHeight);
          smallFont.drawString(g, highScoreLabels[menuCursor], x, labelY, BOTTOM_LEFT);
          highScoreHands[menuCursor].draw(g, x, labelY + gap, true, true);
        } else if (scoreTableType == 1) {
          int lineHeight = fontHeight * 3 / 2;
          int blockHeight = lineHeight * 5 - (fontHeight >> 1);
          int y = MenuItem.contentCenterY - (blockHeight >> 1);
          int placeWidth = smallFont.stringWidth("3. ");
          for (int i = 0; i != 5; i++) {
            smallFont.drawString(g, (i + 1) + ".", 20, y, TOP_LEFT);
            smallFont.drawString(g, highScoreNames[1][i], 20 + placeWidth, y, TOP_LEFT);
            smallFont.drawString(g, PokerTable.formatMoney(highScoreValues[i]), screenWidth - 20, y, TOP_RIGHT);
            y += lineHeight;
          }
        } else if (scoreTableType == 2) {
          // A trophy entry of -1 means none. Slots 0 to 2 are medals and slot 3 is a cup index.
          boolean hasTrophy = highScoreTrophies[menuCursor][3] != -1;
          int medals = 0;
          for (int i = 0; i != 3; i++) {
            if (highScoreTrophies[menuCursor][i] != -1) {
              medals++;
            }
          }
          int x = 66;
          int y = 75;
          int numberWidth = smallFont.stringWidth((menuCursor + 1) + ". ");
          smallFont.drawString(g, (menuCursor + 1) + ". " + highScoreNames[2][menuCursor], x - numberWidth, y, TOP_LEFT);
          int scoreY = y + (fontHeight * 3 >> 1);
          smallFont.drawString(g, PokerTable.formatMoney(highScorePrizes[menuCursor]), x, scoreY, TOP_LEFT);
          int rowY = scoreY + (fontHeight << 1);
          if (medals > 0) {
            int medalX = x;
            for (int i = 0; i != 3; i++) {
              if (highScoreTrophies[menuCursor][i] != -1) {
                g.drawImage(medalImages[i], medalX, rowY, TOP_LEFT);
                medalX += medalHeight + 2;
              }
            }
            rowY += fontHeight + medalHeight;
          }
          if (hasTrophy) {
            byte trophy = highScoreTrophies[menuCursor][3];
            g.drawImage(cupImages[trophy], x, rowY, TOP_LEFT);
          }
        }
      } else if (menuId == MENU_HAND_RANKS) {
        int gap = fontHeight * 3 / 4;
        int blockHeight = fontHeight + gap + 38;
        int y = MenuItem.contentCenterY - (blockHeight >> 1) + fontHeight - 2;
        int x = 49;
        String str = "(" + (menuCursor + 1) + ") " + textTable[189 + (9 - menuCursor)];
        smallFont.drawString(g, str, x, y, BOTTOM_LEFT);
        handTemplates[menuCursor].draw(g, x, y + gap, true, true);
      } else if (menuId == MENU_TOURNAMENT_RESULT) {
        g.setClip(0, 0, screenWidth, PokerTable.panelClipHeight);
        int frameX = 30;
        g.drawImage(frameMirrorImage, frameX, PokerTable.panelY, TOP_LEFT);
        // The mirrored frame sits at x 30, and the fill image repeats leftwards in steps of
        // frameWidth while x stays positive.
        for (; frameX > 0; frameX -= PokerTable.frameWidth) {
          g.drawImage(frameFillImage, frameX, PokerTable.panelY, TOP_RIGHT);
        }
        PokerTable.drawPortraits(g, 0, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        int textHeight = 24 + fontHeight * 4 + (fontHeight >> 1);
        int stackOffset = 0;
        boolean hasExtra = PokerTable.trophies[3] != -1;
        if (hasExtra) {
          stackOffset += cupHeight;
        }
        int iconsHeight = stackOffset + (medalHeight + fontHeight);
        int x = screenWidth * 3 >> 2;
        int y = MenuItem.contentCenterY - (textHeight + iconsHeight >> 1);
        smallFont.drawString(g, textTable[273], x, y, TOP_HCENTER);
        y += fontHeight * 3 >> 1;
        smallFont.drawString(g, PokerTable.formatMoney(PokerTable.tournamentScore), x, y, TOP_HCENTER);
        y += fontHeight * 5 >> 1;
        smallFont.drawString(g, textTable[274], x, y, TOP_HCENTER);
        y += fontHeight << 1;
        // the left edge of the three medals, centred on x
        int medalX = x - (3 * medalHeight + 4 >> 1);
        // Each slot is medalHeight plus 2 pixels wide, using medalHeight as the width. With
        // 16-pixel medals the row spans 52 pixels and starts 26 pixels left of x.
        for (int i = 0; i != 3; i++) {
          if (PokerTable.trophies[i] != -1) {
            g.drawImage(medalImages[i], medalX, y, TOP_LEFT);
          } else {
            g.drawImage(blankSlotImage, medalX, y, TOP_LEFT);
          }
          medalX += medalHeight + 2;
        }
        y += fontHeight + medalHeight;
        // A cup arrow shows while browsing can go further in that direction, up to trophies[3].
        if (hasExtra) {
          byte cup = PokerTable.trophies[3];
          int selected = menuItems[menuId].selected;
          if (selected > 0) {
            g.drawImage(leftArrowImage, x - ((cupHeight >> 1) + 2), y + (cupHeight >> 1), VCENTER_RIGHT);
          }
          if (selected < cup) {
            g.drawImage(rightArrowImage, x + (cupHeight >> 1) + 2, y + (cupHeight >> 1), VCENTER_LEFT);
          }
          g.drawImage(cupImages[selected], x, y, TOP_HCENTER);
        }
      } else if (menuId == MENU_CHARACTER) {
        g.setClip(0, 0, screenWidth, PokerTable.panelClipHeight);
        int frameX = 30;
        g.drawImage(frameMirrorImage, frameX, PokerTable.panelY, TOP_LEFT);
        for (; frameX > 0; frameX -= PokerTable.frameWidth) {
          g.drawImage(frameFillImage, frameX, PokerTable.panelY, TOP_RIGHT);
        }
        PokerTable.drawPortraits(g, 0, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        int textHeight = 24 + fontHeight * 4;
        int x = screenWidth * 3 >> 2;
        int y = MenuItem.contentCenterY - (textHeight >> 1);
        int letterWidth = smallFont.stringWidth("W");
        for (int i = 0; i != 4; i++) {
          String opStr;
          if (i == 0) {
            if (female) {
              opStr = textTable[252];
            } else {
              opStr = textTable[253];
            }
          } else if (i == 1) {
            // Numbers are shown 1-based within the chosen set, so male style 12 reads as 1.
            int number = faceStyle + 1;
            if (!female) {
              number -= 12;
            }
            opStr = textTable[254] + " " + number;
          } else if (i == 2) {
            int number = hairStyle + 1;
            if (!female) {
              number -= 12;
            }
            opStr = textTable[255] + " " + number;
          } else if (accessory == -1) {
            opStr = textTable[256];
          } else {
            // Accessory labels start at text 257. Male accessories 3 to 5 subtract 3, so they
            // share the female labels.
            int index = 257 + accessory;
            if (!female) {
              index -= 3;
            }
            opStr = textTable[index];
          }
          smallFont.drawString(g, opStr, x, y, TOP_HCENTER);
          if (i == menuItems[menuId].selected) {
            int half = smallFont.stringWidth(opStr) >> 1;
            g.drawImage(leftArrowImage, x - (half + letterWidth), y + (fontHeight >> 1), VCENTER_RIGHT);
            g.drawImage(rightArrowImage, x + (half + letterWidth), y + (fontHeight >> 1), VCENTER_LEFT);
          }
          y += fontHeight + 8;
        }
      } else if (menuId == MENU_NAME) {
        int x = centerX;
        int y = MenuItem.contentCenterY - (fontHeight >> 1);
        int letterWidth = smallFont.stringWidth("W");
        // Letters are laid out from a left edge two letter widths and 8 pixels left of centre,
        // stepping one letter width plus 4 pixels each.
        int left = x - (letterWidth << 1);
        left -= 8;
        int letterX = left + letterWidth - ((letterWidth << 1) >> 1);
        for (int i = 0; i != nameIndices.length; i++) {
          String letter = letterTable[nameIndices[i]];
          smallFont.drawString(g, letter, letterX, y, TOP_RIGHT);
          if (nameCursor == i) {
            // Arrows above and below mark the letter being edited.
            g.drawImage(scrollUpImage, letterX - 3, y - 4, BOTTOM_HCENTER);
            g.drawImage(scrollDownImage, letterX - 3, y + fontHeight + 4, TOP_HCENTER);
          }
          letterX += 4 + letterWidth;
        }
      } else if (menuId != MENU_GAME_WON && menuId != MENU_GAME_LOST) {
        if (menuId == MENU_PAYOUTS) {
          int row;
          // Cursor 0 uses cell row 1 and the base payouts; cursors 1 to 6 use row 0 and
          // payouts[menuCursor - 1].
          if (menuCursor == 0) {
            row = 1;
          } else {
            row = 0;
          }
          int x = 82;
          int y = MenuItem.contentCenterY - ((TextDialog.lineGap << 1) + (fontHeight << 1) + (fontHeight >> 2));
          String title;
          if (menuCursor == 0) {
            title = textTable[45];
          } else {
            title = textTable[46] + " " + menuCursor;
          }
          smallFont.drawString(g, title, x, y, VCENTER_LEFT);
          int listY = y + fontHeight;
          int cellY = listY + (fontHeight >> 1);
          for (int i = 0; i != cellImages[row].length; i++) {
            g.drawImage(cellImages[row][i], x, cellY, VCENTER_LEFT);
            cellY += fontHeight + TextDialog.lineGap;
          }
          int payoutY = listY;
          int payoutX = x + (Layout.cellWidth + 49);
          for (int i = 0; i != Layout.basePayouts.length; i++) {
            if (row == 1) {
              smallFont.drawString(g, "$" + Layout.basePayouts[i], payoutX, payoutY, TOP_LEFT);
            } else {
              smallFont.drawString(g, "$" + Layout.payouts[menuCursor - 1][i], payoutX, payoutY, TOP_LEFT);
            }
            payoutY += fontHeight + TextDialog.lineGap;
          }
        }
      } else {
        if (menuId == MENU_GAME_WON) {
          // the cells that have fallen (bottom-left anchored by their row), then the falling one
          for (int i = 0; i != gridCells.length; i++) {
            for (int j = 0; j != gridCells[i].length; j++) {
              if (gridCells[i][j] != -1) {
                g.drawImage(cellImages[0][gridCells[i][j]], gridOriginX + i * Layout.cellWidth, gridBottom - j * Layout.cellHeight, BOTTOM_LEFT);
              }
            }
          }
          if (!columnFilled) {
            g.drawImage(cellImages[0][dropValue], gridOriginX + nameCursor * Layout.cellWidth, menuCursor, BOTTOM_LEFT);
          }
        }
        // The game-over screens show the active player's name, hands played, win rate and table
        // status line as a centred block of four lines.
        int paddingY = 5;
        int y = MenuItem.contentCenterY - (fontHeight * 4 + paddingY + paddingY * 3 >> 1);
        smallFont.drawString(g, PokerTable.players[PokerTable.activePlayer].name, centerX, y, TOP_HCENTER);
        y += fontHeight + (paddingY << 1);
        smallFont.drawString(g, textTable[43] + " : " + PokerTable.handsPlayed, centerX, y, TOP_HCENTER);
        y += fontHeight + paddingY;
        smallFont.drawString(g, textTable[210] + " " + PokerTable.players[PokerTable.activePlayer].handsWon * 100 / PokerTable.handsPlayed + "%", centerX, y, TOP_HCENTER);
        y += fontHeight + paddingY;
        smallFont.drawString(g, table.statusLine, centerX, y, TOP_HCENTER);
      }
    } else {
      if (state == 1) {
        if (introImage != null) {
          g.setColor(16777215);
          g.fillRect(0, 0, getWidth(), getHeight());
          g.drawImage(introImage, centerX, centerY, CENTER);
        }
      } else if (state == 6) {
        if (loadBackImage != null) {
          g.setColor(995688);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.drawImage(loadBackImage, centerX, screenHeight, BOTTOM_HCENTER);
        }
      } else if (state == 7) {
        if (splashImage != null) {
          g.drawImage(splashImage, centerX, 0, TOP_HCENTER);
        }
        // Loading bar: the margin is a 28th of the width, e.g. 6 pixels on a 176-pixel screen.
        // That leaves a 164-pixel track, which fills 41 pixels per step of loadProgress.
        int margin = screenWidth / 28;
        int barWidth = screenWidth - (margin << 1);
        int barHeight = margin >> 1;
        int barY = screenHeight - (barHeight + margin - 1);
        int percent = barWidth * loadProgress / 4;
        g.setColor(16777215);
        g.fillRect(margin, barY, percent, barHeight);
      }
      // States 2 and 5 draw the table. Any exception is printed and the frame still completes.
      if (state == 2 || state == 5) {
        try {
          statusText = "INGAME";
          drawOverlay(g);
          table.draw(g);
        } catch (Exception localException3) {
          System.out.println("MERDA 3");
        }
      }
    }
    drawOverlay(g);
  }

  /**
   * Paints synchronously: serviceRepaints returns only after paint has run, which the loading
   * steps rely on to show progress while they block. After showNotify, the open menu is first told
   * to redraw in full.
   */
  public void repaintNow()
  {
    if (pendingRepaint) {
      pendingRepaint = false;
      if (menuActive) {
        menuItems[menuId].redraw = -1;
      }
    }
    repaint();
    serviceRepaints();
  }

  /**
   * Starts the game loop on a new thread; run sets running itself.
   */
  public void startThread()
  {
    thread = new Thread(this);
    thread.start();
  }

  public void stopThread()
  {
    running = false;
  }

  /**
   * Game loop. Each frame repaints, handles input for the menu or state, clears the key flags,
   * ticks the table when due and sleeps out the rest of 60 ms.
   */
  public void run()
  {
    frameMillis = 60;
    tickMillis = 125;
    splashEnd = System.currentTimeMillis() + 5000L;
    storageFull = false;
    storageError = false;
    long nextTick = 0L;
    running = true;
    while (running) {
      long frameStart = System.currentTimeMillis();
      try {
        repaintNow();
        Thread.yield();
        if (menuActive) {
          handleMenuAction(menuId);
          // Held up or down survives on the name screen, and in phase 10 outside menus, so
          // keyRepeat and the table can see a held key. Otherwise flags last one frame.
          if (menuId != MENU_NAME || !downPressed && !upPressed) {
            resetInputFlags();
          }
        } else {
          updateState(state);
          if (PokerTable.phase != 10 || !upPressed && !downPressed) {
            resetInputFlags();
          }
        }
        // nextTick starts at 0, so the first frame ticks. After that, ticks come every 125 ms. If
        // the loop falls a whole interval behind, the schedule restarts from now instead of
        // ticking repeatedly to catch up.
        if (frameStart > nextTick) {
          if (table != null) {
            table.tick();
          }
          nextTick += tickMillis;
          if (nextTick < frameStart) {
            nextTick = frameStart + tickMillis;
          }
        }
      } catch (Exception localException) {
        localException.printStackTrace();
      }
      long elapsed = System.currentTimeMillis() - frameStart;
      long wait = frameMillis - elapsed;
      try {
        // Sleeps out the frame's remainder when it is over 5 ms, otherwise sleeps 1 ms to give
        // other threads a turn. An overrun frame doesn't sleep.
        if (wait > 5L) {
          Thread.sleep(wait);
        } else if (wait > 0L) {
          Thread.sleep(1L);
        }
      } catch (InterruptedException localInterruptedException) {
      }
      // Storage errors are turned into a menu here, after the frame, rather than inside
      // saveRecord.
      if (storageError) {
        storageError = false;
        gotoMenu(MENU_STORAGE_ERROR);
      }
    }
  }

  /**
   * Inserts the current result into high-score table paramInt (0 for hand, 1 for money, 2 for
   * tournament prize) at the first rank it beats, shifting lower ranks down and dropping rank 5.
   * For money and prizes a tie doesn't displace an entry. Returns true when it inserted, so
   * callers save only then.
   */
  public boolean addHighScore(int paramInt, Hand paramHand)
  {
    for (int i = 0; i < 5; i++) {
      if (paramInt == 0) {
        // A hand enters where compare returns 1 against the stored hand. Its cards are copied into
        // new Card objects and evaluated, so the table doesn't share cards with play.
        if (paramHand.compare(highScoreHands[i]) == 1) {
          for (int n = 4; n > i; n--) {
            highScoreHands[n] = highScoreHands[n - 1];
            highScoreNames[paramInt][n] = highScoreNames[paramInt][n - 1];
            highScoreLabels[n] = highScoreLabels[n - 1];
          }
          Card[] arrayOfCard = new Card[5];
          for (int k = 0; k != arrayOfCard.length; k++) {
            arrayOfCard[k] = new Card(paramHand.suits[k], paramHand.values[k], true);
          }
          Hand localHand = new Hand(arrayOfCard, 5);
          localHand.evaluate(new Card[0], 0, 40, true);
          highScoreHands[i] = localHand;
          highScoreNames[paramInt][i] = PokerTable.players[0].name;
          highScoreLabels[i] = textTable[189 + paramHand.rank];
          return true;
        }
      } else if (paramInt == 1) {
        // Example: money of 3000 against the defaults 5500, 4250, 3700, 2800 and 1650 lands at
        // index 3. 2800 moves to index 4 and 1650 is dropped.
        if (PokerTable.money > highScoreValues[i]) {
          for (int n = 4; n > i; n--) {
            highScoreNames[paramInt][n] = highScoreNames[paramInt][n - 1];
            highScoreValues[n] = highScoreValues[n - 1];
          }
          highScoreNames[paramInt][i] = playerName;
          highScoreValues[i] = (short) PokerTable.money;
          return true;
        }
      } else if (paramInt == 2 && PokerTable.tournamentScore > highScorePrizes[i]) {
        for (int n = 4; n > i; n--) {
          highScoreNames[paramInt][n] = highScoreNames[paramInt][n - 1];
          highScorePrizes[n] = highScorePrizes[n - 1];
          for (int j = 0; j < 4; j++) {
            highScoreTrophies[n][j] = highScoreTrophies[n - 1][j];
          }
        }
        highScoreNames[paramInt][i] = playerName;
        highScorePrizes[i] = PokerTable.tournamentScore;
        for (int j = 0; j < 4; j++) {
          highScoreTrophies[i][j] = PokerTable.trophies[j];
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Returns a value from 0 to paramInt - 1, taken from the absolute remainder; paramInt must be
   * positive.
   */
  public static int randomNonNegative(int paramInt)
  {
    return Math.abs(random.nextInt() % paramInt);
  }

  /**
   * The remainder keeps its sign, so results run from -(paramInt - 1) to paramInt - 1.
   */
  public static int randomInt(int paramInt)
  {
    return random.nextInt() % paramInt;
  }

  /**
   * Sleeps only for positive times and swallows interruption.
   */
  public static final void sleep(int paramInt)
  {
    try {
      if (paramInt > 0) {
        Thread.sleep(paramInt);
      }
    } catch (Exception localException) {
    }
  }

  /**
   * Sets the shared deadline paramInt ms from now. A negative value makes isTimerExpired true at
   * once.
   */
  protected static final void setTimer(int paramInt)
  {
    timerEnd = System.currentTimeMillis() + paramInt;
  }

  /**
   * True once the clock has passed the deadline.
   */
  protected static final boolean isTimerExpired()
  {
    return timerEnd < System.currentTimeMillis();
  }

  /**
   * Returns record recordId (0-based; the store numbers records from 1) of store paramString.
   * Returns null when storage was marked full, the store has too few records, or opening fails.
   * Opening creates the store if it is absent.
   */
  public byte[] loadRecord(String paramString, int recordId)
  {
    byte[] arrayOfByte = null;
    if (storageFull) {
      return arrayOfByte;
    }
    RecordStore localRecordStore = null;
    try {
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      if (localRecordStore.getNumRecords() > recordId) {
        arrayOfByte = localRecordStore.getRecord(recordId + 1);
      }
    } catch (Exception localException) {
      return null;
    }
    if (localRecordStore != null) {
      try {
        localRecordStore.closeRecordStore();
      } catch (Exception localException2) {
      }
    }
    System.gc();
    return arrayOfByte;
  }

  /**
   * Serialises the table state and saves it to the current mode's store, setting that mode's saved
   * flag only if the write succeeded.
   */
  public static void saveGameState()
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    PokerTable.saveState(new DataOutputStream(localByteArrayOutputStream));
    byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
    if (gameMode == 1) {
      if (saveRecord("GAME_NORMAL", 0, arrayOfByte)) {
        normalSaved = true;
      }
    } else if (saveRecord("GAME_TOURNAMENT", 0, arrayOfByte)) {
      tournamentOn = true;
    }
  }

  /**
   * Loads the saved table for the current mode through table.loadGame and marks the table as
   * loaded.
   */
  public void loadGame()
  {
    statusText = "loadGame";
    repaint();
    byte[] arrayOfByte;
    if (gameMode == 1) {
      arrayOfByte = loadRecord("GAME_NORMAL", 0);
    } else {
      arrayOfByte = loadRecord("GAME_TOURNAMENT", 0);
    }
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
    DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
    table.loadGame(localDataInputStream);
    table.gameLoaded = true;
  }

  /**
   * Writes all persisted settings and the three high-score tables to the SETTINGS store. The field
   * order is the record format and must match loadSettings exactly. For each rank it writes three
   * names, the money value, the hand, its label, the prize and four trophy bytes. A write error
   * stops the writing, but whatever was written is still saved.
   */
  public void saveSettings()
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
    try {
      localDataOutputStream.writeBoolean(soundOn);
      localDataOutputStream.writeUTF(playerName);
      localDataOutputStream.writeBoolean(normalSaved);
      localDataOutputStream.writeBoolean(tournamentOn);
      localDataOutputStream.writeByte(difficulty);
      localDataOutputStream.writeShort(savedCursor);
      localDataOutputStream.writeBoolean(showCongrats);
      localDataOutputStream.writeBoolean(PokerTable.autoCheck);
      localDataOutputStream.writeBoolean(PokerTable.fastDeal);
      localDataOutputStream.writeBoolean(PokerTable.showHints);
      localDataOutputStream.writeByte(storedByte);
      for (int i1 = 0; i1 != 5; i1++) {
        for (int i2 = 0; i2 != 3; i2++) {
          localDataOutputStream.writeUTF(highScoreNames[i2][i1]);
        }
        localDataOutputStream.writeShort(highScoreValues[i1]);
        highScoreHands[i1].write(localDataOutputStream);
        localDataOutputStream.writeUTF(highScoreLabels[i1]);
        localDataOutputStream.writeInt(highScorePrizes[i1]);
        for (int i2 = 0; i2 != 4; i2++) {
          localDataOutputStream.writeByte(highScoreTrophies[i1][i2]);
        }
      }
    } catch (Exception localException) {
    }
    saveRecord("SETTINGS", 0, localByteArrayOutputStream.toByteArray());
  }

  /**
   * Reads SETTINGS in the order saveSettings writes it, replacing the high-score arrays. Returns
   * false when the record is missing or a read fails; values read before the failure stay set.
   */
  public boolean loadSettings()
  {
    byte[] arrayOfByte = loadRecord("SETTINGS", 0);
    if (arrayOfByte == null) {
      return false;
    }
    ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
    DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
    try {
      soundOn = localDataInputStream.readBoolean();
      playerName = localDataInputStream.readUTF();
      normalSaved = localDataInputStream.readBoolean();
      tournamentOn = localDataInputStream.readBoolean();
      difficulty = localDataInputStream.readByte();
      savedCursor = localDataInputStream.readShort();
      showCongrats = localDataInputStream.readBoolean();
      PokerTable.autoCheck = localDataInputStream.readBoolean();
      PokerTable.fastDeal = localDataInputStream.readBoolean();
      PokerTable.showHints = localDataInputStream.readBoolean();
      storedByte = localDataInputStream.readByte();
      highScoreNames = new String[3][5];
      highScoreHands = new Hand[5];
      highScoreLabels = new String[5];
      highScoreValues = new short[5];
      highScorePrizes = new int[5];
      highScoreTrophies = new byte[5][4];
      for (int i1 = 0; i1 != 5; i1++) {
        for (int i2 = 0; i2 != 3; i2++) {
          highScoreNames[i2][i1] = localDataInputStream.readUTF();
        }
        highScoreValues[i1] = localDataInputStream.readShort();
        highScoreHands[i1] = new Hand();
        highScoreHands[i1].read(localDataInputStream);
        highScoreLabels[i1] = localDataInputStream.readUTF();
        highScorePrizes[i1] = localDataInputStream.readInt();
        for (int i2 = 0; i2 != 4; i2++) {
          highScoreTrophies[i1][i2] = localDataInputStream.readByte();
        }
      }
      return true;
    } catch (Exception localException1) {
      localException1.printStackTrace();
      return false;
    }
  }

  /**
   * Saves the data as the single record of store paramString, replacing the whole store. It first
   * checks that the free space plus the store's current size is at least twice the data size, e.g.
   * 800 bytes for a 400-byte record. Lack of room or an error marks storage full and raises
   * storageError, after which saves return false at once.
   */
  public static boolean saveRecord(String paramString, int recordId, byte[] paramArrayOfByte)
  {
    if (storageFull) {
      return false;
    }
    boolean bool = false;
    RecordStore localRecordStore = null;
    try {
      // the room there will be once the old store is gone, checked before it goes
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      int room = localRecordStore.getSizeAvailable() + localRecordStore.getSize();
      localRecordStore.closeRecordStore();
      if (room < paramArrayOfByte.length * 2) {
        storageFull = true;
        storageError = true;
        return bool;
      }
      try {
        // Deleting a store that doesn't exist throws, and that exception is ignored.
        RecordStore.deleteRecordStore(paramString);
      } catch (Exception localException) {
      }
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      // The record is added only if the new store reports enough room. Otherwise false is returned
      // without marking storage full.
      if (localRecordStore.getSizeAvailable() >= paramArrayOfByte.length) {
        localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
        bool = true;
      }
    } catch (Exception localException1) {
      localException1.printStackTrace();
      storageFull = true;
      storageError = true;
      return bool;
    }
    if (localRecordStore != null) {
      try {
        localRecordStore.closeRecordStore();
      } catch (Exception localException2) {
      }
    }
    System.gc();
    return bool;
  }

  public static void writeRecord(String paramString, byte[] paramArrayOfByte)
  {
  }

  /**
   * Marks the menu for a full redraw and restarts the music that hideNotify found playing.
   */
  public void showNotify()
  {
    pendingRepaint = true;
    if (SoundManager.useMmapi && resumeOnShow) {
      playSound(MidiPlayer.current);
      resumeOnShow = false;
    }
    if (!SoundManager.useMmapi && resumeOnShow) {
      playSound(SoundManager.currentSound);
      resumeOnShow = false;
    }
  }

  /**
   * Remembers whether track 7, 5, 6 or 3 was playing so showNotify can restart it. Then stops
   * sound and pauses a game in play, unless it is in phase 14 or 15.
   */
  public void hideNotify()
  {
    if (soundOn) {
      if (SoundManager.useMmapi) {
        int k = MidiPlayer.current;
        if ((k == 7 || k == 5 || k == 6 || k == 3) && MidiPlayer.players[k].getState() == Player.STARTED) {
          resumeOnShow = true;
        }
      }
      if (!SoundManager.useMmapi) {
        int m = SoundManager.currentSound;
        if ((m == 7 || m == 5 || m == 6 || m == 3) && SoundManager.sounds[m].getState() == 0) {
          resumeOnShow = true;
        }
      }
      stopSound();
    }
    if (!menuActive && state == 2 && PokerTable.phase != 14 && PokerTable.phase != 15) {
      gotoMenu(MENU_PAUSE);
      MenuItem.animationFrame = 0;
      repaintNow();
    }
  }

  /**
   * Walks the PNG chunks from offset (callers pass 8, past the PNG signature). Returns the offset
   * of the first chunk of type chunkType, at its length field, or -1 when the walk passes the end.
   * Each chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC, so a miss advances by
   * 12 plus the length.
   */
  public static final int findChunk(byte[] paramArrayOfByte, int chunkType, int offset)
  {
    int found = 0;
    do {
      int m = ((paramArrayOfByte[offset] & 0xFF) << 24) + ((paramArrayOfByte[offset + 1] & 0xFF) << 16)
              + ((paramArrayOfByte[offset + 2] & 0xFF) << 8) + (paramArrayOfByte[offset + 3] & 0xFF);
      if (((paramArrayOfByte[offset + 4] & 0xFF) << 24) + ((paramArrayOfByte[offset + 5] & 0xFF) << 16)
              + ((paramArrayOfByte[offset + 6] & 0xFF) << 8) + (paramArrayOfByte[offset + 7] & 0xFF) == chunkType) {
        found = 1;
      } else {
        offset += 8;
        offset += m;
        offset += 4;
      }
    } while (found == 0 && offset < paramArrayOfByte.length);
    if (offset < paramArrayOfByte.length) {
      return offset;
    }
    return -1;
  }

  /**
   * Decodes the PNG and draws it with transform paramInt into a new image through the DirectUtils
   * graphics. Width and height come from IHDR and are swapped for a non-square image when the
   * transform shares a bit with the mask.
   */
  public static final Image decodeDirectImage(byte[] paramArrayOfByte, int paramInt)
  {
    int i = findChunk(paramArrayOfByte, PNG_IHDR, 8);
    i += 8;
    int j = ((paramArrayOfByte[i] & 0xFF) << 24) + ((paramArrayOfByte[i + 1] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 2] & 0xFF) << 8) + (paramArrayOfByte[i + 3] & 0xFF);
    int k = ((paramArrayOfByte[i + 4] & 0xFF) << 24) + ((paramArrayOfByte[i + 5] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 6] & 0xFF) << 8) + (paramArrayOfByte[i + 7] & 0xFF);
    if ((paramInt & 0x15E) > 0 && j != k) {
      int m = j;
      j = k;
      k = m;
    }
    Image localImage = DirectUtils.createImage(j, k, 0);
    DirectUtils.getDirectGraphics(localImage.getGraphics())
            .drawImage(Image.createImage(paramArrayOfByte, 0, paramArrayOfByte.length), 0, 0, TOP_LEFT, paramInt);
    return localImage;
  }

  // finds the chunk and returns its length
  public static final int findChunkLength(byte[] paramArrayOfByte, int chunkType, int offset)
  {
    // Same walk as findChunk, but returns the matching chunk's data length instead of its offset.
    int found = 0;
    int j;
    do {
      j = ((paramArrayOfByte[offset] & 0xFF) << 24) + ((paramArrayOfByte[offset + 1] & 0xFF) << 16)
              + ((paramArrayOfByte[offset + 2] & 0xFF) << 8) + (paramArrayOfByte[offset + 3] & 0xFF);
      if (((paramArrayOfByte[offset + 4] & 0xFF) << 24) + ((paramArrayOfByte[offset + 5] & 0xFF) << 16)
              + ((paramArrayOfByte[offset + 6] & 0xFF) << 8) + (paramArrayOfByte[offset + 7] & 0xFF) == chunkType) {
        found = 1;
      } else {
        offset += 8;
        offset += j;
        offset += 4;
      }
    } while (found == 0 && offset < paramArrayOfByte.length);
    if (offset < paramArrayOfByte.length) {
      return j;
    }
    return -1;
  }

  /**
   * Fills the byte-wise CRC-32 table from the reflected polynomial 0xEDB88320, one entry per byte
   * value, and marks it ready.
   */
  public static final void initCrcTable()
  {
    int i = 256;
    while (--i >= 0) {
      long l3 = i;
      for (int j = 0; j < 8; j++) {
        if ((l3 & 1L) != 0L) {
          l3 = 0xEDB88320L ^ l3 >> 1;
        } else {
          l3 >>= 1;
        }
      }
      crcTable[i] = (int) l3;
    }
    crcReady = true;
  }

  /**
   * Computes the CRC-32 of paramInt2 bytes starting at paramInt1 and writes it big-endian into the
   * four bytes that follow. For a PNG chunk the range starts at the type field, so the result
   * lands in the chunk's CRC slot.
   */
  public static final void writeCrc(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    long l2 = 4294967295L;
    if (!crcReady) {
      initCrcTable();
    }
    for (int i = 0; i < paramInt2; i++) {
      l2 = crcTable[(int) ((l2 ^ paramArrayOfByte[paramInt1 + i] & 0xFF) & 0xFFL)] & 0xFFFFFFFFL ^ l2 >> 8;
    }
    long crc = l2 ^ 0xFFFFFFFFL;
    int k = paramInt1 + paramInt2;
    paramArrayOfByte[k] = (byte) (crc >> 24);
    paramArrayOfByte[k + 1] = (byte) (crc >> 16);
    paramArrayOfByte[k + 2] = (byte) (crc >> 8);
    paramArrayOfByte[k + 3] = (byte) crc;
  }

  /**
   * Returns a mirrored image built from a copy of the PNG bytes, leaving the caller's array
   * unchanged.
   */
  public static Image loadMirroredImage(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = new byte[paramArrayOfByte.length];
    System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, arrayOfByte.length);
    mirrorPng(arrayOfByte);
    return Image.createImage(arrayOfByte, 0, arrayOfByte.length);
  }

  /**
   * Same steps as decodeDirectImage.
   */
  public static Image decodeDirectImageCopy(byte[] paramArrayOfByte, int paramInt)
  {
    int i = findChunk(paramArrayOfByte, PNG_IHDR, 8);
    i += 8;
    int j = ((paramArrayOfByte[i] & 0xFF) << 24) + ((paramArrayOfByte[i + 1] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 2] & 0xFF) << 8) + (paramArrayOfByte[i + 3] & 0xFF);
    int k = ((paramArrayOfByte[i + 4] & 0xFF) << 24) + ((paramArrayOfByte[i + 5] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 6] & 0xFF) << 8) + (paramArrayOfByte[i + 7] & 0xFF);
    if ((paramInt & 0x15E) > 0 && j != k) {
      int m = j;
      j = k;
      k = m;
    }
    Image localImage = DirectUtils.createImage(j, k, 0);
    DirectUtils.getDirectGraphics(localImage.getGraphics())
            .drawImage(Image.createImage(paramArrayOfByte, 0, paramArrayOfByte.length), 0, 0, TOP_LEFT, paramInt);
    return localImage;
  }

  // Mirrors the pixel rows of an uncompressed PNG in place and rewrites its checksums
  public static void mirrorPng(byte[] paramArrayOfByte)
  {
    // Treats the image as one byte per pixel in a single stored block. A row is a filter byte plus
    // width bytes, so the row stride is width + 1.
    int i = findChunk(paramArrayOfByte, PNG_IHDR, 8);
    i += 8;
    int j = ((paramArrayOfByte[i] & 0xFF) << 24) + ((paramArrayOfByte[i + 1] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 2] & 0xFF) << 8) + (paramArrayOfByte[i + 3] & 0xFF);
    int k = ((paramArrayOfByte[i + 4] & 0xFF) << 24) + ((paramArrayOfByte[i + 5] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 6] & 0xFF) << 8) + (paramArrayOfByte[i + 7] & 0xFF);
    int dataOffset = findChunk(paramArrayOfByte, PNG_IDAT, 8);
    dataOffset += 4;
    dataOffset += 4;
    // skip the zlib header and the stored block header
    dataOffset += 7;
    int m = dataOffset + 1;
    int n = m + j - 1;
    int i1 = j + 1;
    int i2 = i1 * k;
    // Swaps columns from both ends toward the middle in every row. With width 4 and a stride of 5,
    // column 0 swaps with 3 and column 1 with 2; an odd middle column stays put.
    int i3 = j >> 1;
    while (--i3 >= 0) {
      int i4 = k;
      while (--i4 >= 0) {
        byte b3 = paramArrayOfByte[m];
        paramArrayOfByte[m] = paramArrayOfByte[n];
        paramArrayOfByte[n] = b3;
        m += i1;
        n += i1;
      }
      m -= i2;
      n -= i2;
      m++;
      n--;
    }
    // The Adler-32 covers the pixel data: the IDAT length minus the 7 header bytes and the 4-byte
    // checksum. The CRC then covers the type, headers, data and checksum.
    int i5 = findChunkLength(paramArrayOfByte, PNG_IDAT, 8);
    i5 -= 7;
    i5 -= 4;
    writeAdler(paramArrayOfByte, dataOffset, i5);
    dataOffset -= 7;
    dataOffset -= 4;
    // 11: the chunk type (4) and the zlib and block headers (7)
    writeCrc(paramArrayOfByte, dataOffset, 11 + i5 + 4);
  }

  /**
   * Computes the Adler-32 of paramInt2 bytes starting at paramInt1, with both sums reduced modulo
   * 65521, and writes it big-endian into the four bytes that follow.
   */
  public static final void writeAdler(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
  {
    int i = 1;
    int j = 0;
    for (int k = 0; k < paramInt2; k++) {
      i = (i + (paramArrayOfByte[paramInt1 + k] & 0xFF)) % ADLER_MODULUS;
      j = (j + i) % ADLER_MODULUS;
    }
    int m = (j << 16) + i;
    int n = paramInt1 + paramInt2;
    paramArrayOfByte[n] = (byte) (m >> 24);
    paramArrayOfByte[n + 1] = (byte) (m >> 16);
    paramArrayOfByte[n + 2] = (byte) (m >> 8);
    paramArrayOfByte[n + 3] = (byte) m;
  }

  /**
   * Clears every key flag and sets digitKey to -1; keyRepeat is left alone.
   */
  public static void resetInputFlags()
  {
    starPressed = false;
    hashPressed = false;
    upPressed = false;
    downPressed = false;
    leftPressed = false;
    rightPressed = false;
    actionPressed = false;
    selectPressed = false;
    backPressed = false;
    digitKey = -1;
  }

  // Builds a horizontally mirrored copy of an uncompressed PNG
  public static final Image rebuildPng(byte[] paramArrayOfByte, int paramInt)
  {
    // Works on PNGs whose IDAT is a single stored block of rows, each with a filter byte.
    // Everything before IDAT and the chunks after it are copied unchanged.
    int i = findChunk(paramArrayOfByte, PNG_IHDR, 8);
    int k = i;
    int m = findChunkLength(paramArrayOfByte, PNG_IHDR, 8);
    i += 8;
    int n = ((paramArrayOfByte[i] & 0xFF) << 24) + ((paramArrayOfByte[i + 1] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 2] & 0xFF) << 8) + (paramArrayOfByte[i + 3] & 0xFF);
    int i1 = ((paramArrayOfByte[i + 4] & 0xFF) << 24) + ((paramArrayOfByte[i + 5] & 0xFF) << 16)
            + ((paramArrayOfByte[i + 6] & 0xFF) << 8) + (paramArrayOfByte[i + 7] & 0xFF);
    // Bytes per pixel come from the IHDR colour type: a palette gives 1, the colour bit adds 2 and
    // the alpha bit adds 1, so RGB is 3 and RGBA is 4.
    byte b1 = paramArrayOfByte[i + 9];
    int i2 = 1;
    if ((b1 & 0x1) == 0) {
      if ((b1 & 0x2) != 0) {
        i2 += 2;
      }
      if ((b1 & 0x4) != 0) {
        i2++;
      }
    }
    int i3 = 0;
    // For paramInt 5 or 6, the output grows by width minus height, and IHDR gets width and height
    // swapped with a new CRC over its type and data.
    if (paramInt == 5 || paramInt == 6) {
      i3 = n - i1;
    }
    byte[] arrayOfByte = new byte[paramArrayOfByte.length + i3];
    int i4 = findChunk(paramArrayOfByte, PNG_IDAT, 8);
    System.arraycopy(paramArrayOfByte, 0, arrayOfByte, 0, i4);
    if (i3 != 0) {
      int j = k;
      j += 8;
      arrayOfByte[j] = (byte) (i1 >> 24);
      arrayOfByte[j + 1] = (byte) (i1 >> 16);
      arrayOfByte[j + 2] = (byte) (i1 >> 8);
      arrayOfByte[j + 3] = (byte) i1;
      arrayOfByte[j + 4] = (byte) (n >> 24);
      arrayOfByte[j + 5] = (byte) (n >> 16);
      arrayOfByte[j + 6] = (byte) (n >> 8);
      arrayOfByte[j + 7] = (byte) n;
      j -= 4;
      writeCrc(arrayOfByte, j, m + 4);
    }
    // Writes the IDAT length and type, then a zlib header and a stored block header whose second
    // length is the ones' complement of the first, as deflate requires.
    int j = i4;
    int i5 = findChunkLength(paramArrayOfByte, PNG_IDAT, 8) + i3;
    arrayOfByte[j] = (byte) (i5 >> 24);
    arrayOfByte[j + 1] = (byte) (i5 >> 16);
    arrayOfByte[j + 2] = (byte) (i5 >> 8);
    arrayOfByte[j + 3] = (byte) i5;
    j += 4;
    arrayOfByte[j] = 73;
    arrayOfByte[j + 1] = 68;
    arrayOfByte[j + 2] = 65;
    arrayOfByte[j + 3] = 84;
    j += 4;
    i5 -= 7;
    i5 -= 4;
    arrayOfByte[j] = 120;
    arrayOfByte[j + 1] = -38;
    arrayOfByte[j + 2] = 1;
    arrayOfByte[j + 3] = (byte) i5;
    arrayOfByte[j + 4] = (byte) (i5 >> 8);
    arrayOfByte[j + 5] = (byte) (65535 - i5);
    arrayOfByte[j + 6] = (byte) (65535 - i5 >> 8);
    j += 7;
    // Skips the first row's filter byte, which stays as the zero of the new array.
    j++;
    // The source starts at the last pixel of row 0 and steps back one pixel per copy. After each
    // row it jumps forward by twice the row size less one, to the last pixel of the next row, and
    // a 0 filter byte is written before each following row.
    int i7 = i2 * n + 1;
    int i10 = j + i7 - 1 - i2;
    int i11 = -i2;
    int i8 = i7 * 2 - 1;
    int rows = i1;
    while (--rows >= 0) {
      int i9 = n;
      while (--i9 >= 0) {
        System.arraycopy(paramArrayOfByte, i10, arrayOfByte, j, i2);
        j += i2;
        i10 += i11;
      }
      arrayOfByte[j] = 0;
      i10 += i8;
      j++;
    }
    // Writes the checksums as in mirrorPng, then copies the chunks that followed IDAT behind the
    // new CRC.
    int checksumOffset = i4;
    checksumOffset += 4;
    checksumOffset += 4;
    checksumOffset += 7;
    writeAdler(arrayOfByte, checksumOffset, i5);
    checksumOffset -= 7;
    checksumOffset -= 4;
    writeCrc(arrayOfByte, checksumOffset, 11 + i5 + 4);
    System.arraycopy(paramArrayOfByte, i4 + 4 + 4 + 7 + i7 * i1 + 4 + 4, arrayOfByte, checksumOffset + (15 + i5 + 4),
            paramArrayOfByte.length - (i4 + 4 + 4 + 7 + i7 * i1 + 4 + 4));
    return Image.createImage(arrayOfByte, 0, arrayOfByte.length);
  }

  /**
   * Opens a resource on the shared stream, replacing any earlier one; callers pair it with
   * closeResource.
   */
  public static final void openResource(String paramString)
  {
    System.gc();
    dataStream = new DataInputStream(paramString.getClass().getResourceAsStream(paramString));
  }

  /**
   * Closes and drops the shared stream, printing any close error.
   */
  public static final void closeResource()
  {
    try {
      dataStream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    dataStream = null;
    System.gc();
  }

  /**
   * Reads an int length, then that many bytes.
   */
  public static final byte[] readByteArray() throws IOException
  {
    byte[] arrayOfByte = new byte[dataStream.readInt()];
    dataStream.readFully(arrayOfByte);
    return arrayOfByte;
  }

  /**
   * The stored length counts bytes, so it is divided by 4 to get the number of ints.
   */
  public static final int[] readIntArray() throws IOException
  {
    int i = dataStream.readInt() >> 2;
    int[] arrayOfInt = new int[i];
    for (int j = 0; j < i; j++) {
      arrayOfInt[j] = dataStream.readInt();
    }
    return arrayOfInt;
  }

  /**
   * Reads an int count, then that many shorts.
   */
  public static final short[] readShortArray() throws IOException
  {
    int i = dataStream.readInt();
    short[] arrayOfShort = new short[i];
    for (int j = 0; j < i; j++) {
      arrayOfShort[j] = dataStream.readShort();
    }
    return arrayOfShort;
  }

  /**
   * Reads entries that share a common prefix. The prefix is stored once and copied in front of
   * each entry's remaining bytes. Entries are filled from the last index down.
   */
  public static final byte[][] readByteMatrix() throws IOException
  {
    int i = dataStream.readInt();
    byte[][] arrayOfByte1 = new byte[i][];
    int k = dataStream.readInt();
    byte[] arrayOfByte2 = new byte[k];
    dataStream.read(arrayOfByte2);
    while (--i >= 0) {
      int j = dataStream.readInt();
      byte[] arrayOfByte3 = new byte[j];
      System.arraycopy(arrayOfByte2, 0, arrayOfByte3, 0, k);
      dataStream.readFully(arrayOfByte3, k, j - k);
      arrayOfByte1[i] = arrayOfByte3;
    }
    return arrayOfByte1;
  }

  /**
   * Works like readByteMatrix, but decodes each assembled byte run into an Image.
   */
  public static final Image[] readImageArray() throws IOException
  {
    int k = dataStream.readInt();
    Image[] arrayOfImage = new Image[k];
    int j = dataStream.readInt();
    byte[] arrayOfByte1 = new byte[j];
    dataStream.readFully(arrayOfByte1);
    while (--k >= 0) {
      int i = dataStream.readInt();
      byte[] arrayOfByte2 = new byte[i];
      System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 0, j);
      dataStream.readFully(arrayOfByte2, j, i - j);
      arrayOfImage[k] = Image.createImage(arrayOfByte2, 0, i);
    }
    return arrayOfImage;
  }

  /**
   * Reads paramInt consecutive images from the shared stream.
   */
  public static final Image[] readImages(int paramInt) throws IOException
  {
    Image[] arrayOfImage = new Image[paramInt];
    for (int i = 0; i < paramInt; i++) {
      arrayOfImage[i] = readImage();
    }
    return arrayOfImage;
  }

  /**
   * Reads a counted short array and then closes the shared stream.
   */
  public static final short[] readShortArrayAndClose() throws IOException
  {
    short[] arrayOfShort = new short[dataStream.readInt()];
    for (int i = 0; i < arrayOfShort.length; i++) {
      arrayOfShort[i] = dataStream.readShort();
    }
    dataStream.close();
    System.gc();
    return arrayOfShort;
  }

  /**
   * Reads a counted string table from its own stream, leaving dataStream untouched.
   */
  public static final String[] readStringTableAlt(String paramString) throws IOException
  {
    DataInputStream localDataInputStream = new DataInputStream(paramString.getClass().getResourceAsStream(paramString));
    int i = localDataInputStream.readInt();
    String[] arrayOfString = new String[i];
    for (int j = 0; j < i; j++) {
      arrayOfString[j] = localDataInputStream.readUTF();
    }
    localDataInputStream.close();
    return arrayOfString;
  }

  /**
   * Reads exactly count strings from its own stream; the resource stores no count.
   */
  public static final String[] readStringTableN(String paramString, int count) throws IOException
  {
    DataInputStream localDataInputStream = new DataInputStream(paramString.getClass().getResourceAsStream(paramString));
    String[] arrayOfString = new String[count];
    for (int i = 0; i < count; i++) {
      arrayOfString[i] = localDataInputStream.readUTF();
    }
    localDataInputStream.close();
    return arrayOfString;
  }

  /**
   * Reads an int length and decodes that many bytes as an image.
   */
  public static final Image readImage() throws IOException
  {
    int i = dataStream.readInt();
    byte[] arrayOfByte = new byte[i];
    dataStream.readFully(arrayOfByte);
    return Image.createImage(arrayOfByte, 0, i);
  }

  /**
   * Reads a byte count of entries, each with its own byte length. A length of -1 stores a null
   * entry.
   */
  public static final byte[][] readSignedByteMatrix() throws IOException
  {
    byte b1 = dataStream.readByte();
    byte[][] arrayOfByte = new byte[b1][];
    for (int i = 0; i < b1; i++) {
      byte b3 = dataStream.readByte();
      if (b3 == -1) {
        arrayOfByte[i] = null;
      } else {
        arrayOfByte[i] = new byte[b3];
        dataStream.readFully(arrayOfByte[i], 0, b3);
      }
    }
    return arrayOfByte;
  }
}
