/*
 * Loads classes through a URLClassLoader whose findClass answers from a map of preset classes or a
 * fallback, with each step run through a call site linked at runtime. findClass passes the map and
 * the class name to a boolean site and, if it yields true, to an object site whose result becomes
 * the class; otherwise the loader itself and the name go to a class-typed site. All three sites
 * are built by one bootstrap handle, found by reflection on PayloadUtils. The nested Linkage
 * holder caches each site, the handle, or the error from building them, in a shared four-slot
 * array.
 */
package xyz.renvitro.launcher.utils;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

public class SoClassLoader extends URLClassLoader {
    /**
     * Public and mutable; it is passed unchanged as the first argument to both the boolean and the
     * object call sites.
     */
    public HashMap<String, Class<?>> overrides = new HashMap<String, Class<?>>();

    public SoClassLoader(final URL[] urls, final ClassLoader parent) {
        super(urls, parent);
    }

    @Override
    protected Class<?> findClass(final String name) {
        // If the object site returns something that is not a Class, the cast below throws
        // ClassCastException.
        if (callBooleanSite(overrides, name)) {
            return (Class<?>) callObjectSite(overrides, name);
        }
        return callClassSite(this, name);
    }

    // Each call site is linked once through the PayloadUtils.qProtect_a bootstrap and cached in Linkage.cells.
    static private boolean callBooleanSite(Object target, Object argument) {
        // A LinkageError is cached like a success, so every later call rethrows that same error
        // instead of running the bootstrap again.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", booleanSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact type (Object,Object)boolean; both arguments are declared
            // Object, so this matches booleanSiteType. Any throwable, checked or not, is rethrown
            // unchanged through pass.
            return (boolean) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // A ReflectiveOperationException from findStatic is turned into a LinkageError by failure,
        // so it can be cached and rethrown the same way.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PayloadUtils.class, "qProtect_a", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }

        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Four Object parameters, to receive the four values site hands on: lookup, name, expected
        // type and an empty string.
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class, Object.class, Object.class});
    }

    private static MethodType booleanSiteType() {
        return MethodType.methodType(boolean.class, new Class<?>[] {Object.class, Object.class});
    }

    static private Object callObjectSite(Object target, Object argument) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (Object) ((CallSite) linked.get()).getTarget().invokeExact(target, argument);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType objectSiteType() {
        return MethodType.methodType(Object.class, new Class<?>[] {Object.class, Object.class});
    }

    private static Class<?> callClassSite(Object target, String name) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", classSiteType(), ""), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            // The (Class) cast sets the return type invokeExact expects to Class, and name is
            // statically a String, so the call matches classSiteType exactly.
            return (Class) ((CallSite) linked.get()).getTarget().invokeExact(target, name);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static MethodType classSiteType() {
        return MethodType.methodType(Class.class, new Class<?>[] {Object.class, String.class});
    }

    private static final class Linkage {
        /**
         * Slots: 0 the boolean site, 1 the bootstrap handle, 2 the object site, 3 the class site.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<Linkage>(4);
        final Object value;
        final LinkageError error;

        Linkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(final int index, final Object value, final LinkageError error) {
            // Only the first writer wins: if two threads link the same slot at once, both get back
            // the Linkage that was stored first.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(final MethodHandle bootstrap, final Object... args) {
            try {
                // args[2] is the expected MethodType; the result must be a CallSite whose target
                // has exactly that type.
                final Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)made).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error e2) {
                // Errors pass through as they are; anything else is wrapped in
                // BootstrapMethodError.
                throw e2;
            }
            catch (Throwable e3) {
                throw new BootstrapMethodError(e3);
            }
        }

        static Object constant(final MethodHandle bootstrap, final Object... args) {
            try {
                // Rejects a bootstrap with fewer than two parameters or whose first parameter is
                // not Lookup.
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // identity on the class in args[2] converts the bootstrap result to that type; a
                // failure there is wrapped in BootstrapMethodError.
                return MethodHandles.identity((Class<?>)args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (Error e2) {
                throw e2;
            }
            catch (Throwable e3) {
                throw new BootstrapMethodError(e3);
            }
        }

        static LinkageError failure(final ReflectiveOperationException cause) {
            // Otherwise the exception type is mapped, the later checks taking priority:
            // NoSuchMethodException("m") becomes NoSuchMethodError("m"), and anything unmatched
            // becomes IncompatibleClassChangeError.
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError)cause.getCause();
            }
            LinkageError e = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                e = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                e = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                e = new NoSuchFieldError(cause.getMessage());
            }
            e.initCause((cause.getCause() != null) ? cause.getCause() : cause);
            return e;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
