/*
 * Checks the built resource files, read from the test class path, and checks what the started game
 * makes of them through GameDriver: the mirrored frame image, the MIDI entries of sm.dat, every
 * language's string tables, and a sound played again after its player ended.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

import org.junit.Test;

// Checks the generated resources (tools/MakeResources.java) as the game reads them.
public class ResourcesTest
{
  static DataInputStream open(String name)
  {
    // A missing resource gives null here; the stream wraps it, and the first read then fails with
    // a NullPointerException.
    return new DataInputStream(ResourcesTest.class.getResourceAsStream(name));
  }

  // as PokerGame.readStringTable, which finds nothing outside the emulator's class loader
  static String[] table(String name) throws Exception
  {
    DataInputStream d = open(name);
    // This is the layout MakeResources.table writes: an int count, then that many UTF strings.
    String[] t = new String[d.readInt()];
    for (int i = 0; i < t.length; i++) {
      t[i] = d.readUTF();
    }
    // Leftover bytes mean the count was too small for what follows.
    assertEquals(0, d.available());
    return t;
  }

  @Test
  public void frameSurvivesRebuildPngAsItsMirror() throws Exception
  {
    GameDriver.start();
    Image mirror = null;
    // Polls up to 300 times at 100 ms, about 30 s, for the game to build the mirror.
    for (int i = 0; i < 300 && mirror == null; i++) {
      Thread.sleep(100);
      mirror = (Image) GameDriver.get("PokerGame", "frameMirrorImage");
    }
    assertNotNull(mirror);
    Image frame = (Image) GameDriver.get("PokerGame", "frameImage");
    assertEquals(24, mirror.getWidth());
    assertEquals(30, mirror.getHeight());
    int[] a = new int[720], b = new int[720];
    frame.getRGB(a, 0, 24, 0, 0, 24, 30);
    mirror.getRGB(b, 0, 24, 0, 0, 24, 30);
    for (int i = 0; i < 720; i++) {
      // This is the row start plus the mirrored column: i = 25 (row 1, column 1) is compared with
      // b[46] (row 1, column 22), so the mirror must be a left-right flip of the frame.
      assertEquals(a[i], b[i - i % 24 + 23 - i % 24]);
    }
  }

  @Test
  public void everySoundIsAMidiFileWithNotes() throws Exception
  {
    DataInputStream d = open("/sm.dat");
    int n = d.readInt();
    assertEquals(8, n);
    for (int i = 0; i < n; i++) {
      // Each entry is an int length followed by a whole MIDI file.
      byte[] b = new byte[d.readInt()];
      d.readFully(b);
      Sequence s = MidiSystem.getSequence(new ByteArrayInputStream(b));
      // The tempo event and the end of track make two events, so more than two means at least one
      // note.
      assertTrue(s.getTracks()[0].size() > 2);
      assertTrue(s.getMicrosecondLength() > 0);
    }
    assertEquals(0, d.available());
  }

  @Test
  public void everyLanguageHas32TitlesAndTheWhiteTable() throws Exception
  {
    String[] l = {"english", "french", "italian", "german", "spanish"};
    for (int i = 0; i < l.length; i++) {
      assertEquals(32, table("/" + l[i] + "/text_header.dat").length);
      String[] t = table("/" + l[i] + "/text_white.dat");
      // 377 is the least size texts() writes; index 0 must hold text, not the empty string written
      // for a gap.
      assertTrue(t.length >= 377);
      assertTrue(t[0].length() > 0);
    }
    assertEquals(5, table("/languages.dat").length);
  }

  // MicroEmulator closes a MIDI player at the end of its media: a sound played again must start all the same
  @Test
  public void aSoundThatEndedPlaysAgain() throws Throwable
  {
    GameDriver.start();
    Class sounds = GameDriver.loader.loadClass("SoundManager");
    Object[] players = (Object[]) GameDriver.get("MidiPlayer", "players");
    GameDriver.invoke(sounds, "play", 4, 1);
    // Waits up to 100 × 50 ms for sound 4 to stop on its own.
    for (int i = 0; i < 100 && ((Player) players[4]).getState() == Player.STARTED; i++) {
      Thread.sleep(50);
    }
    // the host closes the ended player a moment later
    Thread.sleep(500);
    GameDriver.invoke(sounds, "play", 4, 1);
    assertEquals(Player.STARTED, ((Player) players[4]).getState());
  }
}
