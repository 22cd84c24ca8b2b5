/*
 * Looks up reflective handles once, when the class loads: the ActivityThread class, Activity's
 * mMainThread and mToken fields, and three ActivityThread methods, each made accessible. Every
 * lookup catches any Throwable and yields null, so each handle may be null.
 */
package recreation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reflective handles on the platform's activity thread, looked up once; null where the platform lacks one.
 */
public final class RecreateHelper {
    /**
     * Built when the class loads; runs the work posted to it on the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static fields initialize in declaration order, so this is set before threadMethod reads it
     * below.
     */
    public static final Class<?> activityThreadClass = activityThread();
    public static final Field mainThreadField = activityField("mMainThread");
    public static final Field tokenField = activityField("mToken");
    /**
     * RecreateCallbacks uses this overload when it is found, and otherwise the two-argument one
     * below.
     */
    public static final Method stopActivityMethod =
            threadMethod("performStopActivity", IBinder.class, boolean.class, String.class);
    public static final Method stopActivityLegacyMethod =
            threadMethod("performStopActivity", IBinder.class, boolean.class);
    public static final Method requestRelaunchMethod = threadMethod("requestRelaunchActivity", IBinder.class,
            List.class, List.class, int.class, boolean.class, Configuration.class, Configuration.class,
            boolean.class, boolean.class);

    private RecreateHelper() {
    }

    private static Class<?> activityThread() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable e) {
            return null;
        }
    }

    private static Field activityField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable e) {
            return null;
        }
    }

    private static Method threadMethod(String name, Class<?>... parameterTypes) {
        try {
            // When activityThreadClass is null this throws NullPointerException, which the catch
            // turns into a null method.
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
