/*
 * Builds the launcher window on the Swing event thread with two cards, a read-only centred welcome
 * text and a panel holding Back, and opens it on the Back card.
 */
package xyz.renvitro.launcher;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import xyz.renvitro.launcher.ui.BackButtonHandler;
import xyz.renvitro.launcher.ui.CenterEditorKit;
import xyz.renvitro.launcher.ui.MainScreen;

// Starts the launcher: a MainScreen whose page 1 shows centred text and whose page 2 holds Back.
public class Main
{
    public static void main(String[] args)
    {
        // Everything runs later on the event dispatch thread, so main returns before the window
        // exists.
        SwingUtilities.invokeLater(() -> {
            MainScreen screen = new MainScreen();

            JTextPane text = new JTextPane();
            text.setEditorKit(new CenterEditorKit(2));
            text.setText("Welcome to the launcher.");
            text.setEditable(false);
            // The card names are the page numbers as text, the form setPage uses to look cards up.
            screen.add(text, "1");

            JButton back = new JButton("Back");
            back.addActionListener(event -> new BackButtonHandler(screen).onBack());
            JPanel page = new JPanel();
            page.add(back);
            screen.add(page, "2");

            // Called after both cards exist, so the window opens on the Back page.
            screen.setPage(2);
            screen.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            screen.setSize(400, 300);
            screen.setVisible(true);
        });
    }
}
