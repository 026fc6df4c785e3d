package jp.fenretor.commons.util;

import static org.junit.Assert.*;

import org.junit.Test;

/** ジョブ23: 大きさ合わせ、比率、単位変換 */
public class MgMathTest {
    @Test
    public void convertsBetweenCentimetresInchesAndPoints() {
        assertEquals(2.54, MgMath.toUnitValue(MgMath.UNIT_KIND_CENTI, 72), 1e-9);
        assertEquals(1.0, MgMath.toUnitValue(MgMath.UNIT_KIND_INCHI, 72), 1e-9);
        assertEquals(72.0, MgMath.toPer72InchValue(MgMath.UNIT_KIND_CENTI, 2.54), 1e-9);
        assertEquals(36.0, MgMath.toPer72InchValue(MgMath.UNIT_KIND_INCHI, 0.5), 1e-9);
    }
}
