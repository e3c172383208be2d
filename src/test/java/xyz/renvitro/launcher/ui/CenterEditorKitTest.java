/*
 * Measures where the first character of one line lands in a 200 by 100 pane to check vertical
 * centring by ratio.
 */
package xyz.renvitro.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class CenterEditorKitTest
{
    private static Rectangle firstCharacter(JTextPane pane) throws Exception
    {
        Rectangle[] place = new Rectangle[1];
        SwingUtilities.invokeAndWait(() -> {
            // Sized before measuring so the root view has a 100 pixel height to divide.
            pane.setSize(200, 100);
            pane.setText("One line");
            try {
                place[0] = pane.modelToView(0);
            } catch (Exception error) {
                throw new AssertionError(error);
            }
        });
        return place[0];
    }

    private static JTextPane centred(double ratio)
    {
        JTextPane pane = new JTextPane();
        pane.setEditorKit(new CenterEditorKit(ratio));
        return pane;
    }

    @Test
    public void centresTheLineByTheRatio() throws Exception
    {
        JTextPane plain = new JTextPane();
        Rectangle top = firstCharacter(plain);
        Insets insets = plain.getInsets();
        // A plain pane puts the line right under the top inset, the baseline for the centred
        // cases.
        assertEquals(insets.top, top.y);

        // Ratio 2 expects the midpoint; with equal top and bottom insets this equals insets.top +
        // free/2, within 2 pixels.
        assertEquals((100 - top.height) / 2.0, firstCharacter(centred(2)).y, 2);

        double free = 100 - insets.top - insets.bottom - top.height;
        // Ratio 4 puts a quarter of the free height above the line: insets of 3 and 3 with a
        // 16-pixel line give free 78 and y 22.5.
        assertEquals(insets.top + free / 4, firstCharacter(centred(4)).y, 2);
    }
}
