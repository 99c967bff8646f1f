package example;

import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs one calls file (system property "calls") under Robolectric and prints what comes back. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        Engine engine = new Engine();
        engine.printer = System.out::println;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            engine.run(line);
        }
        engine.waitFor(200);
        engine.detach();
    }
}
