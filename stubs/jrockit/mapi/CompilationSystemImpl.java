/*
 * Stand-in for the JVM's own compilation system: compilation events made from JFR's
 * jdk.Compilation events, which JFR hands over about a second after the compilation.
 */
package jrockit.mapi;

import com.bea.jvm.CodeGenerationStrategy;
import com.bea.jvm.CompilationSystem;
import com.bea.jvm.event.CompilationEvent;
import com.bea.jvm.event.CompilationListener;

import java.lang.management.ManagementFactory;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jdk.jfr.consumer.RecordedEvent;
import jdk.jfr.consumer.RecordedMethod;
import jdk.jfr.consumer.RecordingStream;

public class CompilationSystemImpl implements CompilationSystem {
    private static final String[] TIERS = {"interpreter", "C1 without profiling", "C1 with limited profiling",
            "C1 with full profiling", "C2"};

    private final List<CompilationListener> m_listeners = new CopyOnWriteArrayList<>();
    private RecordingStream m_compilations;

    public String getDescription() {
        return ManagementFactory.getCompilationMXBean().getName();
    }

    public synchronized void addCompilationListener(CompilationListener listener) {
        m_listeners.add(listener);
        if (m_compilations != null)
            return;
        m_compilations = new RecordingStream();
        m_compilations.enable("jdk.Compilation").withThreshold(Duration.ZERO);
        m_compilations.onEvent("jdk.Compilation", this::compiled);
        JVMImpl.startDaemon(m_compilations);
    }

    public void removeCompilationListener(CompilationListener listener) {
        m_listeners.remove(listener);
    }

    private void compiled(RecordedEvent event) {
        if (m_listeners.isEmpty())
            return;
        RecordedMethod method = event.getValue("method");
        // An event is sent only for a method whose class the system or context class loader
        // resolves, and whose name and descriptor match a declared member. Any other compilation
        // passes silently here, though the shown interface says listeners are told about the code
        // the JVM generates.
        Class type = JVMImpl.resolve(method.getType().getName(), ClassLoader.getSystemClassLoader(),
                Thread.currentThread().getContextClassLoader());
        if (type == null)
            return;
        boolean constructor = method.getName().equals("<init>");
        try {
            for (Executable member : constructor ? type.getDeclaredConstructors() : type.getDeclaredMethods())
                if ((constructor || member.getName().equals(method.getName()))
                        && JVMImpl.descriptor(member).equals(method.getDescriptor())) {
                    CodeGenerationStrategy strategy = new Tier(event.getInt("compileLevel"));
                    long time = event.getDuration().toNanos();
                    CompilationEvent compilation = constructor
                            ? new CompilationEvent((Constructor) member, strategy, time)
                            : new CompilationEvent((Method) member, strategy, time);
                    for (CompilationListener listener : m_listeners)
                        listener.onMethodCompilation(compilation);
                }
        } catch (LinkageError e) {
            // a class whose members can't be resolved is skipped
        }
    }

    private static final class Tier implements CodeGenerationStrategy {
        private final int m_level;

        Tier(int level) {
            m_level = level;
        }

        public int getLevel() {
            return m_level;
        }

        public String getDescription() {
            return "tier " + m_level + (m_level >= 0 && m_level < TIERS.length ? ": " + TIERS[m_level] : "");
        }
    }
}
