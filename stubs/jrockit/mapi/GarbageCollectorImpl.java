/*
 * Stand-in for the JVM's own garbage collector, computed from the running collectors
 * (java.lang.management's GarbageCollectorMXBeans and their notifications). This JVM can't change
 * its collector or nursery at run time, so the strategy switch and the nursery size are only
 * recorded. Finalizers are woven with Byte Buddy Advice to report finalization.
 */
package jrockit.mapi;

import com.bea.jvm.GarbageCollectionStrategy;
import com.bea.jvm.GarbageCollector;
import com.bea.jvm.event.FinalizationEvent;
import com.bea.jvm.event.FinalizationListener;
import com.bea.jvm.event.GarbageCollectionEvent;
import com.bea.jvm.event.GarbageCollectionListener;
import com.bea.jvm.event.GarbageCollectionStrategyChangeEvent;
import com.bea.jvm.event.GarbageCollectionStrategyChangeListener;
import com.sun.management.GarbageCollectionNotificationInfo;
import com.sun.management.GcInfo;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.management.NotificationEmitter;
import javax.management.openmbean.CompositeData;

import net.bytebuddy.agent.builder.AgentBuilder;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.description.method.MethodDescription;
import net.bytebuddy.matcher.ElementMatcher;

import static net.bytebuddy.matcher.ElementMatchers.*;

public class GarbageCollectorImpl implements GarbageCollector {
    private static final Map<FinalizationListener, Boolean> FINALIZATION_LISTENERS = new ConcurrentHashMap<>();
    private static boolean s_finalizersWoven;

    private final List<GarbageCollectionListener> m_listeners = new CopyOnWriteArrayList<>();
    private final List<GarbageCollectionStrategyChangeListener> m_strategyListeners = new CopyOnWriteArrayList<>();
    private final List<GarbageCollectionStrategy> m_strategies = new ArrayList<>();
    private GarbageCollectionStrategy m_strategy;
    private volatile long m_nurserySize = -1;

    public GarbageCollectorImpl() {
        for (boolean generational : new boolean[] {true, false})
            for (boolean concurrent : new boolean[] {false, true})
                m_strategies.add(new Strategy(generational, concurrent));
        String names = getDescription();
        // The starting strategy is guessed from the collector names. A young-collector name picks
        // a generational strategy, and a G1, ZGC or Shenandoah name picks a concurrent one. For
        // example, "G1 Young Generation, G1 Old Generation" gives index 0 + 1 = 1, generational
        // and concurrent. The flags that isGenerational, isConcurrent and isParallel return come
        // from this strategy, not from the collector itself.
        m_strategy = m_strategies.get((names.matches(".*(Young|Scavenge|Copy|ParNew|Minor).*") ? 0 : 2)
                + (names.matches(".*(G1|ZGC|Shenandoah).*") ? 1 : 0));
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
            ((NotificationEmitter) bean).addNotificationListener((notification, handback) -> {
                if (m_listeners.isEmpty()
                        || !notification.getType().equals(GarbageCollectionNotificationInfo.GARBAGE_COLLECTION_NOTIFICATION))
                    return;
                GarbageCollectionNotificationInfo info =
                        GarbageCollectionNotificationInfo.from((CompositeData) notification.getUserData());
                // Start and end times are the bean's whole milliseconds since JVM start,
                // multiplied into nanoseconds, so they carry only millisecond precision. Any
                // action without "minor" in it is reported as a major collection.
                GarbageCollectionEvent event = new GarbageCollectionEvent(this, info.getGcAction().contains("minor")
                        ? GarbageCollectionEvent.GC_COLLECTION_MINOR : GarbageCollectionEvent.GC_COLLECTION_MAJOR,
                        nanos(info.getGcInfo().getStartTime()), nanos(info.getGcInfo().getEndTime()));
                for (GarbageCollectionListener listener : m_listeners)
                    listener.onGarbageCollection(event);
            }, null, null);
    }

    public String getDescription() {
        List<String> names = new ArrayList<>();
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
            names.add(bean.getName());
        return String.join(", ", names);
    }

    public boolean isGenerational() {
        return flag(GarbageCollectionStrategy.PROPERTY_GENERATIONAL);
    }

    public boolean hasCompaction() {
        return true;
    }

    public boolean isIncremental() {
        // Incremental is read only from a collector name containing G1, not from the collector's
        // behaviour.
        return getDescription().contains("G1");
    }

    public boolean isConcurrent() {
        return flag(GarbageCollectionStrategy.VALUE_CONCURRENT);
    }

    public boolean isParallel() {
        return flag(GarbageCollectionStrategy.VALUE_PARALLEL);
    }

    public long getTotalGarbageCollectionCount() {
        long count = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
            count += Math.max(0, bean.getCollectionCount());
        return count;
    }

    public long getTotalGarbageCollectionTime() {
        long time = 0;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans())
            time += Math.max(0, bean.getCollectionTime());
        return nanos(time);
    }

    public long getLastGCStart() {
        GcInfo last = lastCollection();
        return last == null ? 0 : nanos(last.getStartTime());
    }

    public long getLastGCEnd() {
        GcInfo last = lastCollection();
        return last == null ? 0 : nanos(last.getEndTime());
    }

    public long getNurserySize() {
        if (m_nurserySize >= 0)
            return m_nurserySize;
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans())
            if (pool.getName().contains("Eden"))
                return pool.getUsage().getCommitted();
        return 0;
    }

    public void setNurserySize(long size) {
        m_nurserySize = size;
    }

    public void addGarbageCollectionListener(GarbageCollectionListener listener) {
        m_listeners.add(listener);
    }

    public void removeGarbageCollectionListener(GarbageCollectionListener listener) {
        m_listeners.remove(listener);
    }

    public void addFinalizationListener(FinalizationListener listener) {
        addFinalizationListener(listener, false);
    }

    public void addFinalizationListener(FinalizationListener listener, boolean includeFailures) {
        weaveFinalizers();
        FINALIZATION_LISTENERS.put(listener, includeFailures);
    }

    public void removeFinalizationListener(FinalizationListener listener) {
        FINALIZATION_LISTENERS.remove(listener);
    }

    public Collection getGarbageCollectionStrategies() {
        return new ArrayList<>(m_strategies);
    }

    public synchronized GarbageCollectionStrategy getGarbageCollectionStrategy() {
        return m_strategy;
    }

    public synchronized void suggestGarbageCollectionStrategy(GarbageCollectionStrategy strategy) {
        GarbageCollectionStrategy previous = m_strategy;
        if (previous.getStrategyProperties().equals(strategy.getStrategyProperties()))
            return;
        m_strategy = strategy;
        GarbageCollectionStrategyChangeEvent event =
                new GarbageCollectionStrategyChangeEvent(this, System.currentTimeMillis(), previous, strategy);
        for (GarbageCollectionStrategyChangeListener listener : m_strategyListeners)
            listener.onGarbageCollectionStrategyChange(event);
    }

    public boolean isDynamic() {
        return true;
    }

    public boolean isSelfOptimizing() {
        return false;
    }

    public void addGarbageCollectionStrategyChangeListener(GarbageCollectionStrategyChangeListener listener) {
        m_strategyListeners.add(listener);
    }

    public void removeGarbageCollectionStrategyChangeListener(GarbageCollectionStrategyChangeListener listener) {
        m_strategyListeners.remove(listener);
    }

    /**
     * Called by the advice woven into finalize(). The finalize() that the object's class resolves
     * to reports; one that it calls through super.finalize() does not.
     */
    public static void finalized(Object object, Class declaring, Throwable failure) {
        Class type = object.getClass();
        while (!declaresFinalize(type))
            type = type.getSuperclass();
        if (type != declaring)
            return;
        FinalizationEvent event = new FinalizationEvent(object, failure);
        for (Map.Entry<FinalizationListener, Boolean> entry : FINALIZATION_LISTENERS.entrySet())
            if (failure == null || entry.getValue())
                entry.getKey().onObjectFinalization(event);
    }

    public static class FinalizeAdvice {
        @Advice.OnMethodExit(onThrowable = Throwable.class)
        public static void exit(@Advice.This Object object, @Advice.Origin Class declaring,
                                @Advice.Thrown Throwable failure) {
            finalized(object, declaring, failure);
        }
    }

    private static synchronized void weaveFinalizers() {
        if (s_finalizersWoven)
            return;
        ElementMatcher.Junction<MethodDescription> finalize = named("finalize").and(takesArguments(0))
                .and(not(isAbstract()));
        new AgentBuilder.Default()
                .disableClassFormatChanges()
                .with(AgentBuilder.RedefinitionStrategy.RETRANSFORMATION)
                .type(declaresMethod(finalize), Agent::canSee)
                .transform((builder, type, loader, module, domain) ->
                        builder.visit(Advice.to(FinalizeAdvice.class).on(finalize)))
                .installOn(Agent.instrumentation());
        s_finalizersWoven = true;
    }

    private static boolean declaresFinalize(Class type) {
        try {
            type.getDeclaredMethod("finalize");
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    private static GcInfo lastCollection() {
        GcInfo last = null;
        for (GarbageCollectorMXBean bean : ManagementFactory.getGarbageCollectorMXBeans()) {
            GcInfo info = ((com.sun.management.GarbageCollectorMXBean) bean).getLastGcInfo();
            if (info != null && (last == null || info.getStartTime() > last.getStartTime()))
                last = info;
        }
        return last;
    }

    private static long nanos(long millis) {
        return millis * 1000000L;
    }

    private boolean flag(String key) {
        return GarbageCollectionStrategy.VALUE_TRUE.equals(getGarbageCollectionStrategy().getStrategyProperties()
                .getProperty(key));
    }

    private static final class Strategy implements GarbageCollectionStrategy {
        private static final String[] KEYS = {PROPERTY_GENERATIONAL, VALUE_PARALLEL, VALUE_CONCURRENT,
                PROPERTY_MARK, PROPERTY_SWEEP};
        private final Properties m_properties = new Properties();

        Strategy(boolean generational, boolean concurrent) {
            boolean[] values = {generational, !concurrent, concurrent, true, true};
            for (int i = 0; i < KEYS.length; i++)
                m_properties.setProperty(KEYS[i], values[i] ? VALUE_TRUE : VALUE_FALSE);
        }

        public Properties getStrategyProperties() {
            return (Properties) m_properties.clone();
        }

        public String getDescription() {
            StringBuilder description = new StringBuilder();
            for (String key : KEYS)
                description.append(key).append('=').append(m_properties.getProperty(key)).append(' ');
            return description.toString().trim();
        }

        public String toString() {
            return getDescription();
        }
    }
}
