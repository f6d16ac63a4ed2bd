/*
 * Stand-in for the JVM's own memory system: heap figures from java.lang.management's MemoryMXBean
 * at each call. This JVM can't change its heap at run time, so the suggested heap size, the heap
 * size lock and exit on out of memory are only recorded.
 */
package jrockit.mapi;

import com.bea.jvm.GarbageCollector;
import com.bea.jvm.MemorySystem;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;

public class MemorySystemImpl implements MemorySystem {
    private final GarbageCollector m_garbageCollector = new GarbageCollectorImpl();
    private volatile long m_suggestedHeapSize;
    private volatile boolean m_heapSizeLocked;
    private volatile boolean m_exitOnOutOfMemory;

    public String getDescription() {
        return "Heap: " + heap();
    }

    public long getMaxHeapSize() {
        return heap().getMax();
    }

    public long getTotalHeapSize() {
        return heap().getCommitted();
    }

    public long getInitialHeapSize() {
        return heap().getInit();
    }

    public long getUsedHeapSize() {
        return heap().getUsed();
    }

    public GarbageCollector getGarbageCollector() {
        return m_garbageCollector;
    }

    public void suggestHeapSize(long size) {
        m_suggestedHeapSize = size;
    }

    public void setHeapSizeLocked(boolean value) {
        m_heapSizeLocked = value;
    }

    public boolean isHeapSizeLocked() {
        return m_heapSizeLocked;
    }

    public void setExitOnOutOfMemory(boolean value) {
        m_exitOnOutOfMemory = value;
    }

    public boolean isExitOnOutOfMemory() {
        return m_exitOnOutOfMemory;
    }

    private static MemoryUsage heap() {
        return ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    }
}
