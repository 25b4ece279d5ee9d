/*
 * Checks that ARPointCloud reads a flat float array as points of four floats and refuses an index
 * past the last whole point.
 */
package com.branetor.core;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ARPointCloudTest {
  @Test
  public void readsPointsOfFourFloatsAndRefusesAnIndexPastTheEnd() {
    // Ten floats make two whole points, with two left over.
    ARPointCloud cloud = new ARPointCloud(new float[] {1, 2, 3, 0.5f, 4, 5, 6, 0.9f, 7, 8});
    assertEquals(2, cloud.size());
    assertArrayEquals(new float[] {4, 5, 6, 0.9f}, cloud.getPoint(1), 0);
    assertThrows(IndexOutOfBoundsException.class, () -> cloud.getPoint(2));
  }
}
