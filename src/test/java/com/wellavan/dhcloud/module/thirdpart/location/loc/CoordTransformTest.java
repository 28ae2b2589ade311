/*
 * Checks CoordTransform's WGS-84/GCJ-02 conversions in both directions, the out-of-China test and
 * the distance in metres. Each check uses fixed points with tolerances.
 */
package com.wellavan.dhcloud.module.thirdpart.location.loc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** WGS-84 / GCJ-02 conversions and distances. */
public class CoordTransformTest {

    @Test
    public void gcjOffsetsAPointInChinaAndTheInverseReturnsIt() {
        // Tian'anmen: the GCJ-02 offset there is about +0.0014 lat, +0.0062 lon
        double[] gcj = CoordTransform.gps84_To_Gcj02(39.9087, 116.3975);
        // The tolerance of 0.0005 degrees allows for the rounded expected offsets.
        assertEquals(39.9101, gcj[0], 0.0005);
        assertEquals(116.4037, gcj[1], 0.0005);
        double[] back = CoordTransform.gcj02_To_Gps84(gcj[0], gcj[1]);
        // The inverse has to land within 1e-7 degrees of the original point, which is far tighter
        // than the offset itself.
        assertArrayEquals(new double[]{39.9087, 116.3975}, back, 1e-7);
    }

    @Test
    public void outsideChinaNothingMoves() {
        assertTrue(CoordTransform.isOutOfChina(48.8584, 2.2945));
        assertFalse(CoordTransform.isOutOfChina(31.23, 121.47));
        // A tolerance of 0 means points outside China come back exactly unchanged in both
        // directions.
        assertArrayEquals(new double[]{48.8584, 2.2945}, CoordTransform.gps84_To_Gcj02(48.8584, 2.2945), 0);
        assertArrayEquals(new double[]{48.8584, 2.2945}, CoordTransform.gcj02_To_Gps84(48.8584, 2.2945), 0);
    }

    @Test
    public void distanceIsInMetres() {
        // one degree of latitude is about 111.3 km
        assertEquals(111319, CoordTransform.calDistance(30, 120, 31, 120), 200);
        // Identical points give exactly zero.
        assertEquals(0, CoordTransform.calDistance(30, 120, 30, 120), 0);
    }
}
