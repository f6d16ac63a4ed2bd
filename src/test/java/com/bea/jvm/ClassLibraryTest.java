/*
 * Tests the class library against a nested Sample class that exists twice. One copy comes from the
 * test's own loader, and the other from fresh URL loaders that read the same test-classes location
 * but delegate only to the platform loader. Replacement bytecode comes from Byte Buddy, which
 * rewrites Sample.value to return a fixed string. The tests cover lookup by name and by loader,
 * load events, redefinition and the pre-processor hook. Events may arrive on other threads, so
 * results go into CopyOnWriteArrayList sinks and checks poll through Await.until.
 */
package com.bea.jvm;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bea.jvm.event.ClassLoadEvent;
import com.bea.jvm.event.ClassLoadListener;
import net.bytebuddy.ByteBuddy;
import net.bytebuddy.implementation.FixedValue;
import org.junit.Test;

import static net.bytebuddy.matcher.ElementMatchers.named;
import static org.junit.Assert.*;

public class ClassLibraryTest {
    private final ClassLibrary m_library = JVMFactory.getJVM().getClassLibrary();

    public static class Sample {
        public String value() {
            return "original";
        }
    }

    @Test
    public void classesAreFoundByNameAndByLoader() throws Exception {
        ClassLoader loader = freshLoader();
        Class fresh = loader.loadClass(Sample.class.getName());
        Collection named = m_library.getAllClasses(Sample.class.getName());
        // The name lookup must return both copies of Sample: the fresh one and the one this test
        // class links against.
        assertTrue(named.contains(fresh) && named.contains(Sample.class));
        assertTrue(m_library.getAllClasses(loader).contains(fresh));
        // The per-loader lookup holds only classes that loader defined, so the application
        // loader's copy of Sample is absent.
        assertFalse(m_library.getAllClasses(loader).contains(Sample.class));
        assertTrue(m_library.getAllClassLoaders().contains(loader));
        assertSame(fresh, m_library.getClass(Sample.class.getName(), loader));
        // An unknown name throws ClassNotFoundException whose message is exactly the name asked
        // for.
        try {
            m_library.getAllClasses("no.such.Sample");
            fail("ClassNotFoundException expected");
        } catch (ClassNotFoundException expected) {
            assertEquals("no.such.Sample", expected.getMessage());
        }
    }

    @Test
    public void classLoadEventsReachGlobalListenersAndThoseOfTheLoader() throws Exception {
        ClassLoader loader = freshLoader();
        List<Class> global = new CopyOnWriteArrayList<>();
        List<Class> ofLoader = new CopyOnWriteArrayList<>();
        List<Class> ofOther = new CopyOnWriteArrayList<>();
        ClassLoadListener loaderListener = event -> {
            assertEquals(ClassLoadEvent.CLASS_LOADED, event.getEventType());
            ofLoader.add(event.getClassObject());
        };
        m_library.addClassLoadListener(event -> global.add(event.getClassObject()));
        m_library.addClassLoadListener(loader, loaderListener);
        // This listener belongs to a third loader that loads nothing, so it must stay empty after
        // the first loader's load.
        m_library.addClassLoadListener(freshLoader(), event -> ofOther.add(event.getClassObject()));
        Class fresh = loader.loadClass(Sample.class.getName());
        // Polls for up to 20 seconds with an empty step, since delivery may happen on another
        // thread.
        Await.until("class load events", () -> global.contains(fresh) && ofLoader.contains(fresh), () -> { });
        assertTrue(ofOther.isEmpty());
        // Removing by listener alone, without naming the loader, must also drop a listener
        // registered for a specific loader.
        m_library.removeClassLoadListener(loaderListener);
        // The fresh loader has not loaded Await yet, so this defines a new class; waiting on the
        // global sink proves an event went out before the removed listener is checked.
        Class later = loader.loadClass(Await.class.getName());
        Await.until("a class load event", () -> global.contains(later), () -> { });
        assertFalse(ofLoader.contains(later));
    }

    @Test
    public void redefinitionRunsTheNewCodeAndRefusesBadBytes() {
        Sample sample = new Sample();
        byte[] classFile = returning("redefined");
        // Copies the class file to offset 2 in a buffer 4 bytes longer, so redefineClass must
        // honour offset and length and ignore the two padding bytes at each end.
        byte[] padded = new byte[classFile.length + 4];
        System.arraycopy(classFile, 0, padded, 2, classFile.length);
        m_library.redefineClass(Sample.class, padded, 2, classFile.length);
        // The instance made before redefinition runs the new body.
        assertEquals("redefined", sample.value());
        try {
            // Three bytes are not a class file; the failed redefinition must leave the earlier one
            // in effect.
            m_library.redefineClass(Sample.class, new byte[] {1, 2, 3}, 0, 3);
            fail("ClassRedefinitionException expected");
        } catch (ClassRedefinitionException expected) {
            assertEquals("redefined", sample.value());
        }
    }

    @Test
    public void preProcessorSeesLaterClassesAndItsBytesAreDefined() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        byte[] classFile = returning("pre-processed");
        ClassPreProcessor preProcessor = (loader, name, bytes) -> {
            seen.add(name);
            // Returns the Byte Buddy bytes only for Sample and null for every other class it sees.
            return name.equals(Sample.class.getName()) ? classFile : null;
        };
        m_library.setClassPreProcessor(preProcessor);
        assertSame(preProcessor, m_library.getClassPreProcessor());
        // A fresh loader defines Sample anew after the hook is set, so the class passes through
        // the pre-processor.
        Class fresh = freshLoader().loadClass(Sample.class.getName());
        // Cleared before the remaining asserts, so a failing assert cannot leave the hook
        // installed for other tests.
        m_library.setClassPreProcessor(null);
        assertNull(m_library.getClassPreProcessor());
        assertTrue(seen.contains(Sample.class.getName()));
        // Reflection is needed because fresh is a different Class from the Sample compiled in
        // here, so a cast would fail.
        assertEquals("pre-processed", fresh.getMethod("value").invoke(fresh.getConstructor().newInstance()));
    }

    /**
     * Redefines Sample under its own name so that value returns the given string; getBytes yields
     * the class file without loading it.
     */
    private static byte[] returning(String value) {
        return new ByteBuddy().redefine(Sample.class).method(named("value")).intercept(FixedValue.value(value))
                .make().getBytes();
    }

    private static ClassLoader freshLoader() {
        // This is where the test classes were loaded from, so the new loader finds the same class
        // files.
        URL testClasses = Sample.class.getProtectionDomain().getCodeSource().getLocation();
        // The parent is the platform loader, not the application loader, so test classes are not
        // delegated and this loader defines them itself.
        return new URLClassLoader(new URL[] {testClasses}, ClassLoader.getPlatformClassLoader());
    }
}
