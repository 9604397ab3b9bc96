/*
 * An ordered list of Segments that the constructor verifies does not overlap. Equality and hashing
 * delegate to the list.
 */
package app.slowmotion;

import app.metadata.DataHolder;

import java.util.ArrayList;

import app.checks.Preconditions;

/**
 * Holds all the slow motion data.
 */
public final class SlowMotion implements DataHolder {

  public final ArrayList<Segment> segments;

  public SlowMotion(ArrayList<Segment> segments) {
    this.segments = segments;

    // Each start is compared only with the previous end, which forces ascending order. [0,100]
    // then [100,200] passes because touching is allowed. [0,100] then [50,150] fails, and so does
    // [100,200] then [0,50]. An empty list passes.
    boolean segmentOverlapping = false;
    if (!segments.isEmpty()) {
      long previousSegmentEndTime = segments.get(0).endTimeMs;
      for (int i = 1; i < segments.size(); ++i) {
        if (segments.get(i).startTimeMs < previousSegmentEndTime) {
          segmentOverlapping = true;
          break;
        }
        previousSegmentEndTime = segments.get(i).endTimeMs;
      }
    }
    Preconditions.checkArgument(!segmentOverlapping);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return ((SlowMotion) o).segments.equals(segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }

  @Override
  public String toString() {
    return "SlowMotion: segments=" + segments;
  }
}
