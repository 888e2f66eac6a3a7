import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

public class CBScalcTest {

        @Test
        public void twoSegmentsGiveBezierY() {
                // x(t) = 3t on each segment, so t = (xs - x0) / 3; at t = 0.5 every
                // Bernstein weight is 1/8 apart from the 3s: y = (y0 + 3y1 + 3y2 + y3) / 8.
                double[] x = {0, 1, 2, 3, 4, 5, 6};
                double[] y = {1, 4, 4, 2, 0, 0, 5};
                double[] xs = {0, 1.5, 3, 4.5, 6};
                double[] expected = {1, 27.0 / 8, 2, 7.0 / 8, 5};
                assertArrayEquals(expected, CBScalc.getyhat(x, y, xs), 1e-9);
        }

        @Test
        public void nonlinearXIsSolvedForT() {
                // x(t) = t^3 and y(t) = t, so y = cbrt(xs); 0.001 sends Newton out of
                // the bracket and onto bisection.
                double[] x = {0, 0, 0, 1};
                double[] y = {0, 1.0 / 3, 2.0 / 3, 1};
                double[] xs = {0.001, 0.125, 0.5};
                double[] yhats = CBScalc.getyhat(x, y, xs);
                for (int k = 0; k < xs.length; k++) {
                        assertEquals(Math.cbrt(xs[k]), yhats[k], 1e-5);
                }
        }

        @Test
        public void largeXRangeEnds() {
                // x(t) = 3e10 t: no double t brings x within 1e-7 of 7.77777e9.
                double[] x = {0, 1e10, 2e10, 3e10};
                double[] y = {0, 1, 2, 3};
                double[] yhats = assertTimeoutPreemptively(Duration.ofSeconds(5),
                                () -> CBScalc.getyhat(x, y, new double[] {7.77777e9}));
                assertEquals(0.777777, yhats[0], 1e-9);
        }

        @Test
        public void uncoveredInputThrows() {
                double[] x = {0, 1, 2, 3};
                double[] y = {0, 1, 2, 3};
                assertThrows(RuntimeException.class, () -> CBScalc.getyhat(x, y, new double[] {-0.5}));
                assertThrows(RuntimeException.class, () -> CBScalc.getyhat(x, y, new double[] {3.5}));
                assertThrows(RuntimeException.class,
                                () -> CBScalc.getyhat(new double[] {0, 1, 2}, new double[] {0, 1, 2}, new double[] {1}));
        }
}
