/*
 * Base-10 logarithm at a fixed 60 significant digits, so fewer fraction digits remain as the
 * result grows.
 */
package util;

import java.math.BigDecimal;
import java.math.MathContext;

import ch.obermuhlner.math.big.BigDecimalMath;

public class DecimalLogarithm {

	/**
	 * log10(x) for x &gt; 0 with 60 significant digits.
	 */
	public static BigDecimal log10(BigDecimal x) {
		return BigDecimalMath.log10(x, new MathContext(60));
	}
}
