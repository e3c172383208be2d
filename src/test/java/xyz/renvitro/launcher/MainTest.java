/*
 * Runs Main and checks, on the event thread, that the window opens on the Back card and that
 * clicking Back shows the text card instead.
 */
package xyz.renvitro.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

import xyz.renvitro.launcher.ui.MainScreen;

public class MainTest
{
    @Test
    public void opensOnPageTwoAndBackShowsTheText() throws Exception
    {
        Main.main(new String[0]);
        // invokeAndWait queues behind Main's invokeLater, so the window already exists here.
        SwingUtilities.invokeAndWait(() -> {
            MainScreen screen = null;
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof MainScreen) {
                    screen = (MainScreen) frame;
                }
            }
            Container pages = screen.getContentPane();
            // Index 1 is the second card added, the Back panel; CardLayout keeps only the shown
            // card visible.
            assertTrue(pages.getComponent(1).isVisible());
            JButton back = (JButton) ((Container) pages.getComponent(1)).getComponent(0);
            assertEquals("Back", back.getText());

            back.doClick();

            assertTrue(pages.getComponent(0) instanceof JTextPane);
            assertTrue(pages.getComponent(0).isVisible());
            assertTrue(!pages.getComponent(1).isVisible());
        });
    }
}
