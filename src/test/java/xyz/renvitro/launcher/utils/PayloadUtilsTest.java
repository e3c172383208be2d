/*
 * Checks that a site type matching no case, here (String)void, makes the bootstrap throw
 * NoSuchMethodException rather than link.
 */
package xyz.renvitro.launcher.utils;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.Test;

public class PayloadUtilsTest
{
    @Test(expected = NoSuchMethodException.class)
    public void siteThatStandsForNothingDoesNotLink() throws Exception
    {
        PayloadUtils.qProtect_a(MethodHandles.lookup(), "qProtect", MethodType.methodType(void.class, String.class), "");
    }
}
