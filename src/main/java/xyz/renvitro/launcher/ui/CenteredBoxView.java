package xyz.renvitro.launcher.ui;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.swing.text.BoxView;
import javax.swing.text.Element;

import xyz.renvitro.launcher.utils.PayloadUtils;

public class CenteredBoxView extends BoxView {

    public CenteredBoxView(Element element, int axis, double ratio) {
        super(element, axis);
        this.ratio = ratio;
    }

    private double ratio;

    @Override
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        superLayoutMajorAxis(this, targetSpan, axis, offsets, spans);
        int textblockHeight = startHeight(qProtect_u[26913 ^ 26913]);
        for (int i = firstSpan(qProtect_u[11341 ^ 11340]); i < spans.length; ++i) {
            textblockHeight += spans[i];
        }
        int translation = (int) ((targetSpan - textblockHeight) / ratio);
        for (int i = firstOffset(qProtect_u[6254 ^ 6252]); i < offsets.length;) {
            offsets[i++] += translation;
        }
    }

    // Runs the protected initializer through its dynamic call site.
    static {
        runBootstrap();
    }
    public static Integer[] qProtect_u;

    // Fills the value table read by layoutMajorAxis.
    public static void qProtect_v() {
        qProtect_u = new Integer[(int) -1876294542437624409L ^ 0x55a4];
        qProtect_u[0x1e7 ^ (int) 5129659886073807335L] = integerCallA(0x7470 ^ 0x7470);
        Integer[] values = qProtect_u;
        int index = 0x633b ^ 0x633a;
        int key = (int) -964265465561983038L ^ 0x57c2;
        Integer value;
        try {
            value = integerCallB(key);
        } catch (IllegalStateException e) {
            while (true) {}
        }
        values[index] = value;
        qProtect_u[0x4fa3 ^ 0x4fa1] = integerCallC((int) -8963196674843315725L ^ 0x71f3);
    }
    private static void runBootstrap() {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(0);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", noArgsVoidType(), "");
                linkage = Linkage.keep(0, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(0, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            callSite.getTarget().invokeExact();
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage linkage = Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle methodHandle = MethodHandles.lookup().findStatic(PayloadUtils.class, "qProtect_a", bootstrapType());
                linkage = Linkage.keep(1, methodHandle, null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                linkage = Linkage.keep(1, null, Linkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)linkage.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
    }

    private static MethodType noArgsVoidType() {
        return MethodType.methodType(Void.TYPE);
    }

    private static Integer integerCallA(int key) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(2);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", intToIntegerType(), "");
                linkage = Linkage.keep(2, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(2, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (Integer)callSite.getTarget().invokeExact(key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType intToIntegerType() {
        return MethodType.methodType(Integer.class, Integer.TYPE);
    }

    private static Integer integerCallB(int key) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(3);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", intToIntegerType(), "");
                linkage = Linkage.keep(3, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(3, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (Integer)callSite.getTarget().invokeExact(key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static Integer integerCallC(int key) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(4);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", intToIntegerType(), "");
                linkage = Linkage.keep(4, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(4, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (Integer)callSite.getTarget().invokeExact(key);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static void superLayoutMajorAxis(Object target, int targetSpan, int axis, int[] offsets, int[] spans) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(5);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", layoutType(), "");
                linkage = Linkage.keep(5, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(5, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            callSite.getTarget().invokeExact(target, targetSpan, axis, offsets, spans);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType layoutType() {
        return MethodType.methodType(Void.TYPE, Object.class, Integer.TYPE, Integer.TYPE, int[].class, int[].class);
    }

    private static int startHeight(Object object) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(6);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectToIntType(), "");
                linkage = Linkage.keep(6, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(6, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (int)callSite.getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static MethodType objectToIntType() {
        return MethodType.methodType(Integer.TYPE, Object.class);
    }

    private static int firstSpan(Object object) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(7);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectToIntType(), "");
                linkage = Linkage.keep(7, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(7, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (int)callSite.getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    private static int firstOffset(Object object) {
        CallSite callSite;
        Linkage linkage = Linkage.cells.get(8);
        if (linkage == null) {
            try {
                callSite = (CallSite)Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "qProtect", objectToIntType(), "");
                linkage = Linkage.keep(8, callSite, null);
            }
            catch (LinkageError linkageError) {
                linkage = Linkage.keep(8, null, linkageError);
            }
        }
        try {
            callSite = (CallSite)linkage.get();
            return (int)callSite.getTarget().invokeExact(object);
        }
        catch (Throwable throwable) {
            throw Linkage.pass(throwable);
        }
    }

    // Caches each linked call site, or the error raised while linking it.
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray(9);
        final Object value;
        final LinkageError error;

        Linkage(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        static Linkage keep(int cell, Object object, LinkageError linkageError) {
            cells.compareAndSet(cell, null, new Linkage(object, linkageError));
            return cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                if (!(object instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) throw new WrongMethodTypeException();
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                if (methodHandle.type().parameterCount() < 2 || MethodHandles.Lookup.class != methodHandle.type().parameterType(0)) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke(methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            IncompatibleClassChangeError incompatibleClassChangeError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                incompatibleClassChangeError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                incompatibleClassChangeError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                incompatibleClassChangeError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            incompatibleClassChangeError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return incompatibleClassChangeError;
        }

        // Rethrows any throwable without wrapping it.
        static <X extends Throwable> RuntimeException pass(Throwable throwable) throws X {
            throw (X)throwable;
        }
    }
}
