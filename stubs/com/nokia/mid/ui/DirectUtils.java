// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectUtils, on MIDP 2.0.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectUtils
{
  public static Image createImage(int w, int h, int argb)
  {
    Image i = Image.createImage(w, h);
    Graphics g = i.getGraphics();
    // Drops alpha, unlike Nokia's, which keeps ARGB transparency.
    g.setColor(argb);
    g.fillRect(0, 0, w, h);
    return i;
  }

  public static DirectGraphics getDirectGraphics(Graphics g)
  {
    return new DirectGraphics(g);
  }
}
