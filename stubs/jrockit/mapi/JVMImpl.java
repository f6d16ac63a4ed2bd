/*
 * Stand-in for the JVM's own implementation of com.bea.jvm.JVM, the class that JVMFactory loads by
 * default. That JVM can't be had here, so this computes every answer from the running JVM at each
 * call. The process affinity is only recorded: no thread is moved.
 */
package jrockit.mapi;

import com.bea.jvm.ClassLibrary;
import com.bea.jvm.CompilationSystem;
import com.bea.jvm.JVM;
import com.bea.jvm.Machine;
import com.bea.jvm.ManagementPermission;
import com.bea.jvm.MemorySystem;
import com.bea.jvm.OperatingSystem;
import com.bea.jvm.ProfilingSystem;
import com.bea.jvm.ThreadSystem;

import java.lang.invoke.MethodType;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jdk.jfr.consumer.RecordingStream;

public class JVMImpl implements JVM {
    private final ThreadSystem m_threadSystem;
    private final MemorySystem m_memorySystem;
    private final ClassLibrary m_classLibrary;
    private final ProfilingSystem m_profilingSystem;
    private final CompilationSystem m_compilationSystem;
    private Collection m_affinity;

    public JVMImpl() {
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null)
            securityManager.checkPermission(new ManagementPermission(ManagementPermission.CREATE_INSTANCE));
        m_threadSystem = new ThreadSystemImpl();
        m_memorySystem = new MemorySystemImpl();
        m_classLibrary = new ClassLibraryImpl();
        m_profilingSystem = new ProfilingSystemImpl();
        m_compilationSystem = new CompilationSystemImpl();
    }

    public ThreadSystem getThreadSystem() {
        return m_threadSystem;
    }

    public MemorySystem getMemorySystem() {
        return m_memorySystem;
    }

    public ClassLibrary getClassLibrary() {
        return m_classLibrary;
    }

    public CompilationSystem getCompilationSystem() {
        return m_compilationSystem;
    }

    public ProfilingSystem getProfilingSystem() {
        return m_profilingSystem;
    }

    public OperatingSystem getOperatingSystem() {
        return () -> System.getProperty("os.name") + " " + System.getProperty("os.version") + " "
                + System.getProperty("os.arch");
    }

    public Machine getMachine() {
        return () -> Runtime.getRuntime().availableProcessors() + " processors, "
                + operatingSystemBean().getTotalMemorySize() + " bytes of physical memory";
    }

    public String getVendor() {
        return System.getProperty("java.vm.vendor");
    }

    public String getVersion() {
        return System.getProperty("java.vm.version");
    }

    public String getName() {
        return System.getProperty("java.vm.name");
    }

    public String getDescription() {
        return getName() + " " + getVersion() + " by " + getVendor();
    }

    public synchronized void suggestProcessAffinity(Collection processorSet) {
        if (processorSet.isEmpty())
            throw new IllegalArgumentException("The processor set is empty");
        int processors = Runtime.getRuntime().availableProcessors();
        for (Object processor : processorSet)
            if (!(processor instanceof Integer) || (Integer) processor < 0 || (Integer) processor >= processors)
                throw new IllegalArgumentException("Not a processor of this machine: " + processor);
        m_affinity = new TreeSet(processorSet);
    }

    public synchronized Collection getProcessAffinity() {
        if (m_affinity != null)
            return new TreeSet(m_affinity);
        Collection all = new TreeSet();
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++)
            all.add(i);
        return all;
    }

    public long getStartTime() {
        return ManagementFactory.getRuntimeMXBean().getStartTime();
    }

    public double getJVMLoad() {
        double load = operatingSystemBean().getProcessCpuLoad();
        return load < 0 ? 0 : Math.floor(load * 100);
    }

    public String getJVMInitArgs() {
        return String.join(" ", ManagementFactory.getRuntimeMXBean().getInputArguments());
    }

    public String getJavaCommandLine() {
        return ProcessHandle.current().info().commandLine().orElse(System.getProperty("sun.java.command"));
    }

    /**
     * The class of that name from the first of the loaders that resolves it, or null.
     */
    static Class resolve(String name, ClassLoader... loaders) {
        for (ClassLoader loader : loaders)
            try {
                return Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                // the next loader is tried
            }
        return null;
    }

    /**
     * The JVM's descriptor of a method or constructor, such as (I)Ljava/lang/String;.
     */
    static String descriptor(Executable member) {
        return MethodType.methodType(member instanceof Method ? ((Method) member).getReturnType() : void.class,
                member.getParameterTypes()).toMethodDescriptorString();
    }

    /**
     * Starts a JFR stream on a daemon thread, so that it never keeps the JVM alive, and waits, bounded,
     * for its first flush, so that the events of what the caller does next are recorded.
     */
    static void startDaemon(RecordingStream stream) {
        CountDownLatch flushed = new CountDownLatch(1);
        stream.onFlush(flushed::countDown);
        Thread thread = new Thread(stream::start, "JFR event stream");
        thread.setDaemon(true);
        thread.start();
        try {
            flushed.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static com.sun.management.OperatingSystemMXBean operatingSystemBean() {
        return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
    }
}
