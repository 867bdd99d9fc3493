package syvodex.lib.math.interpolation;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Spends all demo credits: Surefire gives this class a virtual machine of its own.
 */
public class InterpolationDemoLimitTest {

	@Test
	public void the751stCallFails() throws Exception {
		Interpolation interpolation = new Interpolation();
		double[] table = { 0, 1, 2 };
		for ( int i = 0; i < 750; i++ )
			assertEquals( 1, interpolation.bisectionLocate( table, 1.5 ) );
		try {
			interpolation.bisectionLocate( table, 1.5 );
			fail();
		} catch ( InterpolationDemoException e ) {
			assertTrue( e.getMessage().contains( "750" ) );
		}
	}
}
