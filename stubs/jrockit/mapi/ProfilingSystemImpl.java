/*
 * Stand-in for the JVM's own profiling system. Invocation counts and timing come from Byte Buddy
 * Advice woven into the members that were ever enabled; exception counts from JFR.
 */
package jrockit.mapi;

import com.bea.jvm.NotAvailableException;
import com.bea.jvm.ProfilingSystem;
import com.bea.jvm.UnapplicableMethodException;

import java.lang.instrument.UnmodifiableClassException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import jdk.jfr.consumer.RecordingStream;
import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;

import static net.bytebuddy.matcher.ElementMatchers.isConstructor;
import static net.bytebuddy.matcher.ElementMatchers.isMethod;

public class ProfilingSystemImpl implements ProfilingSystem {
    private static final Map<String, Profile> PROFILES = new ConcurrentHashMap<>();
    private static final Set<String> PROFILED_TYPES = ConcurrentHashMap.newKeySet();
    private static boolean s_woven;

    private final Map<Class, Boolean> m_exceptionClasses = new ConcurrentHashMap<>();
    private final Map<Class, AtomicLong> m_exceptionCounts = new ConcurrentHashMap<>();
    private RecordingStream m_exceptions;

    private static final class Profile {
        private volatile boolean m_counting;
        private volatile boolean m_timing;
        private final AtomicLong m_count = new AtomicLong();
        private final AtomicLong m_time = new AtomicLong();
    }

    public String getDescription() {
        return "Profiling system of " + PROFILES.size() + " profiled members";
    }

    public void setInvocationCountEnabled(Method method, boolean enabled) throws UnapplicableMethodException {
        Profile profile = profile(method, enabled);
        if (profile != null)
            profile.m_counting = enabled;
    }

    public void setInvocationCountEnabled(Constructor constructor, boolean enabled) {
        Profile profile = constructorProfile(constructor, enabled);
        if (profile != null)
            profile.m_counting = enabled;
    }

    public boolean isInvocationCountEnabled(Method method) throws UnapplicableMethodException {
        Profile profile = profile(method, false);
        return profile != null && profile.m_counting;
    }

    public boolean isInvocationCountEnabled(Constructor constructor) {
        Profile profile = constructorProfile(constructor, false);
        return profile != null && profile.m_counting;
    }

    public long getInvocationCount(Method method) throws UnapplicableMethodException {
        Profile profile = profile(method, false);
        return profile == null ? 0 : profile.m_count.get();
    }

    public long getInvocationCount(Constructor constructor) throws UnapplicableMethodException {
        Profile profile = profile(constructor, false);
        return profile == null ? 0 : profile.m_count.get();
    }

    public void setTimingEnabled(Method method, boolean enabled) throws UnapplicableMethodException {
        Profile profile = profile(method, enabled);
        if (profile != null)
            profile.m_timing = enabled;
    }

    public void setTimingEnabled(Constructor constructor, boolean enabled) {
        Profile profile = constructorProfile(constructor, enabled);
        if (profile != null)
            profile.m_timing = enabled;
    }

    public boolean isTimingEnabled(Method method) throws UnapplicableMethodException {
        Profile profile = profile(method, false);
        return profile != null && profile.m_timing;
    }

    public boolean isTimingEnabled(Constructor constructor) {
        Profile profile = constructorProfile(constructor, false);
        return profile != null && profile.m_timing;
    }

    public long getTiming(Method method) throws UnapplicableMethodException {
        Profile profile = profile(method, false);
        return profile == null ? 0 : profile.m_time.get();
    }

    public long getTiming(Constructor constructor) {
        Profile profile = constructorProfile(constructor, false);
        return profile == null ? 0 : profile.m_time.get();
    }

    public void setExceptionCountEnabled(Class clazz, boolean enabled, boolean subclasses) {
        checkException(clazz);
        if (!enabled) {
            m_exceptionClasses.remove(clazz);
            return;
        }
        m_exceptionCounts.putIfAbsent(clazz, new AtomicLong());
        m_exceptionClasses.put(clazz, subclasses);
        synchronized (this) {
            if (m_exceptions != null)
                return;
            m_exceptions = new RecordingStream();
            m_exceptions.enable("jdk.JavaExceptionThrow").withoutStackTrace();
            m_exceptions.onEvent("jdk.JavaExceptionThrow", event -> made(event.getClass("thrownClass").getName()));
            JVMImpl.startDaemon(m_exceptions);
        }
    }

    /**
     * The count comes from JFR's jdk.JavaExceptionThrow events, which JFR hands over about a second
     * after the exceptions are made.
     */
    public long getExceptionCount(Class clazz) {
        checkException(clazz);
        AtomicLong count = m_exceptionCounts.get(clazz);
        return count == null ? 0 : count.get();
    }

    public boolean isExceptionCountEnabled(Class clazz) {
        checkException(clazz);
        for (Map.Entry<Class, Boolean> counted : m_exceptionClasses.entrySet())
            if (counted.getKey() == clazz || counted.getValue() && counted.getKey().isAssignableFrom(clazz))
                return true;
        return false;
    }

    /**
     * Called by the advice woven into a profiled member as it is entered.
     */
    public static long entered(String key) {
        Profile profile = PROFILES.get(key);
        if (profile != null && profile.m_counting)
            profile.m_count.incrementAndGet();
        return System.nanoTime();
    }

    /**
     * Called by the advice woven into a profiled member as it is left.
     */
    public static void left(String key, long start) {
        Profile profile = PROFILES.get(key);
        if (profile != null && profile.m_timing)
            profile.m_time.addAndGet(System.nanoTime() - start);
    }

    public static class MethodAdvice {
        @Advice.OnMethodEnter
        public static long enter(@Advice.Origin("#t.#m#d") String key) {
            return entered(key);
        }

        @Advice.OnMethodExit(onThrowable = Throwable.class)
        public static void exit(@Advice.Origin("#t.#m#d") String key, @Advice.Enter long start) {
            left(key, start);
        }
    }

    public static class ConstructorAdvice {
        @Advice.OnMethodEnter
        public static long enter(@Advice.Origin("#t.#m#d") String key) {
            return entered(key);
        }

        @Advice.OnMethodExit
        public static void exit(@Advice.Origin("#t.#m#d") String key, @Advice.Enter long start) {
            left(key, start);
        }
    }

    private static Profile constructorProfile(Constructor constructor, boolean enable) {
        try {
            return profile(constructor, enable);
        } catch (UnapplicableMethodException e) {
            throw new NotAvailableException(e.getMessage());
        }
    }

    /**
     * The member's profile; enabling it for the first time weaves its declaring class.
     */
    private static synchronized Profile profile(Executable member, boolean enable)
            throws UnapplicableMethodException {
        Class declaring = member.getDeclaringClass();
        if (Modifier.isAbstract(member.getModifiers()) || Modifier.isNative(member.getModifiers())
                || !Agent.canSee(declaring.getClassLoader()) || !Agent.instrumentation().isModifiableClass(declaring))
            throw new UnapplicableMethodException("Can't profile " + member);
        String key = declaring.getName() + "." + (member instanceof Method ? member.getName() : "<init>")
                + JVMImpl.descriptor(member);
        Profile profile = PROFILES.get(key);
        if (profile != null || !enable)
            return profile;
        profile = new Profile();
        PROFILES.put(key, profile);
        PROFILED_TYPES.add(declaring.getName());
        if (!s_woven) {
            new AgentBuilder.Default()
                    .disableClassFormatChanges()
                    .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                    .type(type -> PROFILED_TYPES.contains(type.getName()), Agent::canSee)
                    .transform((builder, type, loader, module, domain) -> builder
                            .visit(Advice.to(MethodAdvice.class).on(isMethod().and(ProfilingSystemImpl::profiled)))
                            .visit(Advice.to(ConstructorAdvice.class).on(isConstructor()
                                    .and(ProfilingSystemImpl::profiled))))
                    .installOn(Agent.instrumentation());
            s_woven = true;
        }
        try {
            Agent.instrumentation().retransformClasses(declaring);
        } catch (UnmodifiableClassException e) {
            throw new UnapplicableMethodException("Can't profile " + member + ": " + e.getMessage());
        }
        return profile;
    }

    private static boolean profiled(MethodDescription member) {
        return PROFILES.containsKey(member.getDeclaringType().asErasure().getName() + "." + member.getInternalName()
                + member.getDescriptor());
    }

    private void made(String name) {
        Class made = null;
        for (Map.Entry<Class, Boolean> counted : m_exceptionClasses.entrySet()) {
            if (!counted.getKey().getName().equals(name)) {
                if (!counted.getValue())
                    continue;
                if (made == null)
                    made = JVMImpl.resolve(name, counted.getKey().getClassLoader(), ClassLoader.getSystemClassLoader());
                if (made == null || !counted.getKey().isAssignableFrom(made))
                    continue;
            }
            m_exceptionCounts.get(counted.getKey()).incrementAndGet();
        }
    }

    private static void checkException(Class clazz) {
        if (!Exception.class.isAssignableFrom(clazz))
            throw new ClassCastException(clazz.getName() + " is not an Exception");
    }
}
