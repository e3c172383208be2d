package xyz.renvitro.launcher.ui;

public interface CustomButtonEventHandler
{
    void onClick(CustomButton clickedButton);
}
