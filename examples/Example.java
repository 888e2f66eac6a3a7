// Evaluates a two-segment cubic Bezier spline at a few x values.
public class Example {

        public static void main(String[] args) {
                double[] x = {0, 1, 2, 3, 4, 5, 6};
                double[] y = {1, 4, 4, 2, 0, 0, 5};
                double[] xs = {0, 1.5, 3, 4.5, 6};
                double[] yhats = CBScalc.getyhat(x, y, xs);
                for (int k = 0; k < xs.length; k++) {
                        System.out.println("x = " + xs[k] + "  y = " + yhats[k]);
                }
        }
}
