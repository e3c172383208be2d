package xyz.renvitro.launcher.ui;

import java.awt.CardLayout;

import javax.swing.JFrame;

// The launcher's main window: shows one page at a time, each added under its number as the name.
public class MainScreen extends JFrame
{
    private final CardLayout pages = new CardLayout();

    public MainScreen()
    {
        getContentPane().setLayout(pages);
    }

    public void setPage(int page)
    {
        pages.show(getContentPane(), String.valueOf(page));
    }
}
