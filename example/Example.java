/*
 * Fetches the JVM instance from JVMFactory and prints one labelled line per figure: description,
 * vendor, version, start time, load, processor affinity, live thread count, and used heap with the
 * collector's total collection count.
 */
import com.bea.jvm.JVM;
import com.bea.jvm.JVMFactory;

/**
 * Prints what the management API tells of the JVM that runs it.
 */
public class Example {
    public static void main(String[] args) {
        JVM jvm = JVMFactory.getJVM();
        System.out.println("JVM:       " + jvm.getDescription());
        System.out.println("Vendor:    " + jvm.getVendor());
        System.out.println("Version:   " + jvm.getVersion());
        // getStartTime is passed straight to the Date constructor, so it is read as milliseconds
        // since the epoch.
        System.out.println("Started:   " + new java.util.Date(jvm.getStartTime()));
        System.out.println("Load:      " + jvm.getJVMLoad() + "%");
        System.out.println("Affinity:  " + jvm.getProcessAffinity());
        // The snapshot collection holds one entry per live thread, so its size is the thread count
        // at that moment.
        System.out.println("Threads:   " + jvm.getThreadSystem().getThreadSnapshots().size());
        System.out.println("Heap used: " + jvm.getMemorySystem().getUsedHeapSize() + " bytes, after "
                + jvm.getMemorySystem().getGarbageCollector().getTotalGarbageCollectionCount() + " collections");
    }
}
