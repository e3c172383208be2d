package xyz.renvitro.launcher.ui;

import javax.swing.JButton;
import javax.swing.JDialog;

// A dialog of the launcher: its one button sets the chosen option and closes it.
public class OptionDialog extends JDialog
{
    public int option;

    public OptionDialog()
    {
        JButton button = new JButton("OK");
        button.addActionListener(event -> new ScreenButtonListener(this).onAction());
        add(button);
        pack();
    }
}
