/*
 * Tests MgMath's fitting of a size into a box with proportions kept, its proportion and area-ratio
 * helpers, and conversions between centimetres, inches and 1/72 inch.
 */
package jp.fenretor.commons.util;

import static org.junit.Assert.*;

import java.awt.Dimension;

import org.junit.Test;

/** ジョブ23: 大きさ合わせ、比率、単位変換 */
public class MgMathTest {
    @Test
    public void fitSizesKeepTheProportions() {
        // 200x100 into 100x100 is limited by width, giving 100x50; 100x200 is limited by height,
        // giving 50x100.
        assertEquals(new Dimension(100, 50), MgMath.getFitSize(100, 100, 200, 100, null));
        assertEquals(new Dimension(50, 100), MgMath.getFitSize(100, 100, 100, 200, null));
        // Small sizes are scaled up too: 2x1 fills 300x150.
        assertEquals(new Dimension(300, 150), MgMath.getFitSize(300, 150, 2, 1, null));
        Dimension reused = new Dimension();
        // A Dimension passed last is filled and returned: 10x10 into 80x40 is limited by height,
        // giving 40x40.
        assertSame(reused, MgMath.getFitSize(new Dimension(80, 40), new Dimension(10, 10), reused));
        assertEquals(new Dimension(40, 40), reused);
        try {
            // A zero target height is rejected with IllegalArgumentException.
            MgMath.getFitSize(100, 0, 10, 10, null);
            fail();
        } catch (IllegalArgumentException e) {
        }
    }

    @Test
    public void proportionsAndRatios() {
        // The result is c * b / a: 50 * 20 / 10 = 100, and 100 / 20 = 5; likewise 5 * 1 / 2 = 2.5.
        assertEquals(5.0, MgMath.getProportion(10, 20, 50) / 20, 1e-9);
        assertEquals(2.5, MgMath.getProportion(2.0, 1.0, 5.0), 1e-9);
        // The ratio is the second area over the first: 25 / 100 = 0.25 and 100 / 25 = 4.
        assertEquals(0.25, MgMath.getRatio(new Dimension(10, 10), new Dimension(5, 5)), 1e-9);
        assertEquals(4.0, MgMath.getRatio(5, 5, 10, 10), 1e-9);
    }

    @Test
    public void convertsBetweenCentimetresInchesAndPoints() {
        // 72 units of 1/72 inch make one inch, which is 2.54 cm.
        assertEquals(2.54, MgMath.toUnitValue(MgMath.UNIT_KIND_CENTI, 72), 1e-9);
        assertEquals(1.0, MgMath.toUnitValue(MgMath.UNIT_KIND_INCHI, 72), 1e-9);
        assertEquals(72.0, MgMath.toPer72InchValue(MgMath.UNIT_KIND_CENTI, 2.54), 1e-9);
        assertEquals(36.0, MgMath.toPer72InchValue(MgMath.UNIT_KIND_INCHI, 0.5), 1e-9);
    }
}
