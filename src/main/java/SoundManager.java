import com.nokia.mid.sound.Sound;

import java.io.DataInputStream;

// Sounds through MMAPI (MidiPlayer) where the phone has it, else through Nokia Sound
public class SoundManager
{
  public static boolean useMmapi;
  public static Sound[] sounds;
  public static int currentSound = -1;
  static MidiPlayer midi = new MidiPlayer();

  static {
    try {
      // The probe throws wherever MMAPI is missing, and any Throwable there leaves useMmapi false,
      // so Nokia Sound is used.
      Class.forName("javax.microedition.media.Player");
      useMmapi = true;
    } catch (Throwable t) {
    }
  }

  public static void loadMmapi(DataInputStream in)
  {
    midi.load(in);
  }

  // /sn.dat: int count, then per sound int frequency (Hz), int duration (ms)
  public static void load(DataInputStream in)
  {
    try {
      // On a failed read the error is only printed and the array may be partly filled.
      sounds = new Sound[in.readInt()];
      for (int i = 0; i < sounds.length; i++) {
        sounds[i] = new Sound(in.readInt(), in.readInt());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  // loops 0: forever
  public static void play(int id, int loops)
  {
    if (useMmapi) {
      midi.play(id, loops);
    } else {
      // The Nokia path plays one sound at a time, so the previous one stops before currentSound
      // moves to the new id.
      stop();
      currentSound = id;
      sounds[id].play(loops);
    }
  }

  public static void stop()
  {
    if (useMmapi) {
      midi.stop();
    } else if (currentSound >= 0) {
      sounds[currentSound].stop();
    }
  }
}
