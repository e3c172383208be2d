/*
 * Checks both branches of createTranslucentImage: the screen branch in this JVM and the headless
 * branch in a child JVM started with java.awt.headless=true.
 */
package xyz.renvitro.launcher.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.Test;

public class ImageUtilsTest
{
    // Run headless in its own JVM: exits 0 when ImageUtils.createTranslucentImage gives a 3x2 TYPE_INT_ARGB image.
    public static void main(String[] args)
    {
        BufferedImage image = ImageUtils.createTranslucentImage(3, 2);
        // The exit status carries the result back to headlessImageIsArgb.
        System.exit(image.getType() == BufferedImage.TYPE_INT_ARGB && image.getWidth() == 3 && image.getHeight() == 2 ? 0 : 1);
    }

    @Test
    public void screenImageIsTranslucent()
    {
        BufferedImage image = ImageUtils.createTranslucentImage(30, 20);
        assertEquals(30, image.getWidth());
        assertEquals(20, image.getHeight());
        // The screen branch must keep alpha and report TRANSLUCENT.
        assertTrue(image.getColorModel().hasAlpha());
        assertEquals(Transparency.TRANSLUCENT, image.getTransparency());
    }

    @Test
    public void headlessImageIsArgb() throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Headless mode is set per JVM, so a child process with the same java binary and class
        // path runs main above.
        Process run = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                ImageUtilsTest.class.getName()).inheritIO().start();
        // Waits for the child; any exit status other than 0, including a crash, fails the test.
        assertEquals(0, run.waitFor());
    }
}
