/*
 * Base for Robolectric tests. It starts the backend server before each test and, after it, resets
 * static fields of the app's compiled classes, so singletons, the word player and the database are
 * built again in the next test. Helpers drain the main looper, wait on a condition and read the
 * newest toast.
 */
package com.tormevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tormevex.etool.user.DbSupport;
import com.tormevex.server.BackendServer;

import java.io.Closeable;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs each test on the app under Robolectric against the backend stand-in, and clears the app's
 * static state (singletons, players, the database) afterwards: Robolectric gives every test a fresh
 * application while static fields live on.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() {
        BackendServer.start();
    }

    @After
    public void clearStatics() throws Exception {
        // The image loader's singleton belongs to a library class outside the scan, so it is shut
        // down directly.
        ImageLoader.getInstance().destroy();
        Path classes = new File("target/classes").toPath();
        List<Path> files;
        // Only classes compiled into target/classes under com/tormevex are found and reset.
        try (Stream<Path> walk = Files.walk(classes.resolve("com/tormevex"))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : files) {
            String name = classes.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
            // Generated resource classes hold only constants and are skipped.
            if (name.endsWith(".R") || name.contains(".R$")) {
                continue;
            }
            // Passing false loads the class without running its static initializer.
            for (Field f : Class.forName(name, false, getClass().getClassLoader()).getDeclaredFields()) {
                int m = f.getModifiers();
                // Only static, non-final object fields are reset; primitives and constants keep
                // their values.
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    // A DbSupport static that holds an instance has that instance's db field
                    // closed before the static is cleared.
                    if (f.getDeclaringClass() == DbSupport.class && f.get(null) != null) {
                        Field db = DbSupport.class.getDeclaredField("db");
                        db.setAccessible(true);
                        ((Closeable) db.get(f.get(null))).close();
                    }
                    f.set(null, null);
                }
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until cond holds, for at most 10 s. */
    public static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        // Runs pending main-thread work before each check, then waits 20 ms.
        while (System.currentTimeMillis() < end) {
            idle();
            if (cond.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Fails the test when the condition has not held within the 10 s.
        fail("timed out");
    }

    public static String lastToast() {
        // Idles first, so toasts posted through ToastUtils' handler have been shown.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
