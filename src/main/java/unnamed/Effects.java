package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Short-lived effects that actors add, in map pixels: type 0 a hit spark at (x1, y1), type 1 a
 * shot from (x1, y1) to (x2, y2). Each lasts six frames.
 */
public class Effects {

    /**
     * Null until the first add, which is why every reader tests it.
     */
    public static Vector list;

    public static void add(int type, int x1, int y1, int x2, int y2)
        {
        if( list == null ) {
            list = new Vector();
        }
        // The last value is the frames left, starting at 6.
        list.addElement(new int[] {
            type, x1, y1, x2, y2, 6
        });
    }

    public static void clear()
        {
        if( list != null ) {
            list.removeAllElements();
        }
    }

    public static void update()
        {
        // Runs backwards so a removal does not skip the next element.
        for( int i = list == null ? -1 : list.size() - 1; i >= 0; i-- ) {
            int e[] = (int[]) list.elementAt(i);
            if( --e[5] <= 0 ) {
                list.removeElementAt(i);
            }
        }

    }

    /**
     * The shots, under the sparks.
     */
    public void paint(Graphics g)
        {
        for( int i = 0; list != null && i < list.size(); i++ ) {
            int e[] = (int[]) list.elementAt(i);
            if( e[0] == 1 ) {
                g.setColor(0xffff80);
                g.drawLine(e[1] - Camera.x, e[2] - Camera.y, e[3] - Camera.x, e[4] - Camera.y);
            }
        }

    }

    public void paintTop(Graphics g)
        {
        for( int i = 0; list != null && i < list.size(); i++ ) {
            int e[] = (int[]) list.elementAt(i);
            if( e[0] == 0 ) {
                // The radius grows as frames run out: 5 left gives 2, 1 left gives 10.
                int r = 12 - e[5] * 2;
                g.setColor(0xff8000);
                g.drawArc(e[1] - Camera.x - r, e[2] - Camera.y - r, r * 2, r * 2, 0, 360);
            }
        }

    }
}
