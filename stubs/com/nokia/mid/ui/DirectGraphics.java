// Stand-in for the Nokia UI API's com.nokia.mid.ui.DirectGraphics: drawImage through MIDP 2.0 drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics
{
  Graphics g;

  DirectGraphics(Graphics g)
  {
    this.g = g;
  }

  // manipulation: FLIP_HORIZONTAL 0x2000, FLIP_VERTICAL 0x4000 (applied first), then ROTATE_90/180/270
  // counter-clockwise; Sprite transforms mirror, then turn clockwise (vertical flip = mirror + 180)
  public void drawImage(Image img, int x, int y, int anchor, int manipulation)
  {
    int v = manipulation >> 14 & 1;
    int turns = (v * 2 + 4 - (manipulation & 0x1FF) / 90) & 3;
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
        "\0\5\3\6\2\7\1\4".charAt(((manipulation >> 13 ^ v) & 1) * 4 + turns), x, y, anchor);
  }
}
