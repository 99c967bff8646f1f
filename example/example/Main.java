/*
 * Puts the calls-file path from the first argument in the "calls" property that Start reads, runs
 * Start with JUnit and prints each failure's trace. It exits 0 on success, 1 on failure and 2
 * without a path.
 */
package example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start: java example.Main CALLS_FILE */
public class Main {
    public static void main(String[] args) {
        if (args.length < 1 || args[0].isEmpty()) {
            System.err.println("usage: example.Main CALLS_FILE");
            System.exit(2);
        }
        System.setProperty("calls", args[0]);
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
