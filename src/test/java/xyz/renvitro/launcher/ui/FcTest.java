package xyz.renvitro.launcher.ui;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

import org.junit.Test;

public class FcTest
{
    @Test(expected = NoSuchMethodException.class)
    public void siteThatStandsForNothingDoesNotLink() throws Exception
    {
        fc.qProtect_a(MethodHandles.lookup(), "qProtect", MethodType.methodType(void.class, String.class), "");
    }
}
