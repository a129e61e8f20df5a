import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MidiPlayer {

  public static Player[] players;
  public static int current = -1;
  // each sound's MIDI bytes: MicroEmulator closes a player at the end of its media, at times a moment
  // after a stop, and deallocate hides that, so each play but a resume gets a new player
  static byte[][] data;

  public final void load(DataInputStream dataInputStream) {
    try {
      // The stream holds a sound count, then for each sound a length and that many MIDI bytes.
      players = new Player[dataInputStream.readInt()];
      data = new byte[players.length][];
      for (int t = 0; t < players.length; t++) {
        byte[] b = new byte[dataInputStream.readInt()];
        dataInputStream.readFully(b);
        data[t] = b;
        players[t] =
        Manager.createPlayer(new ByteArrayInputStream(b), "audio/midi");
        players[t].realize();
        b = null;
        System.gc();
       }
    } catch (Exception e) {
       e.printStackTrace();
    }
   }
  public final void play(int i, int t) {
    // track 7 is left alone while it is playing
    if( (current == 7) && (players[7].getState() == Player.STARTED) )
    	return;
     stop();
    try {
      // Unless resuming, the old player is closed and a fresh one is built from the stored bytes,
      // so playback starts over.
      if (!PokerGame.resumeOnShow) {
        players[i].close();
        players[i] = Manager.createPlayer(new ByteArrayInputStream(data[i]), "audio/midi");
        players[i].realize();
      }
      if (current != i) {
         if (current >= 0) {
            // Only one sound holds prefetched resources at a time, so the previous one releases
            // them first.
            players[current].deallocate();
         }
         if (players[i].getState() != Player.PREFETCHED) {
            players[i].prefetch();
         }
      }
       // a loop count of 0 means loop forever
       if (t == 0) {
         t = -1;
      }
       if (players[i].getState() != Player.STARTED) {
           if(!PokerGame.resumeOnShow)
		   {
			   // Loop count and rewind apply only to a fresh player; a resume keeps its position.
			   players[i].setLoopCount(t);
			   try {
				players[i].setMediaTime(0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		   }
           current = i;
           Thread.yield();
           players[i].start();
       }
    } catch (Exception aExc) {
       aExc.printStackTrace();
    }
   }
   public final void stop() {
    // current is -1 until the first play, so the range check keeps stop from indexing before any
    // sound has run.
    if ((current >= 0) && (current < players.length) && (players[current].getState() == Player.STARTED)) {
       try {
          players[current].stop();
       } catch (Exception aExc) {
          aExc.printStackTrace();
       }
    }
   }
}
