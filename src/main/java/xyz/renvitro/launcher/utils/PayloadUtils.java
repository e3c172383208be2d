/*
 * Resolves each call site from a class such as ImageUtils to a real member, choosing the target
 * only by the site's type string and the calling class, and returns it fixed in a ConstantCallSite
 * adapted to that exact type. Types that name no known member fail with NoSuchMethodException.
 */
package xyz.renvitro.launcher.utils;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLClassLoader;
import java.util.HashMap;

import javax.swing.text.BoxView;

import xyz.renvitro.launcher.ui.MainScreen;
import xyz.renvitro.launcher.ui.OptionDialog;

// The protection bootstrap: links each qProtect call site, by its caller and its type, to the member it stands for.
public class PayloadUtils
{
    /**
     * Arguments arrive as Object to match the handle ImageUtils looks up; name and key are not
     * read, so two sites with the same type always link to the same member.
     */
    public static Object qProtect_a(Object lookup, Object name, Object type, Object key) throws ReflectiveOperationException
    {
        MethodHandles.Lookup caller = (MethodHandles.Lookup) lookup;
        MethodType site = (MethodType) type;
        // Used both as the specialCaller for findSpecial and as the class searched for its
        // initializer or for defaultConfiguration.
        Class<?> self = caller.lookupClass();
        // The type of an instance member, without its receiver.
        MethodType bound = site.parameterCount() == 0 ? site : site.dropParameterTypes(0, 1);
        MethodHandle target;

        // MethodType.toString uses simple class names, so (Object)int reads as shown; a site's
        // declared type must spell out one of these strings exactly.
        switch (site.toString()) {
            case "()void":
                // The ()void site runs the caller's table-filling method, which is how ImageUtils
                // fills qProtect_ca during class initialisation.
                target = caller.unreflect(initializer(self));
                break;
            case "(int)Integer":
                target = caller.findStatic(Integer.class, "valueOf", site);
                break;
            case "(Object)int":
                target = caller.findVirtual(Integer.class, "intValue", bound);
                break;
            case "(Object,int,int,int[],int[])void":
                // Binds BoxView's own layoutMajorAxis with the caller as specialCaller, so the
                // call skips any override, like super.layoutMajorAxis.
                target = caller.findSpecial(BoxView.class, "layoutMajorAxis", bound, self);
                break;
            case "()boolean":
                target = caller.findStatic(GraphicsEnvironment.class, "isHeadless", site);
                break;
            case "()GraphicsEnvironment":
                target = caller.findStatic(GraphicsEnvironment.class, "getLocalGraphicsEnvironment", site);
                break;
            case "(Object)GraphicsDevice":
                target = caller.findVirtual(GraphicsEnvironment.class, "getDefaultScreenDevice", bound);
                break;
            case "(Object)GraphicsConfiguration":
                target = caller.findVirtual(GraphicsDevice.class, "getDefaultConfiguration", bound);
                break;
            case "()GraphicsConfiguration":
                target = caller.findStatic(self, "defaultConfiguration", site);
                break;
            case "(Object,int,int,int)BufferedImage":
                target = caller.findVirtual(GraphicsConfiguration.class, "createCompatibleImage", bound);
                break;
            case "(Object,int)void":
                target = caller.findVirtual(MainScreen.class, "setPage", bound);
                break;
            case "(OptionDialog,int)void":
                // The only case keyed on a receiver type other than Object; findSetter gives an
                // (OptionDialog,int)void handle that writes the option field directly.
                target = caller.findSetter(OptionDialog.class, "option", int.class);
                break;
            case "(Object)void":
                target = caller.findVirtual(OptionDialog.class, "dispose", bound);
                break;
            case "(Object,Object)boolean":
                target = caller.findVirtual(HashMap.class, "containsKey", bound);
                break;
            case "(Object,Object)Object":
                target = caller.findVirtual(HashMap.class, "get", bound);
                break;
            case "(Object,String)Class":
                // Like the BoxView case, this is a super-style call to URLClassLoader.findClass
                // from the calling class.
                target = caller.findSpecial(URLClassLoader.class, "findClass", bound, self);
                break;
            default:
                throw new NoSuchMethodException(self.getName() + " qProtect" + site);
        }

        // asType narrows Object parameters to the real receiver types, so a wrong receiver fails
        // with ClassCastException at call time.
        return new ConstantCallSite(target.asType(site));
    }

    // The caller's own public static qProtect_* method, which fills its value table.
    private static Method initializer(Class<?> self) throws NoSuchMethodException
    {
        // getDeclaredMethods has no fixed order, so if several methods match, the first one found
        // is used.
        for (Method method : self.getDeclaredMethods()) {
            if (method.getName().startsWith("qProtect_") && Modifier.isStatic(method.getModifiers())
                    && method.getParameterTypes().length == 0) {
                return method;
            }
        }
        throw new NoSuchMethodException(self.getName() + ".qProtect_*()");
    }
}
