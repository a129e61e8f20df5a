/*
 * Holds one seat's player: name, character and look, position on the table, chips, the betting
 * state of the current hand, and counters of actions and results kept across hands. write and read
 * serialise a seat for a saved game; read expects the caller to have read the name and character
 * first and built the seat from them, as PokerTable.loadGame does.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// A seat at the table: who sits there, the chips, this hand's state and the statistics
public class Player2
{
  public static PokerTable table;
  public String name;
  public int x;
  public int y;
  public boolean active = true;
  public int characterId;
  // index into PokerTable's look arrays (the character's own, or customIndex)
  public int look;
  public boolean folded;
  public boolean allIn;
  public boolean acted;
  public boolean raised;
  public int chips;
  public int bet;
  public int total;
  // text index of the last action shown at the seat, -1 none
  public int label = -1;
  public Hand hand;
  public int handsWon;
  public int raisesWon;
  public int showdowns;
  public int showdownsWon;
  public int handsEnded;
  public int preflopFolds;
  public int flopFolds;
  public int turnFolds;
  public int riverFolds;
  public int showdownLosses;
  public int showdownWins;
  public int allInCount;
  public int foldCount;
  public int checkCount;
  public int callCount;
  public int betCount;
  public int raiseCount;

  public Player2(int character, int type, int x, int y)
  {
    // Opponents take their name from the text table, at 275 plus the character number.
    this(PokerGame.textTable[275 + character], type, character, x, y);
  }

  public Player2(String name, int type, int character, int x, int y)
  {
    this.name = name;
    // A seat starts with its look equal to its character; applyAppearance changes only the look.
    characterId = look = character;
    this.x = x;
    this.y = y;
  }

  public void applyAppearance(int characterIndex)
  {
    look = characterIndex;
  }

  public void write(DataOutputStream out) throws IOException
  {
    out.writeUTF(name);
    out.writeByte(characterId);
    out.writeByte(look);
    out.writeInt(chips);
    out.writeBoolean(active);
    // The 17 counters go out as shorts in this order, which read's indices 0 to 16 must follow.
    int[] s = { handsWon, raisesWon, showdowns, showdownsWon, handsEnded, preflopFolds, flopFolds, turnFolds, riverFolds,
            showdownLosses, showdownWins, allInCount, foldCount, checkCount, callCount, betCount, raiseCount };
    for (int i = 0; i != s.length; i++) {
      out.writeShort(s[i]);
    }
  }

  // the rest of what write wrote after the name and the character
  public void read(DataInputStream in) throws IOException
  {
    look = in.readByte();
    chips = in.readInt();
    active = in.readBoolean();
    int[] s = new int[17];
    for (int i = 0; i != 17; i++) {
      // readShort sign-extends, so each counter comes back as a two-byte value.
      s[i] = in.readShort();
    }
    handsWon = s[0];
    raisesWon = s[1];
    showdowns = s[2];
    showdownsWon = s[3];
    handsEnded = s[4];
    preflopFolds = s[5];
    flopFolds = s[6];
    turnFolds = s[7];
    riverFolds = s[8];
    showdownLosses = s[9];
    showdownWins = s[10];
    allInCount = s[11];
    foldCount = s[12];
    checkCount = s[13];
    callCount = s[14];
    betCount = s[15];
    raiseCount = s[16];
  }
}
