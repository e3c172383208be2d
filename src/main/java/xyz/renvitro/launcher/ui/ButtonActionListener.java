package xyz.renvitro.launcher.ui;

public abstract class ButtonActionListener
{

    public abstract void onAction();
}
