/*
 * Checks powers with fractional and negative exponents, the log key, and the ln and exp helpers of
 * DecimalFunctions called directly.
 */
package com.prirelix.apps.calculator;

import org.junit.Test;

import java.math.BigDecimal;

import util.DecimalFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class PowerAndLogTest extends AppTest {

	@Test
	public void fractionalExponents() {
		start();
		assertEquals("1.414213562373095", press("2 ^ 0 . 5 ="));
		assertEquals("2", press("CA 4 ^ 0 . 5 ="));
		// 4 ^ -0.5 = 1/√4 = 0.5.
		assertEquals("0.5", press("CA 4 ^ 0 . 5 ± ="));
		assertEquals("0.333333333333333", press("CA 3 ^ 1 ± ="));
		// A negative base with a fractional exponent gives the ERROR:Calc toast.
		press("CA 8 ± ^ 0 . 5 =");
		assertEquals("ERROR:Calc", toast());
	}

	@Test
	public void logKey() {
		start();
		assertEquals("3", press("1 0 0 0 log"));
		// log 0.01 = -2.
		assertEquals("-2", press("CA 0 . 0 1 log"));
		assertEquals("0.301029995663981", press("CA 2 log"));
	}

	@Test
	public void lnAndExpRoundToTheScale() {
		// BigDecimal.equals compares scale too, so each result must carry exactly 5 places.
		assertEquals(new BigDecimal("-0.69315"), DecimalFunctions.ln(new BigDecimal("0.5"), 5));
		assertEquals(new BigDecimal("2.71828"), DecimalFunctions.exp(BigDecimal.ONE, 5));
		// e^-100 is far below 0.000005, so at scale 5 it is 0.00000.
		assertEquals(new BigDecimal("0.00000"), DecimalFunctions.exp(new BigDecimal("-100"), 5));
		assertThrows(ArithmeticException.class, () -> DecimalFunctions.ln(BigDecimal.ZERO, 5));
	}
}
