package com.bea.jvm;

import java.security.AccessController;
import java.security.PrivilegedAction;

/**
 * Utility class for fetching an instance of the currently running
 * JVM.
 */
public class JVMFactory {
    private static JVM m_jvm = null;

    /**
     * Returns a JVM instance, which is the top level management object
     * and help for other management objects (including itself). If a 
     * system property <i>com.bea.jvm.JVM.Impl</i> is set this class
     * is used instead of the default class <i>jrockit.mapi.JVMImpl</i>.
     * 
     * @return a JVM instance
     */
    public static synchronized JVM getJVM() throws NotAvailableException {
        if (m_jvm == null)
            m_jvm = createJVM();
        return m_jvm;
    }

    private static JVM createJVM() {
        String className = null;
        try {
            // The property is read inside doPrivileged, so callers without property permission
            // still succeed as long as this class's own code has it.
            className = (String) AccessController.doPrivileged(
                    new PrivilegedAction() {
                        public Object run() {
                            return System.getProperty(
                                    "com.bea.jvm.JVM.Impl",
                                    "jrockit.mapi.JVMImpl"
                            );
                        }
                    }
            );
            // The named class needs a public no-argument constructor and must implement JVM, or
            // the cast fails.
            return (JVM) Class.forName(className).newInstance();
        } catch (ClassNotFoundException cnfe) {
            throw new NotAvailableException("JVM implementation " + className + 
                    " not found!");
        } catch (SecurityException se) {
            // Rethrown unchanged so the general catch below does not turn it into a
            // NotAvailableException.
            throw se;
        } catch (Exception e) {
            // Instantiation, access and cast failures are printed, then reported with the class
            // name.
            e.printStackTrace();
            throw new NotAvailableException("JVM implementation " + className + 
                    " could not be created!");
        }
    }
}
