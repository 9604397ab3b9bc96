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
  
  /**
   * Copies the six counters once at construction. Later changes to the config are not reflected
   * here.
   */
  public CounterValues(CameraConfig paramCameraConfig)
  {
    this.logRequest = ((Long)paramCameraConfig.logRequest);
    this.logResponse = ((Long)paramCameraConfig.logResponse);
    this.totalVideoRequest = ((Long)paramCameraConfig.totalVideoRequest);
    this.logDashMpd = ((Long)paramCameraConfig.logDashMpd);
    this.logMediaSegment = ((Long)paramCameraConfig.logMediaSegment);
    this.respSubtitleBind = ((Long)paramCameraConfig.respSubtitleBind);
  }
}
