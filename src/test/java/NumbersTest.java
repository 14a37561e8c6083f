/*
 * Checks that formatDecimal and formatVolume expand scientific notation, only formatDecimal
 * keeping the fraction, that parseBigNumber cuts longer input to the digits shown, and that
 * multiply leaves its operand unchanged.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The number rules that prices, market values and profits rest on (jobs 2 and 8). */
public class NumbersTest {
    @Test
    public void scientificNotationKeepsItsFraction() {
        assertEquals("1,265,126.5", MStock.formatDecimal("1.2651265E6"));
        assertEquals("1,265,126", MStock.formatVolume("1.2651265E6"));
        assertEquals("1,525,000", MStock.formatDecimal("1.525E6"));
    }

    @Test
    public void decimalsKeepTheirValue() {
        assertEquals("1.234567890123456789", MStock.parseBigNumber("1.23456789012345678901").toString());
        Decimal price = MStock.parseBigNumber("1.234567890123456789");
        assertEquals("12.3456789012345678", price.multiply(10L).toString());
        assertEquals("1.234567890123456789", price.toString());
    }
}
