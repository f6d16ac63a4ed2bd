/*
 * Part of the stand-in for the JVM's own implementation: the one place that installs the
 * Byte Buddy agent, whose Instrumentation the collector, the class library and the profiler share.
 */
package jrockit.mapi;

import java.lang.instrument.Instrumentation;

import net.bytebuddy.agent.ByteBuddyAgent;

final class Agent {
    private static Instrumentation s_instrumentation;

    private Agent() {
    }

    static synchronized Instrumentation instrumentation() {
        if (s_instrumentation == null)
            s_instrumentation = ByteBuddyAgent.install();
        return s_instrumentation;
    }

    /**
     * Code woven into a class calls the stand-in, so only classes whose loader reaches the
     * stand-in's loader through its parents are woven.
     */
    static boolean canSee(ClassLoader loader) {
        for (ClassLoader parent = loader; parent != null; parent = parent.getParent())
            if (parent == Agent.class.getClassLoader())
                return true;
        return false;
    }
}
