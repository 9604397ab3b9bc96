/*
 * Copies six values from a CameraConfig into final Long fields, casting each on the way; a null
 * passes through as null, while a non-Long value throws ClassCastException inside the constructor.
 */
package codec;

import app.web.CameraConfig;

public final class CounterValues
{
  public final Long logRequest;
  public final Long logResponse;
  public final Long totalVideoRequest;
  public final Long logDashMpd;
  public final Long logMediaSegment;
  public final Long respSubtitleBind;
  
  public CounterValues(CameraConfig config)
  {
    this.logRequest = (Long) config.logRequest;
    this.logResponse = (Long) config.logResponse;
    this.totalVideoRequest = (Long) config.totalVideoRequest;
    this.logDashMpd = (Long) config.logDashMpd;
    this.logMediaSegment = (Long) config.logMediaSegment;
    this.respSubtitleBind = (Long) config.respSubtitleBind;
  }
}
