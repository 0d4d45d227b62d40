/*
 * Reads a metadata Bundle, keeps each key whose value equals a marker string read from resources
 * and whose named class implements Initializer, then creates each kept component through a
 * depth-first walk of its dependencies. Results go into the initialized map, so a component whose
 * create succeeded is not created again by this instance, and getInstance hands out one shared
 * instance. A per-walk initializing set detects dependency cycles. Reflection, create and lookup
 * failures all surface as StartupException.
 */
package app.startup;

import android.content.Context;
import android.os.Bundle;
import android.os.Trace;

import androidx.startup.StartupException;

import com.quamero.app.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import androidx.startup.Initializer;

/**
 * Discovers the initializers named in a metadata bundle and runs each of them once, dependencies first.
 */
public final class AppInitializer {

    /**
     * Guards only the first creation of sInstance inside getInstance.
     */
    public static final Object lock = new Object();
    /**
     * Volatile so a thread that reads it outside the lock sees a fully constructed instance; the
     * double-checked locking in getInstance relies on this.
     */
    public static volatile AppInitializer sInstance;

    /**
     * Application context handed to every Initializer.create call.
     */
    public final Context mContext;
    /**
     * Keeps classes from earlier calls too, so a second discoverAndInitialize walks them again and
     * gets their cached results.
     */
    public final HashSet<Class<? extends Initializer<?>>> discovered;
    /**
     * Maps each component class to the value its create returned; it is checked before any new
     * instance is made.
     */
    public final HashMap<Class<? extends Initializer<?>>, Object> initialized;

    public AppInitializer(Context context) {
        // Storing the application context keeps the shared instance from holding a shorter-lived
        // Context.
        mContext = context.getApplicationContext();
        discovered = new HashSet<>();
        initialized = new HashMap<>();
    }

    /**
     * The Context of the first call builds the instance; contexts passed on later calls are
     * ignored.
     */
    public static AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            synchronized (lock) {
                if (sInstance == null) {
                    sInstance = new AppInitializer(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * A null bundle does nothing. A key whose value is not the marker, or whose class is not an
     * Initializer, is skipped silently.
     */
    public final void discoverAndInitialize(Bundle bundle) {
        String initializerName = mContext.getString(R.string.androidx_startup);
        if (bundle != null) {
            try {
                HashSet<Class<?>> toInitialize = new HashSet<>();
                for (String key : bundle.keySet()) {
                    // A value that is not a String yields the null default, which never equals the
                    // marker.
                    String value = bundle.getString(key, null);
                    if (initializerName.equals(value)) {
                        Class<?> clazz = Class.forName(key);
                        if (Initializer.class.isAssignableFrom(clazz)) {
                            Class<? extends Initializer<?>> component = (Class<? extends Initializer<?>>) clazz;
                            discovered.add(component);
                        }
                    }
                }
                // One set is shared by all roots. Each component is removed from it once created,
                // so it is empty again between roots.
                for (Class<? extends Initializer<?>> iInitializer : discovered) {
                    initialize(iInitializer, toInitialize);
                }
            } catch (ClassNotFoundException exception) {
                throw new StartupException(exception);
            }
        }
    }

    /**
     * A cycle is caught before the cache lookup. For example, if A depends on B and B on A, the
     * inner call for A throws, and B's frame wraps that in StartupException.
     */
    public final Object initialize(Class<? extends Initializer<?>> component, HashSet<Class<?>> initializing) {
        Object result;
        if (androidx.tracing.Trace.isEnabled()) {
            Trace.beginSection(component.getSimpleName());
        }
        try {
            if (initializing.contains(component)) {
                String message = String.format(
                        "Cannot initialize %s. Cycle detected.", component.getName());
                throw new IllegalStateException(message);
            }
            if (!initialized.containsKey(component)) {
                initializing.add(component);
                try {
                    // Needs a no-argument constructor; reflection errors are caught below and
                    // rethrown as StartupException.
                    Initializer<?> initializer = component.getDeclaredConstructor().newInstance();
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> clazz : dependencies) {
                            if (!initialized.containsKey(clazz)) {
                                initialize(clazz, initializing);
                            }
                        }
                    }
                    // All dependencies are created before create runs, so create can use their
                    // results.
                    result = initializer.create(mContext);
                    // Removing the component is needed: a later root call for the same class
                    // checks initializing before the cache and would otherwise report a false
                    // cycle.
                    initializing.remove(component);
                    initialized.put(component, result);
                } catch (Throwable throwable) {
                    throw new StartupException(throwable);
                }
            } else {
                // A cached component returns its stored value without building a new instance.
                result = initialized.get(component);
            }
            return result;
        } finally {
            Trace.endSection();
        }
    }
}
