// Stand-in for the phone's Nokia UI API (not served by any registry): a Canvas that covers the
// whole screen from its constructor on.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
