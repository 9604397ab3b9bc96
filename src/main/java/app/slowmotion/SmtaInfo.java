/*
 * A capture frame rate paired with an SVC temporal layer count, with value equality on both
 * fields.
 */
package app.slowmotion;

import app.metadata.DataHolder;

/**
 * Base frame rate and scalability information for encoded video.
 */
public final class SmtaInfo implements DataHolder {

  public final float captureFrameRate;
  public final int svcTemporalLayerCount;

  public SmtaInfo(int svcTemporalLayerCount, float captureFrameRate) {
    this.captureFrameRate = captureFrameRate;
    this.svcTemporalLayerCount = svcTemporalLayerCount;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SmtaInfo that = (SmtaInfo) o;
    // Floats compare with ==, so a NaN capture rate never equals anything, not even itself.
    return this.captureFrameRate == that.captureFrameRate
        && this.svcTemporalLayerCount == that.svcTemporalLayerCount;
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + Float.valueOf(captureFrameRate).hashCode();
    result = 31 * result + svcTemporalLayerCount;
    return result;
  }

  @Override
  public String toString() {
    return "smta: captureFrameRate=" + captureFrameRate
        + ", svcTemporalLayerCount=" + svcTemporalLayerCount;
  }
}
