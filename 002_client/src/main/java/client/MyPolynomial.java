package client;

import syvodex.lib.math.equationsolver.Derivative;

public class MyPolynomial implements Derivative {
	
	// polynomial given as a product of its linear factors
	public double getValueAt(double x) {		
		// Factor (x-11) appears twice, so 11 is a double root where the derivative also vanishes.
		return (x-2)*(x-11)*(x-100)*(x-1000)*(x+50)*(x-11)*(x-9)*(x-1);
	}
	
	// derivative by the product rule: each term leaves out one factor
	public double getDerivativeAt(double x) {
		// Editing a factor above requires editing every term here.
		return 
		(x-11)*(x-100)*(x-1000)*(x+50)*(x-11)*(x-9)*(x-1)+
		(x-2) *(x-100)*(x-1000)*(x+50)*(x-11)*(x-9)*(x-1)+
		(x-2)*(x-11) *(x-1000)*(x+50)*(x-11)*(x-9)*(x-1)+
		(x-2)*(x-11)*(x-100)*(x+50)  *(x-11)*(x-9)*(x-1)+
		(x-2)*(x-11)*(x-100)*(x-1000)*(x-11)*(x-9)*(x-1)+
		(x-2)*(x-11)*(x-100)*(x-1000)*(x+50)*(x-9)*(x-1)+
		(x-2)*(x-11)*(x-100)*(x-1000)*(x+50)*(x-11)*(x-1)+
		(x-2)*(x-11)*(x-100)*(x-1000)*(x+50)*(x-11)*(x-9);
	}
}
