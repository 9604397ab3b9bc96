/*
 * An immutable time range, with start and end in milliseconds, paired with a speed divisor. Value
 * equality covers all three fields.
 */
package app.slowmotion;

import java.util.Locale;
import java.util.Objects;

import app.checks.Preconditions;

/**
 * Per-segment data for slow motion files.
 */
public final class Segment {

  public final long startTimeMs;
  public final long endTimeMs;
  public final int speedDivisor;

  public Segment(int speedDivisor, long startTimeMs, long endTimeMs) {
    // Requires a non-empty range, so start 100 with end 100 is rejected. speedDivisor is stored
    // unchecked and may be zero or negative.
    Preconditions.checkArgument(startTimeMs < endTimeMs);
    this.startTimeMs = startTimeMs;
    this.endTimeMs = endTimeMs;
    this.speedDivisor = speedDivisor;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Segment that = (Segment) o;
    return this.startTimeMs == that.startTimeMs
        && this.endTimeMs == that.endTimeMs
        && this.speedDivisor == that.speedDivisor;
  }

  @Override
  public int hashCode() {
    return Objects.hash(startTimeMs, endTimeMs, speedDivisor);
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "Segment: startTimeMs=%d, endTimeMs=%d, speedDivisor=%d",
        startTimeMs, endTimeMs, speedDivisor);
  }
}
