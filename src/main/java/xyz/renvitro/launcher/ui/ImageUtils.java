/*
 * Makes an image of a given size that can hold alpha: when headless, a plain BufferedImage;
 * otherwise, one made compatible with the default screen configuration. Every platform call goes
 * through a call site that PayloadUtils.qProtect_a links on first use, from a MethodType that must
 * match the invokeExact shape exactly, and that is cached in a Link cell numbered per site. Class
 * initialisation links the ()void site, which runs qProtect_cb to fill qProtect_ca before
 * createTranslucentImage can read it. The screen path climbs from environment to default device to
 * default configuration, one site each, before creating the image.
 */
package xyz.renvitro.launcher.ui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import xyz.renvitro.launcher.utils.PayloadUtils;

public class ImageUtils {

  /**
   * Two boxed values filled during class initialisation: index 0 is the image type for the
   * headless path and index 1 the transparency for the screen path; ImageUtilsTest expects these
   * to come out as TYPE_INT_ARGB and TRANSLUCENT.
   */
  public static Integer[] qProtect_ca;

  static {
    // Must run before any use of qProtect_ca, or createTranslucentImage would hit a null array.
    initSite();
  }

  public static BufferedImage createTranslucentImage(int width, int height) {
    // Both branches unbox a cached Integer through an (Object)int site; for 30 by 20 on a screen,
    // configurationSite resolves the default configuration, transparencySite turns qProtect_ca[1]
    // into an int, and createCompatibleImage gets 30, 20 and that int.
    return headlessSite() ? new BufferedImage(width, height, imageTypeSite(qProtect_ca[0])) :
            compatibleImageSite(configurationSite(), width, height, transparencySite(qProtect_ca[1]));
  }

  private static GraphicsConfiguration defaultConfiguration() {
    // Reached through configurationSite, which PayloadUtils links to this private method by name,
    // so renaming it breaks that link.
    return deviceConfigurationSite(screenDeviceSite(environmentSite()));
  }

  public static void qProtect_cb() {
    // PayloadUtils finds this method as this class's static, parameterless method whose name
    // starts with qProtect_, so adding another such method could change which one initSite runs.
    qProtect_ca = new Integer[2];
    // Cells 10 and 11 both link to Integer.valueOf, so these slots hold 2 and 3 boxed.
    qProtect_ca[0] = constantSite(2);
    qProtect_ca[1] = otherConstantSite(3);
  }

  private static boolean isHeadless() {
    return otherHeadlessSite();
  }

  private static void initSite() {
    // Each site checks its own cell first; later calls reuse the stored result, and a cell is
    // never replaced once set.
    Link linked = Link.cells.get(0);
    if (linked == null) {
      try {
        // PayloadUtils chooses the target only from the caller's class and this ()void type; the
        // name and the empty key are passed as they stand.
        linked = Link.keep(0, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", voidType(), ""), null);
      } catch (LinkageError error) {
        // A failed link is stored too, so every later call rethrows the same error instead of
        // trying again.
        linked = Link.keep(0, null, error);
      }
    }

    try {
      ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      // Anything the target throws, checked or not, leaves unchanged.
      throw Link.pass(thrown);
    }
  }

  private static MethodHandle bootstrapHandle() {
    Link linked = Link.cells.get(1);
    if (linked == null) {
      try {
        // Cell 1 holds the bootstrap handle itself, shared by all the sites; its four Object
        // parameters match the signature of qProtect_a.
        linked = Link.keep(1, MethodHandles.lookup().findStatic(PayloadUtils.class, "qProtect_a", bootstrapType()), null);
      } catch (ReflectiveOperationException error) {
        // The reflective exception is turned into the matching LinkageError so it can be cached
        // and thrown like any other link failure.
        linked = Link.keep(1, null, Link.failure(error));
      } catch (LinkageError error) {
        linked = Link.keep(1, null, error);
      }
    }

    return (MethodHandle) linked.get();
  }

  private static MethodType bootstrapType() {
    return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
  }

  private static MethodType voidType() {
    return MethodType.methodType(Void.TYPE);
  }

  private static boolean headlessSite() {
    Link linked = Link.cells.get(2);
    if (linked == null) {
      try {
        linked = Link.keep(2, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", booleanType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(2, null, error);
      }
    }

    try {
      // Linked to GraphicsEnvironment.isHeadless; the cast to boolean is part of the exact
      // ()boolean shape.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType booleanType() {
    return MethodType.methodType(Boolean.TYPE);
  }

  private static int imageTypeSite(Object value) {
    Link linked = Link.cells.get(3);
    if (linked == null) {
      try {
        linked = Link.keep(3, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectToIntType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(3, null, error);
      }
    }

    try {
      // Linked to Integer.intValue, so a value that is not an Integer fails with
      // ClassCastException from the adapted handle.
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType objectToIntType() {
    return MethodType.methodType(Integer.TYPE, Object.class);
  }

  private static BufferedImage compatibleImageSite(Object configuration, int width, int height, int transparency) {
    Link linked = Link.cells.get(4);
    if (linked == null) {
      try {
        linked = Link.keep(4, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", compatibleImageType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(4, null, error);
      }
    }

    try {
      // Linked to GraphicsConfiguration.createCompatibleImage(int, int, int) on the configuration
      // passed in.
      return (BufferedImage) ((CallSite) linked.get()).getTarget().invokeExact(configuration, width, height, transparency);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType compatibleImageType() {
    return MethodType.methodType(BufferedImage.class, Object.class, Integer.TYPE, Integer.TYPE, Integer.TYPE);
  }

  private static GraphicsConfiguration configurationSite() {
    Link linked = Link.cells.get(5);
    if (linked == null) {
      try {
        linked = Link.keep(5, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", configurationType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(5, null, error);
      }
    }

    try {
      // Calls back into defaultConfiguration in this class.
      return (GraphicsConfiguration) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType configurationType() {
    return MethodType.methodType(GraphicsConfiguration.class);
  }

  private static int transparencySite(Object value) {
    Link linked = Link.cells.get(6);
    if (linked == null) {
      try {
        // This site has the same (Object)int type as imageTypeSite but its own cell, so the two
        // link separately to Integer.intValue; cell numbers must stay unique per site.
        linked = Link.keep(6, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectToIntType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(6, null, error);
      }
    }

    try {
      return (int) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static GraphicsConfiguration deviceConfigurationSite(Object device) {
    Link linked = Link.cells.get(7);
    if (linked == null) {
      try {
        linked = Link.keep(7, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", deviceConfigurationType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(7, null, error);
      }
    }

    try {
      // GraphicsDevice.getDefaultConfiguration on the device argument.
      return (GraphicsConfiguration) ((CallSite) linked.get()).getTarget().invokeExact(device);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType deviceConfigurationType() {
    return MethodType.methodType(GraphicsConfiguration.class, Object.class);
  }

  private static GraphicsDevice screenDeviceSite(Object environment) {
    Link linked = Link.cells.get(8);
    if (linked == null) {
      try {
        linked = Link.keep(8, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", screenDeviceType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(8, null, error);
      }
    }

    try {
      // GraphicsEnvironment.getDefaultScreenDevice on the environment argument.
      return (GraphicsDevice) ((CallSite) linked.get()).getTarget().invokeExact(environment);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType screenDeviceType() {
    return MethodType.methodType(GraphicsDevice.class, Object.class);
  }

  private static GraphicsEnvironment environmentSite() {
    Link linked = Link.cells.get(9);
    if (linked == null) {
      try {
        linked = Link.keep(9, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", environmentType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(9, null, error);
      }
    }

    try {
      // Linked to GraphicsEnvironment.getLocalGraphicsEnvironment, the start of the chain that
      // defaultConfiguration builds.
      return (GraphicsEnvironment) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType environmentType() {
    return MethodType.methodType(GraphicsEnvironment.class);
  }

  private static Integer constantSite(int value) {
    Link linked = Link.cells.get(10);
    if (linked == null) {
      try {
        linked = Link.keep(10, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", constantType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(10, null, error);
      }
    }

    try {
      // Integer.valueOf on the int argument, boxed as Integer for the exact (int)Integer shape.
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static MethodType constantType() {
    return MethodType.methodType(Integer.class, Integer.TYPE);
  }

  private static Integer otherConstantSite(int value) {
    Link linked = Link.cells.get(11);
    if (linked == null) {
      try {
        linked = Link.keep(11, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", constantType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(11, null, error);
      }
    }

    try {
      return (Integer) ((CallSite) linked.get()).getTarget().invokeExact(value);
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  private static boolean otherHeadlessSite() {
    Link linked = Link.cells.get(12);
    if (linked == null) {
      try {
        linked = Link.keep(12, Link.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", booleanType(), ""), null);
      } catch (LinkageError error) {
        linked = Link.keep(12, null, error);
      }
    }

    try {
      // Linked to GraphicsEnvironment.isHeadless like headlessSite, but through cell 12.
      return (boolean) ((CallSite) linked.get()).getTarget().invokeExact();
    } catch (Throwable thrown) {
      throw Link.pass(thrown);
    }
  }

  // Caches each linked call site, or the linkage error it failed with, once per cell.
  private static final class Link {
    /**
     * One slot for each site number from 0 to 12; a new site using cell 13 would need the count
     * raised first.
     */
    static final AtomicReferenceArray<Link> cells = new AtomicReferenceArray<>(13);
    private final Object value;
    private final LinkageError error;

    Link(Object value, LinkageError error) {
      this.value = value;
      this.error = error;
    }

    static Link keep(int cell, Object value, LinkageError error) {
      // Only the first store into a cell wins; a caller that lost the race gets the winner's Link
      // back, so all threads share one call site or one error.
      cells.compareAndSet(cell, null, new Link(value, error));
      return cells.get(cell);
    }

    Object get() {
      if (this.error != null) {
        throw this.error;
      } else {
        return this.value;
      }
    }

    static Object site(MethodHandle bootstrap, Object... arguments) {
      try {
        // The arguments are lookup, name, expected type and key, in that order, matching the
        // parameters of qProtect_a.
        Object made = bootstrap.invokeWithArguments(arguments);
        if (!(made instanceof CallSite)) {
          throw new ClassCastException();
        } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
          throw new WrongMethodTypeException();
        } else {
          return made;
        }
      } catch (Error error) {
        // Errors, including linkage errors from the bootstrap, pass through unwrapped; other
        // throwables, such as NoSuchMethodException, become BootstrapMethodError.
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static Object constant(MethodHandle bootstrap, Object... arguments) {
      try {
        if (bootstrap.type().parameterCount() >= 2 && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
          return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
        } else {
          throw new BootstrapMethodError();
        }
      } catch (Error error) {
        throw error;
      } catch (Throwable thrown) {
        throw new BootstrapMethodError(thrown);
      }
    }

    static LinkageError failure(ReflectiveOperationException thrown) {
      if (thrown.getCause() instanceof LinkageError) {
        return (LinkageError) thrown.getCause();
      } else {
        // Starts from IncompatibleClassChangeError and narrows by exception kind; for example,
        // NoSuchMethodException becomes NoSuchMethodError with the same message.
        LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
        if (thrown instanceof IllegalAccessException) {
          error = new IllegalAccessError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchMethodException) {
          error = new NoSuchMethodError(thrown.getMessage());
        }

        if (thrown instanceof NoSuchFieldException) {
          error = new NoSuchFieldError(thrown.getMessage());
        }

        // The original exception, or its cause when it has one, stays attached for diagnosis.
        error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
        return error;
      }
    }

    // Rethrows any throwable without wrapping it.
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
      // Declared to return RuntimeException so callers can write throw Link.pass(...) and the
      // compiler treats the path as ending; the unchecked cast lets a checked exception escape
      // undeclared.
      throw (T) thrown;
    }
  }
}
