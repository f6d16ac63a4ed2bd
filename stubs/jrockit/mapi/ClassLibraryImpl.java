/*
 * Stand-in for the JVM's own class library, on java.lang.instrument through the Byte Buddy agent.
 * This JVM gives no hook while an unloaded class is still alive, so no CLASS_UNLOADED event is sent.
 */
package jrockit.mapi;

import com.bea.jvm.ClassLibrary;
import com.bea.jvm.ClassPreProcessor;
import com.bea.jvm.ClassRedefinitionException;
import com.bea.jvm.event.ClassLoadEvent;
import com.bea.jvm.event.ClassLoadListener;

import java.lang.instrument.ClassDefinition;
import java.lang.instrument.ClassFileTransformer;
import java.lang.management.ManagementFactory;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class ClassLibraryImpl implements ClassLibrary {
    private final List<ClassLoadListener> m_listeners = new CopyOnWriteArrayList<>();
    private final Map<ClassLoader, List<ClassLoadListener>> m_loaderListeners =
            Collections.synchronizedMap(new WeakHashMap<>());
    private final BlockingQueue<Object[]> m_loaded = new LinkedBlockingQueue<>();
    private volatile ClassPreProcessor m_preProcessor;
    private boolean m_installed;

    public String getDescription() {
        return "Class library of " + ManagementFactory.getClassLoadingMXBean().getLoadedClassCount()
                + " loaded classes";
    }

    public Collection getAllClassLoaders() {
        Collection loaders = new LinkedHashSet();
        for (Class loaded : Agent.instrumentation().getAllLoadedClasses())
            if (loaded.getClassLoader() != null)
                loaders.add(loaded.getClassLoader());
        return loaders;
    }

    public Class getClass(String name, ClassLoader loader, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, loader);
    }

    public Class getClass(String name, ClassLoader loader) throws ClassNotFoundException {
        return getClass(name, loader, false);
    }

    public Collection getAllClasses(String className) throws ClassNotFoundException {
        Collection classes = new ArrayList();
        for (Class loaded : Agent.instrumentation().getAllLoadedClasses())
            if (loaded.getName().equals(className))
                classes.add(loaded);
        if (classes.isEmpty())
            throw new ClassNotFoundException(className);
        return classes;
    }

    public Collection getAllClasses(ClassLoader loader) {
        Collection classes = new ArrayList();
        for (Class loaded : Agent.instrumentation().getAllLoadedClasses())
            if (loaded.getClassLoader() == loader)
                classes.add(loaded);
        return classes;
    }

    public void addClassLoadListener(ClassLoader loader, ClassLoadListener listener) {
        install();
        m_loaderListeners.computeIfAbsent(loader, key -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void addClassLoadListener(ClassLoadListener listener) {
        install();
        m_listeners.add(listener);
    }

    public void removeClassLoadListener(ClassLoadListener listener) {
        m_listeners.remove(listener);
        synchronized (m_loaderListeners) {
            for (List<ClassLoadListener> listeners : m_loaderListeners.values())
                listeners.remove(listener);
        }
    }

    public void redefineClass(Class theClass, byte[] classFile, int offset, int length) {
        try {
            byte[] bytes = new byte[length];
            System.arraycopy(classFile, offset, bytes, 0, length);
            Agent.instrumentation().redefineClasses(new ClassDefinition(theClass, bytes));
        } catch (Exception | LinkageError e) {
            throw (ClassRedefinitionException) new ClassRedefinitionException(e.toString()).initCause(e);
        }
    }

    public void setClassPreProcessor(ClassPreProcessor preprocessor) {
        if (preprocessor != null)
            install();
        m_preProcessor = preprocessor;
    }

    public ClassPreProcessor getClassPreProcessor() {
        return m_preProcessor;
    }

    /**
     * Notes each class as it is first loaded and passes it through the pre-processor; a daemon
     * thread resolves the noted classes and sends their events.
     */
    private synchronized void install() {
        if (m_installed)
            return;
        Agent.instrumentation().addTransformer(new ClassFileTransformer() {
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                                    byte[] classFile) {
                // The shown ClassPreProcessor interface promises a call for every class loaded
                // while a pre-processor is set. This stub passes over two kinds of load:
                // redefinitions, and classes that reach the transformer with no name. Neither kind
                // is pre-processed or queued for a load event.
                if (redefined != null || name == null)
                    return null;
                String className = name.replace('/', '.');
                if (!m_listeners.isEmpty() || !m_loaderListeners.isEmpty())
                    m_loaded.add(new Object[] {loader, className});
                ClassPreProcessor preProcessor = m_preProcessor;
                // If the pre-processor throws, this stub drops the exception, and the class is
                // defined from its unchanged bytes.
                try {
                    return preProcessor == null ? null : preProcessor.preProcess(loader, className, classFile);
                } catch (Exception e) {
                    return null;
                }
            }
        });
        Thread dispatcher = new Thread(this::dispatch, "Class load events");
        dispatcher.setDaemon(true);
        dispatcher.start();
        m_installed = true;
    }

    private void dispatch() {
        while (true) {
            try {
                Object[] loaded = m_loaded.take();
                ClassLoader loader = (ClassLoader) loaded[0];
                ClassLoadEvent event = new ClassLoadEvent(Class.forName((String) loaded[1], false, loader),
                        ClassLoadEvent.CLASS_LOADED);
                for (ClassLoadListener listener : m_listeners)
                    listener.onClassLoad(event);
                for (ClassLoadListener listener : m_loaderListeners.getOrDefault(loader, Collections.emptyList()))
                    listener.onClassLoad(event);
            } catch (InterruptedException e) {
                return;
            } catch (ClassNotFoundException | LinkageError e) {
                // a class whose definition failed has no event
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
