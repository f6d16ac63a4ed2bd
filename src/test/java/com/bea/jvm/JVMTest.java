/*
 * Checks that the JVM the factory makes by default reports figures matching the running JVM's
 * system properties and the platform RuntimeMXBean. It also checks that processor affinity takes a
 * valid set and refuses invalid ones without changing.
 */
package com.bea.jvm;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.Arrays;
import java.util.Collection;
import java.util.TreeSet;

import jrockit.mapi.JVMImpl;
import org.junit.Test;

import static org.junit.Assert.*;

public class JVMTest {
    private final JVM m_jvm = JVMFactory.getJVM();

    @Test
    public void defaultIsTheStandInAndTellsTheRunningJVM() {
        assertEquals(JVMImpl.class, m_jvm.getClass());
        RuntimeMXBean runtime = ManagementFactory.getRuntimeMXBean();
        assertEquals(System.getProperty("java.vm.vendor"), m_jvm.getVendor());
        assertEquals(System.getProperty("java.vm.version"), m_jvm.getVersion());
        assertEquals(System.getProperty("java.vm.name"), m_jvm.getName());
        assertTrue(m_jvm.getDescription().contains(m_jvm.getVersion()));
        assertEquals(runtime.getStartTime(), m_jvm.getStartTime());
        // Input arguments are joined with single spaces, so the expected string matches only with
        // that separator.
        assertEquals(String.join(" ", runtime.getInputArguments()), m_jvm.getJVMInitArgs());
        assertTrue(m_jvm.getJavaCommandLine().length() > 0);
        double load = m_jvm.getJVMLoad();
        // The load must be a whole-number percentage from 0 to 100; the floor comparison rejects
        // fractions such as 42.5.
        assertTrue(load >= 0 && load <= 100 && load == Math.floor(load));
    }

    @Test
    public void operatingSystemAndMachineAreDescribed() {
        assertTrue(m_jvm.getOperatingSystem().getDescription().contains(System.getProperty("os.arch")));
        assertTrue(m_jvm.getMachine().getDescription()
                .startsWith(Runtime.getRuntime().availableProcessors() + " processors"));
    }

    @Test
    public void processAffinityKeepsAGoodSetAndRefusesAnIllegalOne() {
        int processors = Runtime.getRuntime().availableProcessors();
        // By default every available processor is in the set, so its size equals the processor
        // count.
        assertEquals(processors, m_jvm.getProcessAffinity().size());
        m_jvm.suggestProcessAffinity(Arrays.asList(0));
        Collection good = m_jvm.getProcessAffinity();
        assertEquals(new TreeSet(Arrays.asList(0)), new TreeSet(good));
        // Three rejects: an index equal to the processor count is one past the last valid index, a
        // String element is no index, and an empty set names no processor. Each must leave the
        // single-processor set in place.
        for (Collection illegal : new Collection[] {Arrays.asList(processors), Arrays.asList("0"), Arrays.asList()}) {
            try {
                m_jvm.suggestProcessAffinity(illegal);
                fail("IllegalArgumentException expected for " + illegal);
            } catch (IllegalArgumentException expected) {
                assertEquals(good, m_jvm.getProcessAffinity());
            }
        }
    }
}
