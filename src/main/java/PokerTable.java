/*
 * Plays Texas hold'em hands as a state machine in phase: update reads the keys and moves from
 * phase to phase, tick advances the dealing, board and intro animations and the table scroll, and
 * draw paints whatever phase is current. A hand runs newHand, dealing (3), a betting round set up
 * in 5, turns in 6 for opponents and 7 for the human, board cards (9), showdown (11) and endHand
 * (12); messages (10) and stops (8) keep the following phase in resume. Most state is static,
 * shared with the menus, the saved game and Player2, and saveState and loadGame must keep the same
 * field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

// The table and the game of Texas hold'em: seats, deal, betting, pots, showdown, the opponents' play, drawing
public class PokerTable
{
  public static Player2[] players;
  public static int playerCount;
  public static int activePlayer;
  public static int dealerIndex;
  public static int characterCount;
  public static int customIndex;
  public static byte[] hairStyles;
  public static byte[] faces;
  public static byte[] skinTones;
  public static byte[] accessories;
  // play style per character (0..9): aggression, looseness, wildness
  public static byte[][] styles;
  public static int phase;
  public static int subPhase;
  public static int lastPhase;
  public static int bettingRound;
  /**
   * The human's highest chip count so far; at the end of a won normal game, the chips plus the
   * prize.
   */
  public static int money;
  public static int handsPlayed;
  public static int finishPosition;
  public static int prizeMoney;
  public static int tournamentScore;
  /**
   * -1 is no trophy; slots 0 to 2 hold the round medals and slot 3 the cup level.
   */
  public static byte[] trophies = { -1, -1, -1, -1 };
  public static boolean tournamentFinished;
  public static boolean autoCheck;
  public static boolean fastDeal;
  public static boolean showHints;
  public static boolean skipMessages;
  public static boolean inputReceived;
  public static long pauseStartTime;
  public static long totalPausedTime;
  public static long endTimer;
  // phase 14: the round's title, and its stakes
  public static String roundTitle;
  public static TextDialog roundStakes;
  public static short[] particleX;
  public static short[] particleY;
  public static int[] particleSpeed;
  public static int cardWidth;
  public static int cardHeight;
  public static int cardBackWidth;
  public static int emblemWidth;
  public static int emblemX;
  public static int emblemY;
  public static int backgroundWidth;
  public static int backgroundMinX;
  public static int scrollLimit;
  public static int frameWidth;
  public static int frameFillWidth;
  public static int frameBottom;
  public static int markerWidth;
  public static int panelClipHeight = 200;
  public static int panelY = 168;
  public static int portraitY = 130;
  public static int scrollArrowX = 168;
  public static int softKeyY = 218;
  // hands since the round (or the normal game) began: the blinds double every 10
  static int roundHands;
  /**
   * Built in the constructor and shuffled in place each hand; deckPos is the next card to deal.
   */
  static Card[] deck = new Card[52];
  static int deckPos;
  static Card[] board = new Card[5];
  static int boardCount;
  /**
   * currentBet is the highest bet of the current street, and minRaise the least amount a raise
   * must add to it.
   */
  static int currentBet;
  static int minRaise;
  static int bigBlind;
  /**
   * Raises on this street, reset in phase 5; opponents stop raising after three.
   */
  static int raises;
  public boolean busy;
  public boolean messageDone;
  public long messageTimeout;
  public boolean gameLoaded;
  public String statusLine = "";
  private TextDialog message;
  private String hintText;
  // the phase that follows a message or a stop
  private int resume;
  // hole cards and board cards shown so far
  private int dealt;
  private int shown;
  private boolean reveal;
  // the human's action (0 fold, 1 check/call, 2 bet/raise) and bet level
  private int choice;
  private int amount;
  // table scroll, and the view chosen with left/right (-1 follows the active player)
  private int scroll;
  private int view;
  static final int[] SKIN = { 0xF0C8A0, 0xD8A070, 0xA06840, 0x6A4028 };
  static final int[] HAIR = { 0x201810, 0x6A4020, 0xE0C060, 0xA83818, 0xB0B0B0, 0x3A2A1A };
  static final int[] SHIRT = { 0x2848A8, 0xA82838, 0x288848, 0x705880, 0xFFD700 };

  /**
   * Card i gets suit i & 3 and value i >> 2, so values 0 to 12 and suits 0 to 3; card 13 is suit
   * 1, value 3.
   */
  public PokerTable(PokerGame game)
  {
    for (int i = 0; i != 52; i++) {
      deck[i] = new Card(i & 3, i >> 2);
    }
  }

  static String t(int i)
  {
    return PokerGame.textTable[i];
  }

  static int rnd(int n)
  {
    return PokerGame.randomNonNegative(n);
  }

  // setState(5) starts the tutorial with the menus off; a normal game starts from a menu, whatever the state
  static boolean tutorial()
  {
    return PokerGame.instance.state == 5 && !PokerGame.instance.menuActive;
  }

  public static String formatMoney(int v)
  {
    return "$" + v;
  }

  public static int playerX(int i)
  {
    // Seats are 157 pixels apart from x = 27, so seat 4 is at 655; the table is wider than the
    // screen and scrolls.
    return 27 + i * 157;
  }

  public static int playerY(int i)
  {
    return 168;
  }

  // /pd: the normal game's stakes, then each tournament round's (chips, small blind, big blind, prize)
  public void loadData(DataInputStream in)
  {
    try {
      for (int i = 0; i != 28; i++) {
        int v = in.readInt();
        if (i < 4) {
          Layout.basePayouts[i] = v;
        } else {
          Layout.payouts[(i >> 2) - 1][i & 3] = v;
        }
      }
    } catch (IOException e) {
    }
  }

  // /pg0: count, then per character and for the player's own look: hair, face, skin, accessory, 3 style bytes
  public static void loadCharacters(DataInputStream in)
  {
    try {
      // The arrays get one entry past the characters, at index characterCount, which is
      // customIndex and holds the human's own look.
      customIndex = characterCount = in.readByte();
      int n = characterCount + 1;
      hairStyles = new byte[n];
      faces = new byte[n];
      skinTones = new byte[n];
      accessories = new byte[n];
      styles = new byte[n][3];
      for (int i = 0; i != n; i++) {
        hairStyles[i] = in.readByte();
        faces[i] = in.readByte();
        skinTones[i] = in.readByte();
        accessories[i] = in.readByte();
        in.readFully(styles[i]);
      }
    } catch (IOException e) {
    }
  }

  public static void saveState(DataOutputStream out)
  {
    try {
      // loadGame reads back exactly this order; the human's look comes from the customIndex
      // entries, then each seat writes itself.
      out.writeByte(PokerGame.roundNumber);
      out.writeInt(tournamentScore);
      out.write(trophies);
      out.writeBoolean(PokerGame.payEnabled);
      out.writeBoolean(PokerGame.tableDirty);
      out.writeBoolean(PokerGame.savingState);
      out.writeInt(money);
      out.writeInt(handsPlayed);
      out.writeInt(roundHands);
      out.writeByte(dealerIndex);
      out.writeByte(hairStyles[customIndex]);
      out.writeByte(faces[customIndex]);
      out.writeByte(skinTones[customIndex]);
      out.writeByte(accessories[customIndex]);
      out.writeByte(playerCount);
      for (int i = 0; i != playerCount; i++) {
        players[i].write(out);
      }
    } catch (IOException e) {
    }
  }

  public void loadGame(DataInputStream in)
  {
    try {
      PokerGame.roundNumber = in.readByte();
      tournamentScore = in.readInt();
      in.readFully(trophies);
      PokerGame.payEnabled = in.readBoolean();
      PokerGame.tableDirty = in.readBoolean();
      PokerGame.savingState = in.readBoolean();
      money = in.readInt();
      handsPlayed = in.readInt();
      roundHands = in.readInt();
      dealerIndex = in.readByte();
      hairStyles[customIndex] = in.readByte();
      faces[customIndex] = in.readByte();
      skinTones[customIndex] = in.readByte();
      accessories[customIndex] = in.readByte();
      players = new Player2[playerCount = in.readByte()];
      for (int i = 0; i != playerCount; i++) {
        // Java evaluates arguments left to right, so the name is read before the character byte,
        // matching Player2.write; read then continues from look.
        players[i] = new Player2(in.readUTF(), 1, in.readByte(), playerX(i), playerY(i));
        players[i].read(in);
      }
    } catch (IOException e) {
    }
  }

  // a new normal game or tutorial (a loaded game keeps its players)
  public void resetPlayers(boolean fromSave)
  {
    if (!fromSave) {
      // The human always takes seat 0 with the custom look; seat then fills the other seats, and
      // everybody starts with the normal game's starting chips.
      players = new Player2[] { new Player2(PokerGame.playerName, 0, 0, playerX(0), playerY(0)) };
      players[0].applyAppearance(customIndex);
      seat(tutorial() ? 3 : 5);
      for (int i = 0; i != playerCount; i++) {
        players[i].chips = Layout.basePayouts[0];
      }
      money = Layout.basePayouts[0];
      handsPlayed = roundHands = 0;
      dealerIndex = rnd(playerCount);
    }
  }

  // the human and n - 1 different opponents (the tutorial's are always the first characters)
  void seat(int n)
  {
    Player2 human = players[0];
    players = new Player2[playerCount = n];
    players[0] = human;
    // used is a bit mask of characters taken, so a random pick repeats until it finds a character
    // not seated yet; in the tutorial seat i gets character i - 1.
    for (int i = 1, used = 0, c; i != n; i++) {
      do {
        c = tutorial() ? i - 1 : rnd(characterCount);
      } while ((used >> c & 1) != 0);
      used |= 1 << c;
      players[i] = new Player2(c, 1, playerX(i), playerY(i));
    }
  }

  // a tournament round from the start: new opponents when pick, everybody's chips back, saved when save
  public void endRound(boolean pick, boolean save)
  {
    int r = PokerGame.roundNumber;
    if (pick) {
      // Rounds 0 to 3 seat five players, round 4 four and round 5 three.
      seat(r < 4 ? 5 : 8 - r);
      if (r == 0) {
        handsPlayed = 0;
      }
    }
    for (int i = 0; i != playerCount; i++) {
      players[i].chips = Layout.payouts[r][0];
      players[i].active = true;
    }
    roundHands = 0;
    dealerIndex = rnd(playerCount);
    if (save) {
      PokerGame.savingState = true;
      PokerGame.saveGameState();
      PokerGame.savingState = false;
      // the settings keep tournamentOn / normalSaved, for Continue after a restart
      PokerGame.instance.saveSettings();
    }
  }

  public void startGame(boolean first, boolean unused)
  {
    // Phase 1 makes the next update call newHand; resume 1 makes a message or stop lead there too.
    phase = 1;
    resume = 1;
    messageTimeout = 0;
    bettingRound = boardCount = dealt = activePlayer = 0;
    view = -1;
    statusLine = "";
    pauseStartTime = System.currentTimeMillis();
  }

  public void setPhase(int p)
  {
    phase = p;
    subPhase = 0;
    inputReceived = false;
    // When newRound is set the round is first reset with new opponents and saved, then the title
    // and stakes of roundNumber are built.
    if (p == 14) {
      if (PokerGame.newRound) {
        PokerGame.newRound = false;
        endRound(true, true);
      }
      PokerGame.savingState = false;
      int r = PokerGame.roundNumber;
      int[] st = Layout.payouts[r];
      // Rounds 0 to 3 are numbered 1 to 4 after text 47; round 4 takes text 58 and round 5 text
      // 48.
      roundTitle = r < 4 ? t(47) + " " + (r + 1) : t(r == 4 ? 58 : 48);
      roundStakes = new TextDialog(t(221) + ": $" + st[0] + "\\N" + t(222) + ": $" + st[1] + "/$" + st[2] + "\\N" + t(365) + " $"
              + st[3] + "\\N \\N" + t(273) + ": " + formatMoney(tournamentScore), null, 132, 80, PokerGame.smallFont);
    } else if (p == 15) {
      particleX = new short[125];
      particleY = new short[125];
      particleSpeed = new int[125];
      for (int i = 0; i != 125; i++) {
        initParticle(i);
      }
    }
  }

  // p now, or when fast-forwarding a stop (phase 8) that leads to p
  void finish(int p)
  {
    resume = p;
    // In phase 8 update calls finish again, so the game waits there while skipMessages stays on
    // and enters p once it is off.
    phase = skipMessages ? 8 : p;
  }

  void showMessage(String s, int next)
  {
    // When messages are skipped the game goes straight to next; otherwise phase 10 shows the text
    // and resume holds next.
    resume = next;
    phase = next;
    if (!skipMessages) {
      message = new TextDialog(s, null, 148, 52, PokerGame.smallFont);
      messageDone = false;
      messageTimeout = 0;
      phase = 10;
    }
  }

  public void update()
  {
    long now = System.currentTimeMillis();
    boolean skip = skipMessages;
    if (phase != 7 && (PokerGame.leftPressed || PokerGame.rightPressed)) {
      // Left or right pick a view one seat (157 pixels) from the current scroll, clamped to the
      // table; phase 7 uses these keys for the choice instead.
      view = Math.max(0, Math.min(scrollLimit, scroll + (PokerGame.leftPressed ? -157 : 157)));
    }
    switch (phase) {
    case 0:
      if (tutorial() && PokerGame.menuCursor == 0) {
        break;
      }
      // A messageTimeout of 0, as set by startGame and showMessage, is already past, so the phase
      // is left on the next call.
      if (messageDone || skip || PokerGame.actionPressed || now > messageTimeout) {
        messageDone = false;
        phase = resume;
      }
      break;
    case 1:
      newHand();
      break;
    case 3:
      // tick deals one card per call; fast deal or skip sets dealt to 99, beyond any 2 *
      // playerCount, so all cards show at once.
      if (skip || fastDeal || dealt >= 2 * playerCount) {
        dealt = 99;
        phase = 5;
      }
      break;
    case 5:
      // From the flop on, bets and acted flags are cleared for a new street and the turn starts
      // after the dealer; pre-flop keeps the blinds and the turn starts after the big blind.
      // Folded players keep their fold label.
      if (bettingRound > 0) {
        for (int i = 0; i != playerCount; i++) {
          Player2 q = players[i];
          q.bet = 0;
          q.acted = false;
          if (!q.folded) {
            q.label = -1;
          }
        }
        currentBet = 0;
        minRaise = bigBlind;
        activePlayer = dealerIndex;
      }
      raises = 0;
      nextTurn();
      break;
    case 6:
      if (skip || now > endTimer) {
        think(players[activePlayer]);
      }
      break;
    case 7:
      Player2 q = players[0];
      int max = q.bet + q.chips;
      // fold, check/call, bet/raise, all-in (when more than the least raise)
      int n = max > currentBet + minRaise ? 4 : max > currentBet ? 3 : 2;
      if (PokerGame.leftPressed) {
        choice = (choice + n - 1) % n;
      } else if (PokerGame.rightPressed) {
        choice = (choice + 1) % n;
      }
      if (PokerGame.upPressed) {
        amount += bigBlind;
      } else if (PokerGame.downPressed) {
        amount -= bigBlind;
      } else if (PokerGame.starPressed || PokerGame.hashPressed) {
        // * the least bet, # all the chips
        amount = PokerGame.hashPressed ? max : 0;
      }
      // The amount stays between the least raise, currentBet + minRaise, and the whole stack max,
      // and all-in forces max: with a bet of 40, a least raise of 20 and 500 chips, an amount of 0
      // becomes 60. All-in is acted as a raise to max.
      amount = choice == 3 ? max : Math.max(Math.min(currentBet + minRaise, max), Math.min(max, amount));
      if (PokerGame.actionPressed) {
        act(q, Math.min(choice, 2), amount);
      }
      break;
    case 8:
      finish(resume);
      break;
    case 9:
      if (skip || fastDeal || shown >= boardCount) {
        shown = boardCount;
        phase = 5;
      }
      break;
    case 10:
      if (PokerGame.upPressed) {
        message.scroll(1);
      } else if (PokerGame.downPressed) {
        message.scroll(2);
      }
      break;
    case 11:
      showdown();
      break;
    case 12:
      endHand();
      break;
    case 13:
      PokerGame.instance.gotoMenu(PokerGame.MENU_GAME_WON);
      break;
    case 14:
      // subPhase reaches 7 once the intro has shown every opponent; only then do the keys start
      // play.
      if (subPhase == 7 && (PokerGame.actionPressed || PokerGame.backPressed)) {
        roundTitle = null;
        roundStakes = null;
        startGame(true, false);
      }
      break;
    case 15:
      if (skip) {
        finish(15);
      } else if (inputReceived) {
        tournamentFinished = true;
        PokerGame.tournamentOn = false;
        PokerGame.instance.saveSettings();
        PokerGame.instance.gotoMenu(PokerGame.MENU_STATISTICS);
      }
      break;
    }
  }

  void newHand()
  {
    // Before the settings are loaded the quick help menu opens, and the stop in phase 8 resumes
    // with a new hand.
    if (!PokerGame.settingsLoaded) {
      PokerGame.instance.gotoMenu(PokerGame.MENU_QUICK_HELP);
      resume = 1;
      phase = 8;
      return;
    }
    if (tutorial() && PokerGame.menuCursor == 0) {
      // the tutorial's first texts come before its deal
      phase = 0;
      return;
    }
    // gameMode 0 plays a tournament round's stakes, any other mode the normal game's.
    int[] st = PokerGame.gameMode == 0 ? Layout.payouts[PokerGame.roundNumber] : Layout.basePayouts;
    // The tutorial refills every seat's chips each hand; the normal game saves itself before each
    // hand.
    if (tutorial()) {
      for (int i = 0; i != playerCount; i++) {
        players[i].chips = st[0];
        players[i].active = true;
      }
    } else if (PokerGame.gameMode == 1) {
      PokerGame.saveGameState();
      PokerGame.instance.saveSettings();
    }
    handsPlayed++;
    // The blinds double every ten hands, at most five times: with a big blind of 20, hands 11 to
    // 20 play 40 and from hand 51 on 640. The new level is announced when roundHands has just
    // become 11, 21 and so on.
    int level = Math.min(roundHands++ / 10, 5);
    int small = st[1] << level;
    bigBlind = st[2] << level;
    if (level > 0 && roundHands % 10 == 1) {
      statusLine = t(222) + ": $" + small + "/$" + bigBlind;
    }
    // Fisher–Yates shuffle: each position from the top swaps with a random one at or below it.
    for (int i = 51; i > 0; i--) {
      int j = rnd(i + 1);
      Card c = deck[i];
      deck[i] = deck[j];
      deck[j] = c;
    }
    deckPos = boardCount = shown = dealt = bettingRound = 0;
    reveal = false;
    view = 0;
    // Inactive seats are marked folded but still get two cards, so deckPos and the dealing count
    // stay in seat order.
    for (int i = 0; i != playerCount; i++) {
      Player2 q = players[i];
      q.folded = !q.active;
      q.allIn = q.acted = q.raised = false;
      q.bet = q.total = 0;
      q.label = -1;
      q.hand = new Hand(new Card[] { deck[deckPos++], deck[deckPos++] }, 2);
    }
    // The button moves to the next active seat, and the blinds follow it.
    dealerIndex = next(dealerIndex);
    int s = next(dealerIndex);
    if (next(s) == dealerIndex) {
      // heads-up: the dealer posts the small blind
      s = dealerIndex;
    }
    post(s, small);
    post(activePlayer = next(s), bigBlind);
    // The big blind sets both the bet to call and the least raise; phase 3 then deals.
    currentBet = minRaise = bigBlind;
    phase = 3;
  }

  int next(int i)
  {
    // Skips busted seats; the start seat itself comes back only after a full lap.
    do {
      i = (i + 1) % playerCount;
    } while (!players[i].active);
    return i;
  }

  void post(int i, int a)
  {
    Player2 q = players[i];
    // A short stack posts what it has and is all-in.
    a = Math.min(a, q.chips);
    q.chips -= a;
    q.bet = q.total = a;
    q.allIn = q.chips == 0;
  }

  /**
   * Sums every seat's total, which includes earlier streets and the blinds; showdown clears the
   * totals.
   */
  int pot()
  {
    int p = 0;
    for (int i = 0; i != playerCount; i++) {
      p += players[i].total;
    }
    return p;
  }

  // the next player to act, or the next street, or the showdown
  void nextTurn()
  {
    int live = 0;
    int free = 0;
    for (int i = 0; i != playerCount; i++) {
      if (!players[i].folded) {
        live++;
        if (!players[i].allIn) {
          free++;
        }
      }
    }
    if (live < 2) {
      phase = 11;
      return;
    }
    // A seat must act when it is behind the bet, or when it has not acted and at least one other
    // seat can still bet; once only one seat has chips left and it has matched, the street ends.
    for (int k = 1; k <= playerCount; k++) {
      int i = (activePlayer + k) % playerCount;
      Player2 q = players[i];
      if (!q.folded && !q.allIn && (q.bet < currentBet || !q.acted && free > 1)) {
        activePlayer = i;
        view = -1;
        if (i != 0) {
          phase = 6;
          // Opponents wait 400 to 1099 ms before think runs.
          endTimer = System.currentTimeMillis() + 400 + rnd(700);
        } else if (tutorial() ? bettingRound < 3 : autoCheck && q.bet == currentBet) {
          act(q, 1, 0);
        } else {
          choice = 1;
          amount = 0;
          int s = strength(q);
          // The hint names the made hand once the board has cards, then rates the strength: above
          // 59, 35 to 59, or below.
          hintText = (boardCount > 0 ? t(189 + q.hand.rank) + " - " : "") + t(s > 59 ? 223 : s > 34 ? 224 : 225);
          phase = 7;
        }
        return;
      }
    }
    if (bettingRound == 3) {
      phase = 11;
      return;
    }
    bettingRound++;
    // The flop adds three cards to the board, the turn and river one each.
    for (int n = bettingRound == 1 ? 3 : 1; n > 0; n--) {
      board[boardCount++] = deck[deckPos++];
    }
    phase = 9;
  }

  // a: 0 fold, 1 check or call, 2 bet or raise to the bet level to (all-in when short)
  void act(Player2 q, int a, int to)
  {
    int sound = 4;
    if (a == 0) {
      q.folded = true;
      q.foldCount++;
      q.handsEnded++;
      q.label = 37;
      if (bettingRound == 0) {
        q.preflopFolds++;
      } else if (bettingRound == 1) {
        q.flopFolds++;
      } else if (bettingRound == 2) {
        q.turnFolds++;
      } else {
        q.riverFolds++;
      }
    } else {
      // to is the total bet level, not the chips added: with 20 already in and to = 100, 80 chips
      // go in, capped by the stack.
      int amt = Math.min(q.chips, (a == 1 ? currentBet : to) - q.bet);
      q.chips -= amt;
      q.bet += amt;
      q.total += amt;
      sound = amt == 0 ? 2 : 1;
      if (q.bet > currentBet) {
        if (currentBet == 0) {
          q.betCount++;
          q.label = 203;
        } else {
          q.raiseCount++;
          q.label = 38;
          q.raised = true;
        }
        // The least raise grows with the largest raise: from a bet of 40 with a least raise of 20,
        // a raise to 100 makes it 60. Every seat must then answer the new bet.
        minRaise = Math.max(minRaise, q.bet - currentBet);
        currentBet = q.bet;
        raises++;
        for (int i = 0; i != playerCount; i++) {
          players[i].acted = false;
        }
      } else if (amt == 0) {
        q.checkCount++;
        q.label = 201;
      } else {
        q.callCount++;
        q.label = 202;
      }
      // Emptying the stack, by a call or a raise, shows all-in instead.
      if (q.allIn = q.chips == 0) {
        q.label = 215;
      }
    }
    q.acted = true;
    PokerGame.instance.playSound(sound);
    nextTurn();
  }

  // 0..100 and more: pre-flop from the hole cards, then from the made hand (less when the board makes it)
  int strength(Player2 q)
  {
    Card[] c = q.hand.cards;
    int a = Math.max(c[0].value, c[1].value);
    int b = Math.min(c[0].value, c[1].value);
    if (boardCount == 0) {
      // Pre-flop a pair scores 50 + 4 × value; otherwise 3 × high + 2 × low, plus 6 when suited
      // and 4 for adjacent values: values 11 and 10 suited give 33 + 20 + 6 + 4 = 63.
      return a == b ? 50 + a * 4 : a * 3 + b * 2 + (c[0].suit == c[1].suit ? 6 : 0) + (a - b == 1 ? 4 : 0);
    }
    Hand h = q.hand;
    // Evaluating here also sets q.hand.rank, which the hint reads.
    h.evaluate(board, boardCount, 0, false);
    Hand on = new Hand(board, boardCount);
    on.evaluate(board, 0, 0, false);
    // A made hand scores 25 + 13 × rank + its top value, no pair scores twice the high hole card,
    // and 20 comes off when the board alone ranks as high.
    return (h.rank == 0 ? a * 2 : 25 + h.rank * 13 + h.values[0]) - (on.rank >= h.rank ? 20 : 0);
  }

  // an opponent's decision: strength, style, pot odds, difficulty and some chance
  void think(Player2 q)
  {
    int call = currentBet - q.bet;
    if (tutorial()) {
      act(q, 1, 0);
      return;
    }
    byte[] st = styles[q.characterId];
    int d = PokerGame.difficulty;
    // Wilder styles and lower difficulty widen the random spread of the strength; looseness raises
    // it.
    int noise = st[2] * 2 + (2 - d) * 5;
    int s = strength(q) + st[1] * 2 - 9 + rnd(noise * 2 + 1) - noise;
    // Pot odds as a percentage: calling 20 into 80 gives 20.
    int odds = call * 100 / (pot() + call);
    if (s > 72 - st[0] * 3 && raises < 3 && q.chips > call) {
      // A raise adds between one and 1 + aggression / 3 least raises, and a very strong hand adds
      // the whole stack, which act caps as all-in.
      act(q, 2, currentBet + minRaise * (1 + rnd(1 + st[0] / 3)) + (s > 98 - st[0] ? q.chips : 0));
    } else if (call == 0) {
      // With nothing to call, an unraised street is bet as a bluff with a chance of 3 × wildness
      // percent; otherwise the seat checks.
      act(q, raises == 0 && rnd(100) < st[2] * 3 ? 2 : 1, currentBet + minRaise);
    } else {
      // A call needs the strength, helped on low difficulty, to beat the odds by 10, or a call
      // under a twentieth of the stack with strength above 30; otherwise the seat folds.
      act(q, s + (2 - d) * 5 > odds + 10 || call * 20 < q.chips && s > 30 ? 1 : 0, 0);
    }
  }

  // pots from the lowest all-in level up, each to the best hand(s) that paid into it
  void showdown()
  {
    int n = playerCount;
    int live = 0;
    int last = 0;
    // t holds each seat's remaining contribution, won its winnings, e who may win the current pot.
    int[] t = new int[n];
    int[] won = new int[n];
    boolean[] e = new boolean[n];
    for (int i = 0; i != n; i++) {
      t[i] = players[i].total;
      players[i].total = players[i].bet = 0;
      if (!players[i].folded) {
        live++;
      }
    }
    // Hands are evaluated and shown only when two or more seats are still in.
    boolean sd = live > 1;
    for (int i = 0; sd && i != n; i++) {
      if (!players[i].folded) {
        players[i].hand.evaluate(board, boardCount, 0, false);
      }
    }
    for (;;) {
      int level = 0;
      int pot = 0;
      int best = -1;
      int ties = 0;
      for (int i = 0; i != n; i++) {
        // Each pass takes the smallest contribution still left among live seats as the pot level,
        // and every seat, folded ones too, adds up to that level. With A all-in for 50 and B and C
        // in for 100, the first pot is 150 for all three and the second 100 for B and C.
        if (!players[i].folded && t[i] > 0 && (level == 0 || t[i] < level)) {
          level = t[i];
        }
      }
      if (level == 0) {
        break;
      }
      for (int i = 0; i != n; i++) {
        e[i] = !players[i].folded && t[i] > 0;
        int c = Math.min(t[i], level);
        pot += c;
        t[i] -= c;
        if (e[i] && (best < 0 || players[i].hand.compare(players[best].hand) > 0)) {
          best = i;
        }
      }
      if (pot == level) {
        // nobody else paid into this part: it goes back, not won
        players[best].chips += pot;
        continue;
      }
      for (int i = 0; i != n; i++) {
        if (e[i] &= players[i].hand.compare(players[best].hand) == 0) {
          ties++;
        }
      }
      for (int i = 0; i != n; i++) {
        if (e[i]) {
          // Split pots give the odd chips to the first winner: 101 between two gives 51, then 50.
          won[i] += pot / ties + pot % ties;
          pot -= pot % ties;
          last = i;
        }
      }
    }
    // Chips left over belong to folded seats that put in more than any live seat; they go to the
    // last winner.
    for (int i = 0; i != n; i++) {
      won[last] += t[i];
    }
    StringBuffer text = new StringBuffer();
    String first = null;
    for (int i = 0; i != n; i++) {
      Player2 q = players[i];
      if (won[i] > 0) {
        q.chips += won[i];
        q.handsWon++;
        if (q.raised) {
          q.raisesWon++;
        }
        String s = q.name + " " + t(217) + " " + formatMoney(won[i]);
        // The first winner's line becomes the status line and that seat becomes active, so the
        // view turns to it.
        if (first == null) {
          first = s;
          activePlayer = i;
        }
        text.append(s + (sd ? " - " + t(189 + q.hand.rank) : "") + "\\N");
        if (sd && i == 0) {
          PokerGame.instance.playSound(5);
          // Only a human win at a showdown, outside the tutorial, plays the win sound and is
          // offered as a high score.
          if (!tutorial() && PokerGame.instance.addHighScore(0, q.hand)) {
            PokerGame.instance.saveSettings();
          }
        }
      }
      if (!q.folded) {
        if (sd) {
          q.showdowns++;
          if (won[i] > 0) {
            q.showdownsWon++;
          }
        }
        // An all-in seat counts as all-in, not as a showdown win or loss.
        if (q.allIn) {
          q.allInCount++;
        } else if (won[i] > 0 && sd) {
          q.showdownWins++;
        } else if (sd) {
          q.showdownLosses++;
        }
        if (q.allIn || sd) {
          q.handsEnded++;
        }
      }
    }
    for (int i = 0; i != n; i++) {
      Player2 q = players[i];
      // A seat with no chips left is out of the game from the next hand.
      if (q.active && q.chips == 0) {
        q.active = false;
        text.append(q.name + " " + t(218) + "\\N");
      }
    }
    statusLine = first;
    reveal = sd;
    view = -1;
    if (players[0].chips > money) {
      money = players[0].chips;
    }
    showMessage(text.toString(), 12);
  }

  // after a hand: the next one, or the end of the game or of the tournament round
  void endHand()
  {
    int others = 0;
    for (int i = 1; i != playerCount; i++) {
      if (players[i].active) {
        others++;
      }
    }
    // Hands go on while the human still has chips and any opponent does; the tutorial always goes
    // on.
    boolean out = !players[0].active;
    if (tutorial() || !out && others > 0) {
      phase = 1;
      return;
    }
    activePlayer = 0;
    if (PokerGame.gameMode == 1) {
      PokerGame.instance.showCongrats = true;
      if (!out) {
        money = players[0].chips + Layout.basePayouts[3];
      }
      finish(out ? 2 : 13);
      return;
    }
    int r = PokerGame.roundNumber;
    // others counts opponents still in: the position is 1 when the human won, or 3 when the human
    // is out with two opponents left.
    finishPosition = others + 1;
    prizeMoney = 0;
    if (!out) {
      prizeMoney = Layout.payouts[r][3];
      tournamentScore += prizeMoney;
      // medals for rounds 1-3; cups: round 4 bronze, semi-final silver, final gold (diamond on hard)
      if (r < 3) {
        trophies[r] = (byte) r;
      } else {
        // Round 3 gives 0, round 4 gives 1 and the final 2, or 3 on hard.
        trophies[3] = (byte) (r - 3 + (r == 5 && PokerGame.difficulty == 2 ? 1 : 0));
      }
    }
    finish(2);
  }

  public void tick()
  {
    // subPhase counts up to 7, one step per call, driving the intro's portraits.
    if (subPhase < 7) {
      subPhase++;
    }
    // One card is dealt or turned per call, not while a menu is open.
    if (!PokerGame.instance.menuActive && (phase == 3 && dealt < 2 * playerCount || phase == 9 && shown < boardCount)) {
      if (phase == 3) {
        dealt++;
      } else {
        shown++;
      }
      PokerGame.instance.playSound(0);
    }
    if (phase < 14 && players != null && activePlayer < players.length) {
      // the view halves its way to the chosen seat or to the active player
      int d = (view >= 0 ? view : Math.max(0, Math.min(scrollLimit, players[activePlayer].x - 88))) - scroll;
      // The target places the seat 88 pixels from the left edge, clamped to the table; each step
      // is half the distance plus one toward it, so the scroll always arrives: 5 to go moves 3,
      // then 2.
      scroll += d / 2 + (d > 0 ? 1 : d < 0 ? -1 : 0);
    }
  }

  public void initParticle(int i)
  {
    // Particles start up to 220 pixels above the screen, spread over 176 pixels, and fall 2 to 6
    // pixels per frame.
    particleX[i] = (short) rnd(176);
    particleY[i] = (short) -rnd(220);
    particleSpeed[i] = 2 + rnd(5);
  }

  // confetti falling over the screen
  public void drawParticles(Graphics g)
  {
    for (int i = 0; i != particleX.length; i++) {
      g.setColor(SHIRT[i % 5]);
      g.fillRect(particleX[i], particleY[i], 3, 3);
      // Drawing also moves each particle, and one that falls past 220 starts again above.
      particleY[i] += particleSpeed[i];
      if (particleY[i] > 220) {
        initParticle(i);
      }
    }
  }

  // a face standing on (x, y): body, hair, face, eyes, mouth, beard and accessory from the look arrays
  public static void drawPortraits(Graphics g, int which, int offset)
  {
    Player2 p = which < 0 ? PokerGame.shownOpponent : players[which];
    int x = p.x - offset;
    int y = p.y;
    int k = p.look;
    int hair = hairStyles[k];
    int face = faces[k];
    // Face width is 14, 16 or 18 by face % 3, and h is half of it.
    int w = 14 + face % 3 * 2;
    int h = w >> 1;
    int hc = HAIR[hair % 6];
    g.setColor(SHIRT[(k + face) & 3]);
    g.fillArc(x - 15, y - 12, 30, 24, 0, 180);
    g.setColor(hc);
    // Hair below 12 draws hair behind the head, longer below 6; face above 14 adds a lower arc,
    // and face % 4 == 1 changes the eye colour.
    if (hair < 12) {
      g.fillRect(x - h - 3, y - 30, w + 6, hair < 6 ? 22 : 12);
    }
    g.setColor(SKIN[skinTones[k] & 3]);
    g.fillArc(x - h, y - 34, w, 24, 0, 360);
    g.setColor(hc);
    g.fillArc(x - h - 1, y - 38, w + 2, hair < 12 ? 16 : 12, 0, 180);
    if (face > 14) {
      g.fillArc(x - h, y - 24, w, 14, 180, 180);
    }
    g.setColor(face % 4 == 1 ? 0x2060C0 : 0x201008);
    g.fillRect(x - 4, y - 26, 2, 2);
    g.fillRect(x + 2, y - 26, 2, 2);
    g.setColor(face < 12 ? 0xC02040 : 0x703020);
    g.fillRect(x - 2 - face % 2, y - 17, 4 + face % 2 * 2, 1 + face / 6 % 2);
    int acc = accessories[k];
    // A negative accessory draws none; otherwise accessory % 3 picks two outlined squares at eye
    // level, a band with a block above the head, or two gold marks at the sides.
    if (acc >= 0) {
      acc %= 3;
      if (acc == 0) {
        g.setColor(0);
        g.drawRect(x - 6, y - 28, 4, 4);
        g.drawRect(x + 1, y - 28, 4, 4);
      } else if (acc == 1) {
        g.setColor(face < 12 ? 0xA02860 : 0x303030);
        g.fillRect(x - h - 3, y - 35, w + 6, 3);
        g.fillRect(x - h + 1, y - 43, w - 2, 9);
      } else {
        g.setColor(0xFFD700);
        g.fillRect(x - h - 1, y - 20, 2, 3);
        g.fillRect(x + h - 1, y - 20, 2, 3);
      }
    }
  }

  void softKeys(Graphics g, int left, int right)
  {
    // -1 leaves a soft key empty.
    if (left >= 0) {
      g.drawImage(PokerGame.iconImages[left], 2, softKeyY, PokerGame.BOTTOM_LEFT);
    }
    if (right >= 0) {
      g.drawImage(PokerGame.iconImages[right], PokerGame.screenWidth - 2, softKeyY, PokerGame.BOTTOM_RIGHT);
    }
  }

  public void draw(Graphics g)
  {
    FontRenderer f = PokerGame.smallFont;
    // Phases 14 and 15 replace the table with the round intro or the tournament win screen.
    if (phase > 13) {
      g.drawImage(PokerGame.dialogBackground, 0, 0, PokerGame.TOP_LEFT);
      if (phase == 15) {
        drawParticles(g);
        PokerGame.largeFont.drawString(g, t(52), 88, 40, PokerGame.CENTER);
        f.drawString(g, t(219), 88, 60, PokerGame.TOP_HCENTER);
        f.drawString(g, t(273) + ": " + formatMoney(tournamentScore), 88, 74, PokerGame.TOP_HCENTER);
        // drawPortraits subtracts its offset from the seat's x, so passing x - 88 draws the human
        // at 88.
        drawPortraits(g, 0, players[0].x - 88);
        f.drawString(g, t(220), 88, 190, PokerGame.TOP_HCENTER);
        return;
      }
      PokerGame.largeFont.drawString(g, roundTitle, 88, 30, PokerGame.CENTER);
      roundStakes.draw(g, 22, 56);
      for (int i = 1; i < playerCount && i <= subPhase; i++) {
        // Opponents stand 44 pixels apart, centred on 88: with five seats, seat 1 is at 22 and
        // seat 4 at 154; one more appears on each tick.
        int x = 88 + (2 * i - playerCount) * 22;
        drawPortraits(g, i, players[i].x - x);
        f.drawString(g, players[i].name, x, 172, PokerGame.TOP_HCENTER);
      }
      if (subPhase == 7) {
        softKeys(g, 1, 0);
      }
      return;
    }
    g.drawImage(PokerGame.backgroundImages[0], -scroll, 0, PokerGame.TOP_LEFT);
    for (int i = 0; i != playerCount; i++) {
      Player2 q = players[i];
      int x = q.x - scroll;
      if (!q.active) {
        continue;
      }
      g.drawImage(PokerGame.frameImage, x - 27, 168, PokerGame.TOP_LEFT);
      g.drawImage(PokerGame.frameFillImage, x - 4, 168, PokerGame.TOP_LEFT);
      g.drawImage(PokerGame.frameMirrorImage, x + 3, 168, PokerGame.TOP_LEFT);
      if (i == activePlayer && (phase == 6 || phase == 7)) {
        g.setColor(0xFFE040);
        g.drawRect(x - 27, 168, 53, 29);
      }
      drawPortraits(g, i, scroll);
      f.drawString(g, q.name, x, 171, PokerGame.TOP_HCENTER);
      f.drawString(g, formatMoney(q.chips), x, 183, PokerGame.TOP_HCENTER);
      if (i == dealerIndex) {
        g.drawImage(PokerGame.markerImage, x + 16, 156, PokerGame.TOP_LEFT);
      }
      for (int c = 0; c != 2; c++) {
        // Hole cards appear in deal order: with five seats, seat 2's first card shows once dealt
        // passes 2 and its second once it passes 7. Opponents' cards stay face down until a
        // showdown.
        if (!q.folded && dealt > c * playerCount + i) {
          Card card = q.hand.cards[c];
          if (i == 0 || reveal) {
            Card.draw(g, card.suit, card.value, x - 23 + c * 24, 98, false);
          } else {
            g.drawImage(PokerGame.cardBackImage, x - 23 + c * 24, 98, PokerGame.TOP_LEFT);
          }
        }
      }
      if (q.label >= 0) {
        f.drawString(g, t(q.label) + (q.bet > 0 ? " " + formatMoney(q.bet) : ""), x, 86, PokerGame.TOP_HCENTER);
      }
    }
    for (int i = 0; i < shown && i < boardCount; i++) {
      Card.draw(g, board[i].suit, board[i].value, 29 + i * 24, 2, false);
    }
    g.drawImage(PokerGame.deckImage, 174, 1, PokerGame.TOP_RIGHT);
    int pot = pot();
    if (pot > 0) {
      f.drawString(g, t(216) + " " + formatMoney(pot), 88, 36, PokerGame.TOP_HCENTER);
    }
    f.drawString(g, statusLine, 88, 47, PokerGame.TOP_HCENTER);
    if (phase == 7) {
      Player2 q = players[0];
      int call = currentBet - q.bet;
      // A call that takes all the chips reads all-in, and a bet or raise reads all-in when the
      // amount is the whole stack.
      String s = choice == 0 ? t(37)
        : choice == 1 ? (call == 0 ? t(201) : call >= q.chips ? t(215) + " " + formatMoney(q.chips) : t(202) + " " + formatMoney(call))
        : t(amount == q.bet + q.chips ? 215 : currentBet == 0 ? 203 : 38) + " " + formatMoney(amount);
      int w = f.stringWidth(s) >> 1;
      f.drawString(g, s, 88, 209, PokerGame.CENTER);
      g.drawImage(PokerGame.leftArrowImage, 84 - w, 209, PokerGame.VCENTER_RIGHT);
      g.drawImage(PokerGame.rightArrowImage, 92 + w, 209, PokerGame.VCENTER_LEFT);
      if (choice == 2) {
        // up/down change the amount
        g.drawImage(PokerGame.scrollUpImage, 100 + w, 207, PokerGame.BOTTOM_LEFT);
        g.drawImage(PokerGame.scrollDownImage, 100 + w, 211, PokerGame.TOP_LEFT);
      }
      if (showHints) {
        f.drawString(g, hintText, 88, 58, PokerGame.TOP_HCENTER);
      }
    }
    // left: close the message, or skip to the human's turn; right: OK, or pause
    softKeys(g, phase == 10 ? 1 : phase == 7 || players[0].folded ? -1 : 0, phase == 10 ? 0 : 1);
    if (phase == 10) {
      g.setColor(0x102818);
      g.fillRect(8, 38, 160, 58);
      g.setColor(0xE0C060);
      g.drawRect(8, 38, 159, 57);
      message.draw(g, 14, 42);
    }
  }
}
