/*
 * Computes ln and exp with BigDecimalMath at a working precision sized to the result, then rounds
 * to the requested scale with HALF_EVEN.
 */
package util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import ch.obermuhlner.math.big.BigDecimalMath;

/**
 * ln and exp rounded to a number of fraction digits; ln of a number that is not positive throws
 * an ArithmeticException.
 */
public class DecimalFunctions {

	public static BigDecimal ln(BigDecimal x, int scale) {
		// x is about 10^e, so ln(x) is about 2.3 e
		int integerDigits = String.valueOf(3L * (Math.abs(x.precision() - x.scale()) + 1)).length();
		return BigDecimalMath.log(x, new MathContext(scale + integerDigits + 5)).setScale(scale, RoundingMode.HALF_EVEN);
	}

	public static BigDecimal exp(BigDecimal x, int scale) {
		// exp(x) has about x / ln(10) integer digits
		int integerDigits = Math.max(0, x.intValue() / 2) + 1;
		return BigDecimalMath.exp(x, new MathContext(scale + integerDigits + 5)).setScale(scale, RoundingMode.HALF_EVEN);
	}
}
