package ch.abacus.android.abaclik2.test;

import java.util.List;
import java.util.Random;

/**
 * Test utilities.
 */
public class TestUtils {

    /**
     * Returns a random element from the list. If allowNull equals true, it 'randomly' chooses
     * between the element and null. If allowNull equals false, an element is returned in any case.
     */
    public static <T> T getRandomElement(Random randomGenerator, boolean allowNull, List<T> elements) {
        // With allowNull each call draws a boolean first, and an index only if the element is
        // chosen. An empty list throws from nextInt(0).
        if (allowNull && !randomGenerator.nextBoolean()) {
            return null;
        }
        return elements.get(randomGenerator.nextInt(elements.size()));
    }

    /**
     * Detects a test run by whether the test base class is on the classpath. Any failure to load
     * it means false.
     */
    public static boolean isTest() {
        try {
            Class.forName("ch.abacus.android.abaclik2.base.ApplicationTestCase");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
