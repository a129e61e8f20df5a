// Stand-in for the Nokia UI API's com.nokia.mid.sound.Sound: plays nothing, keeps its state.
package com.nokia.mid.sound;

public class Sound
{
  long duration, end;

  public Sound(int freq, long duration)
  {
    this.duration = duration;
  }

  // loops 0: forever
  public void play(int loops)
  {
    end = loops == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + duration * loops;
  }

  public void stop()
  {
    end = 0;
  }

  // 0 playing, 1 stopped
  public int getState()
  {
    return System.currentTimeMillis() < end ? 0 : 1;
  }
}
