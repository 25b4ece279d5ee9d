package com.branetor.core;

/**
 * {@link ARPointCloud} stores the observed point cloud or depth map for the current {@link
 * ARFrame}. Each point is a 1x4 array of floats representing the x, y, and z world coordinates of
 * that point, as well as a confidence value.
 */
public class ARPointCloud {

  /**
   * Flattened x, y, z and confidence values, four floats per point. The array is kept as given,
   * and getPoints returns it directly.
   */
  private float[] mPoints;

  /**
   * Only to be used by native.
   *
   * @hide
   */
  ARPointCloud(float[] points) {
    mPoints = points;
  }

  /**
   * Returns an array of the points in the 'point cloud' for the current {@link ARFrame}. The points
   * are stored as a flattened 2D array, such that:
   *
   * <pre>
   *   float[0],   float[1],   float[2],   float[3]    = 1st point
   *   float[4],   float[5],   float[6],   float[7]    = 2nd point
   *   ...
   *   float[4n-4], float[4n-3], float[4n-2], float[4n-1] = nth point
   * </pre>
   *
   * Each point has the x, y and z world coordinates of this point, along with a confidence value c.
   *
   * @return An array of float values representing points as <x, y, z, c> values.
   */
  public float[] getPoints() {
    return mPoints;
  }

  /**
   * Returns the number of points in this point cloud.
   *
   * @return An int representing number of points in the point cloud.
   */
  public int size() {
    // Integer division drops any trailing floats, so 10 floats give 2 points.
    return mPoints.length / 4;
  }

  /**
   * Returns the point in this point cloud at the specified index. Throws an {@link
   * IndexOutOfBoundsException} if the index is greater than the size of the {@link
   * ARPointCloud}.
   *
   * @param index The index of the point in the point cloud.
   * @return A float array of 1x4 floats representing the point at the index.
   */
  public float[] getPoint(int index) {
    if (index > size()) {
      throw new IndexOutOfBoundsException();
    }

    float[] point = new float[4];
    // Point n starts at offset 4n, so index 2 reads floats 8 to 11. Each call returns a new
    // four-element array.
    point[0] = mPoints[index * 4 + 0];
    point[1] = mPoints[index * 4 + 1];
    point[2] = mPoints[index * 4 + 2];
    point[3] = mPoints[index * 4 + 3];

    return point;
  }
}
