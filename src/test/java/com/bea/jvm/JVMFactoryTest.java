/*
 * Tests JVMFactory.getJVM through the system property com.bea.jvm.JVM.Impl, which names the class
 * to create. The failure tests check the exact exception messages for an unknown class and a class
 * that is no JVM. The security test uses a manager that refuses only the create-instance
 * permission. The success test races two first calls against a slow constructor.
 */
package com.bea.jvm;

import java.security.Permission;
import java.util.concurrent.FutureTask;

import jrockit.mapi.JVMImpl;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * JVMFactory keeps the first JVM it makes and only that, so the failing paths run first and the
 * one that makes a JVM runs last, in a JVM of its own (Surefire forks per test class).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JVMFactoryTest {
    public static class NamedJVM extends JVMImpl {
        public NamedJVM() throws InterruptedException {
            Thread.sleep(200); // time for a second first call to come in meanwhile
        }
    }

    @Test
    public void a_unknownClassIsNotFound() {
        assertRefused("no.such.JVMImpl", "JVM implementation no.such.JVMImpl not found!");
    }

    @Test
    public void b_classThatIsNoJVMCouldNotBeCreated() {
        assertRefused("java.lang.Object", "JVM implementation java.lang.Object could not be created!");
    }

    @Test
    public void c_callerWithoutManagementPermissionIsDenied() {
        // Cleared so that no class name set by the earlier tests is in play.
        System.clearProperty("com.bea.jvm.JVM.Impl");
        Permission denied = new ManagementPermission(ManagementPermission.CREATE_INSTANCE);
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission permission) {
                // Only the create-instance permission and what it implies are refused, so the test
                // can still set and clear the manager itself.
                if (denied.implies(permission))
                    throw new SecurityException(permission.getName());
            }
        });
        try {
            JVMFactory.getJVM();
            fail("SecurityException expected");
        } catch (SecurityException expected) {
            // The manager puts the permission name in the message, so a match proves the factory
            // asked for that permission.
            assertEquals(ManagementPermission.CREATE_INSTANCE, expected.getMessage());
        } finally {
            // Removed in finally, so later tests run without a manager.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void d_namedClassIsCreatedOnceAndKept() throws Exception {
        System.setProperty("com.bea.jvm.JVM.Impl", NamedJVM.class.getName());
        // The second thread's call arrives while NamedJVM's constructor sleeps; both calls must
        // get one shared instance.
        FutureTask<JVM> other = new FutureTask<>(JVMFactory::getJVM);
        new Thread(other).start();
        JVM jvm = JVMFactory.getJVM();
        assertTrue(jvm instanceof NamedJVM);
        assertSame(jvm, other.get());
        System.clearProperty("com.bea.jvm.JVM.Impl");
        // With the property gone, the kept instance is still returned.
        assertSame(jvm, JVMFactory.getJVM());
    }

    private static void assertRefused(String className, String message) {
        System.setProperty("com.bea.jvm.JVM.Impl", className);
        try {
            JVMFactory.getJVM();
            fail("NotAvailableException expected");
        } catch (NotAvailableException expected) {
            assertEquals(message, expected.getMessage());
        }
    }
}
