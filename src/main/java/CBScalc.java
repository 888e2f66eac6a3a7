/**
 * Maps each query value in xs to a y value on a piecewise cubic Bézier curve whose control points
 * are the pairs (x[j], y[j]). Groups of four points share endpoints, so segment j uses indices 3j
 * to 3j+3. The x control values of each segment are first turned into power-basis cubic
 * coefficients. Then, for each query, the first segment whose end x values enclose it is found,
 * and the parameter t in [0,1] with x(t) equal to the query is solved by Newton's method kept
 * inside a shrinking bracket. The y curve is evaluated at that t, and a query outside every
 * segment throws.
 */
public class CBScalc{

        public static double[] getyhat(double[] x, double[]  y, double[] xs) {

                int n = x.length;
                // Points past the last full group are ignored, so n = 5 gives s = 1 and x[4] is
                // never read; with n below 4 there are no segments and every query throws.
                int s = (n - 1) / 3; //number of segments
                int seg;
                double[] yhats = new double[xs.length];
                // Rows hold the t^3, t^2 and t coefficients per segment; the constant term depends
                // on the query and is added later as c.
                double[][] coefs = new double[3][s];
                double root = 0;
                
                // the cubic is cx0*t^3 + cx1*t^2 + cx2*t + x[i-3]- xs
                // where the cxn are the coefficients are for x
                final double ZERO_PRECISION = 0.0000001;

                // Bracket ends in t and the cubic's values there, reset for every query.
                double[] a = {0 , 0};
                double[] fa = {0 , 0};

                // Calculate coefficients
                for (int i = 3; i < n; i+=3) {
                        seg = i/3 - 1;
                        // Bernstein expansion of the segment's x control points; for x = 0, 1, 2,
                        // 3 the rows get 0, 0 and 3, so x(t) = 3t.
                        coefs[0][seg] = -x[i-3] + 3*x[i-2] - 3*x[i-1] + x[i];
                        coefs[1][seg] = +3*x[i-3] - 6*x[i-2] + 3*x[i-1];
                        coefs[2][seg] = -3*x[i-3] + 3*x[i-2];
                }

		// Iterate over all x inputs
                for (int k = 0; k < xs.length; k++) {
                        boolean coveredByCBS = false;
                        int i;

                        //iterate over segments/sample points
                        for (i = 3; i < n; i +=3){
                                // find CBS segment that contains that test value
                                if ( (x[i-3] <= xs[k]) && (xs[k] <=  x[i]) ) {
                                        coveredByCBS = true;
                                        seg = i/3 - 1;
                                        // Because the containment test passed, f(0) = x[i-3] - xs
                                        // <= 0 <= f(1) = x[i] - xs, so a root exists in [0,1].
                                        double c = x[i-3] - xs[k];

					//set initial guesses
                                        a[0] = 0;
                                        a[1] = 1;
                                        fa[0] = c;	        //c+0*x+0*x^2+0*x^3
                                        fa[1] = coefs[0][seg] + coefs[1][seg] + coefs[2][seg] + c;
                                        // An endpoint already within tolerance is taken as the
                                        // root without iterating.
                                        if (Math.abs(fa[0]) < ZERO_PRECISION) {
                                                root = 0.0;
                                        }
                                        else if (Math.abs(fa[1]) < ZERO_PRECISION) {
                                                root = 1.0;
                                        }
					else {
                                        //"Newton-ish" root approximation
                                        root = -fa[0] / (fa[1] - fa[0]);
                                        // The starting root is the linear interpolation between
                                        // f(0) and f(1); for x(t) = 3t and xs = 1.5 it gives 0.5,
                                        // where froot is 0 and the loop is skipped.
                                        double froot = (coefs[0][seg]*root*root*root + coefs[1][seg]*root*root + coefs[2][seg]*root + c);
                                        int stalls = 0;
                                        while (Math.abs(froot) > ZERO_PRECISION) {
                                                // root on a bracket end three times running means the loop
                                                // cycles: for large x no t reaches the tolerance, so stop
                                                stalls = (root == a[0] || root == a[1]) ? stalls + 1 : 0;
                                                if (stalls == 3) {
                                                        break;
                                                }
                                                // A value with the same sign as f(a0) replaces the
                                                // left end, otherwise the right end, so the sign
                                                // change stays inside the bracket.
                                                if (froot*fa[0] > 0.0) {
                                                        a[0] = root;
                                                        fa[0] = froot;
                                                } else  {
                                                        a[1] = root;
                                                        fa[1] = froot;
                                                }

                                                // implementation of newton's method
                                                root = root - froot / (3*coefs[0][seg]*root*root + 2*coefs[1][seg]*root + coefs[2][seg]);

                                                // make sure root is in bounds
                                                if (a[0] > root || root > a[1]) {
                                                        //implement bisection method
                                                        root = (a[0] + a[1])/2;
                                                }
                                                // This new value drives both the stopping test and
                                                // the next bracket update.
                                                froot = (coefs[0][seg]*root*root*root + coefs[1][seg]*root*root + coefs[2][seg]*root + c);
                                        }
                                        }
                                // Stopping here keeps i at the chosen segment's end index for the
                                // y evaluation, and a query equal to a shared endpoint uses the
                                // earlier segment.
                                break;
                                }
                        }
                
			if (!coveredByCBS)  {
                                throw new RuntimeException("input to CBS function is out-of-bounds covered by CBS");
                        }
      			// use calculated parameterized root and map to y space
                        yhats[k] = (1-root)*( (1-root)*((1-root)*y[i-3] + root*y[i-2]) + 
                                root*((1-root)*y[i-2] + root*y[i-1])) + 
                                root*( (1-root)*((1-root)*y[i-2] + root*y[i-1]) + 
                                root*((1-root)*  y[i-1]+   root*y[i]));
                }
                
		// Each entry is the segment's y curve evaluated at root by repeated linear interpolation;
		// at root 0.5 with y = 0, 0, 1, 1 the levels are 0, 0.5, 1, then 0.25, 0.75, then 0.5.
		return yhats;
        }
}
