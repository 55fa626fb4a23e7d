/*
 * Static drawing helpers for a Nokia MIDP canvas. They draw a vertical menu with one highlighted
 * row, and two scrolling text screens whose lines are clipped to a band between startDraw and
 * height - 30. They keep no state, so the caller passes the scroll position y on every repaint.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class Menu {

    /**
     * Rows are 20 px apart. An iSel outside 0..length-1 highlights nothing. For example, with y=50
     * and i=2 the text sits at 90, the dark rule at 86 and the light rule at 104.
     */
    public static void drawMenu(Graphics gr, String[] text, int x, int y, int iSel, int width) {
        for (int i = 0; i < text.length; i++) {
            if (i == iSel) {

                gr.setColor(0x8B672E);

                gr.drawLine(0, y + 20 * i - 4, width, y + 20 * i - 4);
                // Short slanted ticks every 10 px hang 3 px below the top rule.
                for (int j = 0; j < width; j += 10) {
                    gr.drawLine(j, y + 20 * i - 4, j + 4, y + 20 * i - 1);
                }

                gr.setColor(0xE9CEA5);
                gr.drawLine(0, y + 20 * i + 14, width, y + 20 * i + 14);
                // Starting at 4 and running to width+10 lets the last tick, which slants back 4
                // px, still reach the right edge.
                for (int j = 4; j < width + 10; j += 10) {
                    gr.drawLine(j, y + 20 * i + 11, j - 4, y + 20 * i + 14);
                }

                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.setColor(0x995817);
                gr.drawString(text[i], x, y + 20 * i, Graphics.TOP | Graphics.LEFT);
            } else {
                // The shadow is drawn 1 px down-right first, so the white text painted after it
                // stays on top.
                gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                gr.setColor(0x8B672E);
                // shadow
                gr.drawString(text[i], x + 1, y + 20 * i + 1, Graphics.TOP | Graphics.LEFT);
                gr.setColor(0xFFFFFF);
                gr.drawString(text[i], x, y + 20 * i, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public static void drawGame2Play(Graphics gr, String[] items, int width, int height, int y, int shiftTxt, int startDraw) {
        DirectGraphics dg = DirectUtils.getDirectGraphics(gr);
        int x = 1;

        gr.setColor(0x995817);
        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        // The heading is drawn only while its y has not scrolled above startDraw. Otherwise an
        // opaque red triangle at the top right takes its place.
        if (y >= startDraw) {
            gr.drawString("Game2play ", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            // up arrow: text scrolled above the visible area
            dg.fillTriangle(width - 8, startDraw, width - 12, startDraw + 5, width - 4, startDraw + 5, 0xFFFF0000);
        }
        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        y += 20;

        for (int i = 0; i < items.length; i++) {
            // Items are drawn below startDraw down to height - 30, the row where scrolling down
            // stops; the down arrow shows for a last item past it.
            if (y + i * shiftTxt > startDraw && y + i * shiftTxt <= height - 30) {
                gr.drawString(items[i], x, y + i * shiftTxt, Graphics.TOP | Graphics.LEFT);
            }
        }

        // down arrow: more text below the visible area
        if (y + (items.length - 1) * shiftTxt > height - 30) {
            // The arrow's rows, 185 to 190, are fixed and do not follow height.
            dg.fillTriangle(width - 8, 190, width - 12, 185, width - 4, 185, 0xFFFF0000);
        }
    }

    public static void drawHow2Play(Graphics gr, String[] items, int width, int height, int y, int shiftTxt, int startDraw) {
        int x = 1;

        gr.setColor(0x995817);

        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        if (y >= startDraw) {
            gr.drawString("How2play ", width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }

        gr.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        y += 15;

        for (int i = 0; i < items.length; i++) {
            // The strict < hides a line at exactly height - 30, which drawGame2Play would still
            // show. This screen draws no scroll arrows.
            if (y + i * shiftTxt > startDraw && y + i * shiftTxt < height - 30) {
                gr.drawString(items[i], x, y + i * shiftTxt, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
