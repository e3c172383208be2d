package xyz.renvitro.launcher.ui;

public interface BackButtonAction
{
    void onBack();
}
