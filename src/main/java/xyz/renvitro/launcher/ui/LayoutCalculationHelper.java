package xyz.renvitro.launcher.ui;

import java.awt.Container;

public interface LayoutCalculationHelper
{
    int computeSize(Container container, double weight, int base, double scale);
}
