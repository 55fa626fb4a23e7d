// Stand-in for the phone's Nokia UI API (not served by any registry): draws through MIDP 2.0's
// Graphics, mirroring and rotating with drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = Sprite.TRANS_MIRROR;
    /** 90 degrees counter-clockwise, which is MIDP's clockwise 270. */
    public static final int ROTATE_90 = Sprite.TRANS_ROT270;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Fills the triangle in argbColor and leaves the Graphics' own colour as it was. */
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
        int color = g.getColor();
        g.setColor(argbColor & 0xFFFFFF);
        g.fillTriangle(x1, y1, x2, y2, x3, y3);
        g.setColor(color);
    }

    /** Draws image transformed by manipulation, one of the constants above. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), manipulation, x, y, anchor);
    }
}
