package xyz.renvitro.launcher.ui;

public interface MainScreenHandler
{
    void reset(MainScreen screen);

    void connect(MainScreen screen, int code, String text, char[] chars, boolean flag);

    void showMessage(MainScreen screen, String message);

    void refresh(MainScreen screen);

    void close(MainScreen screen);

    boolean isReady(MainScreen screen);

    void joinServer(MainScreen screen, String first, String second, long time, boolean firstFlag, boolean secondFlag);

    void setPage(MainScreen screen, int page);

    void update(MainScreen screen);
}
