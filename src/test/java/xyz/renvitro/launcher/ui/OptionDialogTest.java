/*
 * Clicking the dialog's only button should set option to 1 and dispose the dialog.
 */
package xyz.renvitro.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OptionDialogTest
{
    @Test
    public void buttonChoosesOptionOneAndCloses() throws Exception
    {
        OptionDialog[] dialog = new OptionDialog[1];
        // All Swing work happens on the event thread; the assertions run after it returns.
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new OptionDialog();
            dialog[0].setVisible(true);
            ((JButton) dialog[0].getContentPane().getComponent(0)).doClick();
        });
        assertEquals(1, dialog[0].option);
        // Not displayable means the dialog was disposed, not merely hidden.
        assertFalse(dialog[0].isDisplayable());
    }
}
