/*
 * Checks how SoClassLoader looks classes up: classes are defined from its URLs, names are answered
 * from overrides, and anything else is not found.
 */
package xyz.renvitro.launcher.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.net.URL;

import org.junit.Test;

import xyz.renvitro.launcher.ui.BackButtonAction;

public class SoClassLoaderTest
{
    /**
     * Points at the code location holding BackButtonAction, with a null parent.
     */
    private final SoClassLoader loader = new SoClassLoader(
            new URL[] {BackButtonAction.class.getProtectionDomain().getCodeSource().getLocation()}, null);

    @Test
    public void definesAClassFromItsUrls() throws Exception
    {
        Class<?> found = loader.loadClass(BackButtonAction.class.getName());
        assertSame(loader, found.getClassLoader());
        // The class is defined again by this loader, so it is a different Class from the one the
        // test already uses.
        assertNotSame(BackButtonAction.class, found);
    }

    @Test
    public void returnsAnOverrideForItsName() throws Exception
    {
        // The name is not in the URLs, so the test expects the override map to answer it.
        loader.overrides.put("launcher.Missing", String.class);
        assertSame(String.class, loader.loadClass("launcher.Missing"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void unknownNameIsNotFound() throws Exception
    {
        loader.loadClass("launcher.Unknown");
    }
}
