package xyz.renvitro.launcher.ui;

import javax.swing.JButton;

// The launcher's button, as handed to a CustomButtonEventHandler.
public class CustomButton extends JButton
{
}
