/*
 * Supplies a Firebase encoders config with its encoder registrations and also serves as a
 * transformer that passes byte arrays through. configure is the main path: for each model type it
 * gives the supplied EncoderConfig one pairing of a class with a shared encoder object, read from
 * that encoder's INSTANCE field or, for prediction phases, from named constants. apply casts its
 * input to byte[] whatever the mode. Instances differ only in mode: three constants hold modes 1
 * to 3, and initInstance lazily puts a mode 0 instance into the static instance field.
 */
package app.core;

import app.common.Transformer;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

/**
 * One class covers both roles, so the same object can be handed to code that expects a
 * Configurator or a Transformer.
 */
public final class EncoderRegistrar implements Configurator, Transformer {
    /**
     * Public and mutable; within this class only initInstance assigns it, so it stays null until
     * that method has run once.
     */
    public static EncoderRegistrar instance;
    /**
     * Set once by the constructor; apply reads it in its switch, and configure ignores it.
     */
    public final int mode;

    /**
     * Shared constants for modes 1, 2 and 3; the lazily made instance uses mode 0, so it is never
     * one of these three.
     */
    public static final EncoderRegistrar MODE_1 = new EncoderRegistrar(1);
    public static final EncoderRegistrar MODE_2 = new EncoderRegistrar(2);
    public static final EncoderRegistrar MODE_3 = new EncoderRegistrar(3);

    /**
     * Takes any int; there is no range check, so modes outside 0 to 3 also construct and behave
     * like the others in apply.
     */
    public EncoderRegistrar(int mode) {
        this.mode = mode;
    }

    // Lazily creates the shared instance with mode 0.
    public static synchronized void initInstance() {
        // The null check makes repeated calls keep the first object, and the synchronized method
        // stops two threads from each creating one.
        if (instance == null) {
            instance = new EncoderRegistrar(0);
        }
    }

    @Override
    public Object apply(Object input) {
        // Case 2 and the default branch run the same cast, so every mode returns the same result:
        // a byte[] input comes back unchanged, null comes back as null, and any other type throws
        // ClassCastException.
        switch (mode) {
            case 2:
                return (byte[]) input;
            default:
                return (byte[]) input;
        }
    }

    @Override
    public void configure(EncoderConfig config) {
        // Each call pairs one class with one encoder object, and the config receives these
        // pairings in the order of the calls. This first group covers device, app, SDK and model
        // identity records.
        config.registerEncoder(DeviceInfo.class, DeviceInfoEncoder.INSTANCE);
        config.registerEncoder(AppInfo.class, AppInfoEncoder.INSTANCE);
        config.registerEncoder(SdkVersion.class, SdkVersionEncoder.INSTANCE);
        config.registerEncoder(ModelInfo.class, ModelInfoEncoder.INSTANCE);
        config.registerEncoder(ModelSource.class, ModelSourceEncoder.INSTANCE);
        config.registerEncoder(ModelHash.class, ModelHashEncoder.INSTANCE);
        // Image size, format and rotation, then frame timing, metadata and source, each with its
        // own encoder class.
        config.registerEncoder(ImageSize.class, ImageSizeEncoder.INSTANCE);
        config.registerEncoder(ImageFormat.class, ImageFormatEncoder.INSTANCE);
        config.registerEncoder(ImageRotation.class, ImageRotationEncoder.INSTANCE);
        config.registerEncoder(FrameTiming.class, FrameTimingEncoder.INSTANCE);
        config.registerEncoder(FrameMetadata.class, FrameMetadataEncoder.INSTANCE);
        config.registerEncoder(FrameSource.class, FrameSourceEncoder.INSTANCE);
        // Pipeline stage and config, then thread and thread pool details, then delegate,
        // accelerator and GPU details.
        config.registerEncoder(PipelineStage.class, PipelineStageEncoder.INSTANCE);
        config.registerEncoder(PipelineConfig.class, PipelineConfigEncoder.INSTANCE);
        config.registerEncoder(ThreadInfo.class, ThreadInfoEncoder.INSTANCE);
        config.registerEncoder(ThreadPoolInfo.class, ThreadPoolInfoEncoder.INSTANCE);
        config.registerEncoder(DelegateInfo.class, DelegateInfoEncoder.INSTANCE);
        config.registerEncoder(AcceleratorInfo.class, AcceleratorInfoEncoder.INSTANCE);
        config.registerEncoder(GpuInfo.class, GpuInfoEncoder.INSTANCE);
        // ErrorCodeEncoder, whose static block builds a single field descriptor named errorCode
        // with tag 1.
        config.registerEncoder(ErrorCodeRecord.class, ErrorCodeEncoder.INSTANCE);
        // Hardware details continue here: NNAPI, CPU and memory, then the detector options.
        config.registerEncoder(NnapiInfo.class, NnapiInfoEncoder.INSTANCE);
        config.registerEncoder(CpuInfo.class, CpuInfoEncoder.INSTANCE);
        config.registerEncoder(MemoryInfo.class, MemoryInfoEncoder.INSTANCE);
        config.registerEncoder(DetectorOptions.class, DetectorOptionsEncoder.INSTANCE);
        // Local and remote models, then the model lifecycle records: download with its status and
        // error, update, deletion, load and load error, validation, cache and file.
        config.registerEncoder(CustomLocalModel.class, CustomLocalModelEncoder.INSTANCE);
        config.registerEncoder(RemoteModel.class, RemoteModelEncoder.INSTANCE);
        config.registerEncoder(ModelDownload.class, ModelDownloadEncoder.INSTANCE);
        config.registerEncoder(ModelDownloadStatus.class, ModelDownloadStatusEncoder.INSTANCE);
        config.registerEncoder(ModelDownloadError.class, ModelDownloadErrorEncoder.INSTANCE);
        config.registerEncoder(ModelUpdate.class, ModelUpdateEncoder.INSTANCE);
        config.registerEncoder(ModelDeletion.class, ModelDeletionEncoder.INSTANCE);
        config.registerEncoder(ModelLoad.class, ModelLoadEncoder.INSTANCE);
        config.registerEncoder(ModelLoadError.class, ModelLoadErrorEncoder.INSTANCE);
        config.registerEncoder(ModelValidation.class, ModelValidationEncoder.INSTANCE);
        config.registerEncoder(ModelCache.class, ModelCacheEncoder.INSTANCE);
        config.registerEncoder(ModelFile.class, ModelFileEncoder.INSTANCE);
        // AbstractFrameBase is an empty abstract class, so the encoder is keyed to that exact
        // class object.
        config.registerEncoder(AbstractFrameBase.class, AbstractFrameBaseEncoder.INSTANCE);
        config.registerEncoder(FrameBuffer.class, FrameBufferEncoder.INSTANCE);
        // Face detection results: the detection itself, contours, landmarks, classification and
        // tracking, then barcode scanning.
        config.registerEncoder(FaceDetection.class, FaceDetectionEncoder.INSTANCE);
        config.registerEncoder(FaceContour.class, FaceContourEncoder.INSTANCE);
        config.registerEncoder(FaceLandmark.class, FaceLandmarkEncoder.INSTANCE);
        config.registerEncoder(FaceClassification.class, FaceClassificationEncoder.INSTANCE);
        config.registerEncoder(FaceTracking.class, FaceTrackingEncoder.INSTANCE);
        config.registerEncoder(BarcodeScan.class, BarcodeScanEncoder.INSTANCE);
        // TranslationEncoder's static block builds two descriptors, sourceLanguage with tag 1 and
        // targetLanguage with tag 2.
        config.registerEncoder(TranslationRequest.class, TranslationEncoder.INSTANCE);
        // InferenceLogEncoder builds three descriptors in order, inferenceCommonLogEvent, options
        // and imageInfo, tagged 1 to 3.
        config.registerEncoder(InferenceLog.class, InferenceLogEncoder.INSTANCE);
        config.registerEncoder(BarcodeFormat.class, BarcodeFormatEncoder.INSTANCE);
        config.registerEncoder(BarcodeResult.class, BarcodeResultEncoder.INSTANCE);
        config.registerEncoder(EqualityCheck.class, ImageInfoEncoder.INSTANCE);
        // Pose, selfie segmentation, object detection and tracking, and image labeling results.
        config.registerEncoder(PoseDetection.class, PoseDetectionEncoder.INSTANCE);
        config.registerEncoder(PoseLandmark.class, PoseLandmarkEncoder.INSTANCE);
        config.registerEncoder(SelfieSegmentation.class, SelfieSegmentationEncoder.INSTANCE);
        config.registerEncoder(SegmentationMask.class, SegmentationMaskEncoder.INSTANCE);
        config.registerEncoder(ObjectDetection.class, ObjectDetectionEncoder.INSTANCE);
        config.registerEncoder(ObjectTracking.class, ObjectTrackingEncoder.INSTANCE);
        config.registerEncoder(ObjectLabel.class, ObjectLabelEncoder.INSTANCE);
        config.registerEncoder(ImageLabeling.class, ImageLabelingEncoder.INSTANCE);
        config.registerEncoder(CompactHashing.class, CompactHashingEncoder.INSTANCE);
        config.registerEncoder(ParcelUtils.class, ParcelUtilsEncoder.INSTANCE);
        // AbstractEventBase is an empty abstract class, handled the same way as the other empty
        // bases registered here.
        config.registerEncoder(AbstractEventBase.class, AbstractEventBaseEncoder.INSTANCE);
        config.registerEncoder(LookupBase.class, LookupBaseEncoder.INSTANCE);
        // Text recognition hierarchy, from whole recognition down through blocks, lines, elements
        // and symbols, then recognized language.
        config.registerEncoder(TextRecognition.class, TextRecognitionEncoder.INSTANCE);
        config.registerEncoder(TextBlock.class, TextBlockEncoder.INSTANCE);
        config.registerEncoder(TextLine.class, TextLineEncoder.INSTANCE);
        config.registerEncoder(TextElement.class, TextElementEncoder.INSTANCE);
        config.registerEncoder(TextSymbol.class, TextSymbolEncoder.INSTANCE);
        config.registerEncoder(RecognizedLanguage.class, RecognizedLanguageEncoder.INSTANCE);
        // Language identification and candidates, smart reply with its suggestions, and entity
        // extraction with annotations.
        config.registerEncoder(LanguageIdentification.class, LanguageIdentificationEncoder.INSTANCE);
        config.registerEncoder(LanguageCandidate.class, LanguageCandidateEncoder.INSTANCE);
        config.registerEncoder(SmartReply.class, SmartReplyEncoder.INSTANCE);
        config.registerEncoder(SmartReplySuggestion.class, SmartReplySuggestionEncoder.INSTANCE);
        config.registerEncoder(EntityExtraction.class, EntityExtractionEncoder.INSTANCE);
        config.registerEncoder(IoDispatcherKt.class, IoDispatcherKtEncoder.INSTANCE);
        config.registerEncoder(EntityAnnotation.class, EntityAnnotationEncoder.INSTANCE);
        // Digital ink input (ink, strokes, points), document scanning (scan, page, corner), and
        // subject segmentation with its foreground mask.
        config.registerEncoder(DigitalInk.class, DigitalInkEncoder.INSTANCE);
        config.registerEncoder(InkStroke.class, InkStrokeEncoder.INSTANCE);
        config.registerEncoder(InkPoint.class, InkPointEncoder.INSTANCE);
        config.registerEncoder(DocumentScan.class, DocumentScanEncoder.INSTANCE);
        config.registerEncoder(DocumentPage.class, DocumentPageEncoder.INSTANCE);
        config.registerEncoder(DocumentCorner.class, DocumentCornerEncoder.INSTANCE);
        config.registerEncoder(SubjectSegmentation.class, SubjectSegmentationEncoder.INSTANCE);
        config.registerEncoder(ForegroundMask.class, ForegroundMaskEncoder.INSTANCE);
        // Camera settings and sensor details: source, facing, resolution, focus, exposure, zoom,
        // flash, lens, sensor and sensor orientation.
        config.registerEncoder(CameraSource.class, CameraSourceEncoder.INSTANCE);
        config.registerEncoder(CameraFacing.class, CameraFacingEncoder.INSTANCE);
        config.registerEncoder(CameraResolution.class, CameraResolutionEncoder.INSTANCE);
        config.registerEncoder(AutoFocus.class, AutoFocusEncoder.INSTANCE);
        config.registerEncoder(AutoExposure.class, AutoExposureEncoder.INSTANCE);
        config.registerEncoder(ZoomLevel.class, ZoomLevelEncoder.INSTANCE);
        config.registerEncoder(FlashMode.class, FlashModeEncoder.INSTANCE);
        config.registerEncoder(LensInfo.class, LensInfoEncoder.INSTANCE);
        config.registerEncoder(SensorInfo.class, SensorInfoEncoder.INSTANCE);
        config.registerEncoder(SensorOrientation.class, SensorOrientationEncoder.INSTANCE);
        // API call records; note that ApiUsage is paired with ApiEncoder, a name that does not
        // follow the type-plus-Encoder pattern, so a search for ApiUsageEncoder finds nothing.
        config.registerEncoder(ApiCall.class, ApiCallEncoder.INSTANCE);
        config.registerEncoder(ApiLatency.class, ApiLatencyEncoder.INSTANCE);
        config.registerEncoder(ApiUsage.class, ApiEncoder.INSTANCE);
        config.registerEncoder(ApiResult.class, ApiResultEncoder.INSTANCE);
        // Client, session and run statistics: latency, throughput, memory and power.
        config.registerEncoder(ClientInfo.class, ClientInfoEncoder.INSTANCE);
        config.registerEncoder(ClientSession.class, ClientSessionEncoder.INSTANCE);
        config.registerEncoder(SessionStats.class, SessionStatsEncoder.INSTANCE);
        config.registerEncoder(RunStats.class, RunStatsEncoder.INSTANCE);
        config.registerEncoder(LatencyStats.class, LatencyStatsEncoder.INSTANCE);
        config.registerEncoder(ThroughputStats.class, ThroughputStatsEncoder.INSTANCE);
        config.registerEncoder(MemoryStats.class, MemoryStatsEncoder.INSTANCE);
        config.registerEncoder(PowerStats.class, PowerStatsEncoder.INSTANCE);
        config.registerEncoder(ParcelReader.class, ParcelReaderEncoder.INSTANCE);
        config.registerEncoder(ImageTypeParser.class, ImageTypeParserEncoder.INSTANCE);
        // Device state: thermal, battery, network and connectivity.
        config.registerEncoder(ThermalState.class, ThermalStateEncoder.INSTANCE);
        config.registerEncoder(BatteryState.class, BatteryStateEncoder.INSTANCE);
        config.registerEncoder(NetworkState.class, NetworkStateEncoder.INSTANCE);
        config.registerEncoder(ConnectivityInfo.class, ConnectivityInfoEncoder.INSTANCE);
        // Language gets LanguageEncoder; the Sapi language type further down is paired with a
        // separate encoder.
        config.registerEncoder(Language.class, LanguageEncoder.INSTANCE);
        config.registerEncoder(InferenceLogEvent.class, InferenceLogEventEncoder.INSTANCE);
        config.registerEncoder(HashMixer.class, HashMixerEncoder.INSTANCE);
        // Geometry and layout values: box, keypoint, polygon, crop, scale, padding and viewport,
        // then rendering and preview details.
        config.registerEncoder(BoundingBox.class, BoundingBoxEncoder.INSTANCE);
        config.registerEncoder(Keypoint.class, KeypointEncoder.INSTANCE);
        config.registerEncoder(Polygon.class, PolygonEncoder.INSTANCE);
        config.registerEncoder(CropRegion.class, CropRegionEncoder.INSTANCE);
        config.registerEncoder(ScaleFactor.class, ScaleFactorEncoder.INSTANCE);
        config.registerEncoder(ImagePadding.class, ImagePaddingEncoder.INSTANCE);
        config.registerEncoder(Viewport.class, ViewportEncoder.INSTANCE);
        config.registerEncoder(ContentRenderer.class, ContentRendererEncoder.INSTANCE);
        config.registerEncoder(OverlayInfo.class, OverlayInfoEncoder.INSTANCE);
        config.registerEncoder(PreviewInfo.class, PreviewInfoEncoder.INSTANCE);
        config.registerEncoder(CaptureRequest.class, CaptureRequestEncoder.INSTANCE);
        config.registerEncoder(CaptureResult.class, CaptureResultEncoder.INSTANCE);
        config.registerEncoder(ViewProvider.class, ViewProviderEncoder.INSTANCE);
        config.registerEncoder(StyleResolver.class, StyleResolverEncoder.INSTANCE);
        // Feature flags and config, text detection, detection type, then retry, timeout,
        // initialization and inference statistics.
        config.registerEncoder(FeatureFlag.class, FeatureFlagEncoder.INSTANCE);
        config.registerEncoder(FeatureConfig.class, FeatureConfigEncoder.INSTANCE);
        config.registerEncoder(TextDetection.class, TextDetectionEncoder.INSTANCE);
        config.registerEncoder(DetectionType.class, DetectionTypeEncoder.INSTANCE);
        // ErrorCodeOptionsEncoder builds two descriptors, options with tag 1 and errorCode with
        // tag 2.
        config.registerEncoder(ErrorCodeOptions.class, ErrorCodeOptionsEncoder.INSTANCE);
        config.registerEncoder(RetryPolicy.class, RetryPolicyEncoder.INSTANCE);
        config.registerEncoder(RetryAttempt.class, RetryAttemptEncoder.INSTANCE);
        config.registerEncoder(TimeoutInfo.class, TimeoutInfoEncoder.INSTANCE);
        config.registerEncoder(InitializationInfo.class, InitializationInfoEncoder.INSTANCE);
        config.registerEncoder(InferenceStats.class, InferenceStatsEncoder.INSTANCE);
        // ErrorInfoEncoder builds four descriptors in order, errorCode, imageInfo, isColdCall and
        // options, tagged 1 to 4.
        config.registerEncoder(ErrorInfo.class, ErrorInfoEncoder.INSTANCE);
        config.registerEncoder(WarmupInfo.class, WarmupInfoEncoder.INSTANCE);
        config.registerEncoder(ColdStartInfo.class, ColdStartInfoEncoder.INSTANCE);
        // AbstractRecordBase is another empty abstract class that has its own encoder.
        config.registerEncoder(AbstractRecordBase.class, AbstractRecordBaseEncoder.INSTANCE);
        config.registerEncoder(ErrorDuration.class, ErrorDurationEncoder.INSTANCE);
        config.registerEncoder(FailureReason.class, FailureReasonEncoder.INSTANCE);
        config.registerEncoder(ProcessingTime.class, ProcessingTimeEncoder.INSTANCE);
        config.registerEncoder(ErrorImageInfo.class, ErrorImageInfoEncoder.INSTANCE);
        // ErrorOptionsEncoder builds the same two field names and tags as ErrorCodeOptionsEncoder,
        // but it is a distinct class with its own INSTANCE, so the two pairings stay independent.
        config.registerEncoder(ErrorOptions.class, ErrorOptionsEncoder.INSTANCE);
        // Queue and batch details, then tensor input and output, with shape, type, quantization
        // and normalization.
        config.registerEncoder(QueueInfo.class, QueueInfoEncoder.INSTANCE);
        config.registerEncoder(QueueDelay.class, QueueDelayEncoder.INSTANCE);
        config.registerEncoder(BatchInfo.class, BatchInfoEncoder.INSTANCE);
        config.registerEncoder(BatchSize.class, BatchSizeEncoder.INSTANCE);
        config.registerEncoder(InputTensor.class, InputTensorEncoder.INSTANCE);
        config.registerEncoder(ErrorLatency.class, ErrorLatencyEncoder.INSTANCE);
        config.registerEncoder(InferenceImage.class, InferenceImageEncoder.INSTANCE);
        config.registerEncoder(OutputTensor.class, OutputTensorEncoder.INSTANCE);
        config.registerEncoder(TensorShape.class, TensorShapeEncoder.INSTANCE);
        config.registerEncoder(TensorType.class, TensorTypeEncoder.INSTANCE);
        config.registerEncoder(QuantizationInfo.class, QuantizationInfoEncoder.INSTANCE);
        config.registerEncoder(NormalizationInfo.class, NormalizationInfoEncoder.INSTANCE);
        // Classifier options and results, with score threshold and result limit.
        config.registerEncoder(ClassifierOptions.class, ClassifierOptionsEncoder.INSTANCE);
        config.registerEncoder(ClassifierResult.class, ClassifierResultEncoder.INSTANCE);
        config.registerEncoder(ScoreThreshold.class, ScoreThresholdEncoder.INSTANCE);
        config.registerEncoder(MaxResults.class, MaxResultsEncoder.INSTANCE);
        // TrackerOptions uses TrackerOptionsEncoder, while OptionsRecord below uses OptionsEncoder.
        // These are different encoder classes, and swapping them changes how each type is written.
        config.registerEncoder(TrackerOptions.class, TrackerOptionsEncoder.INSTANCE);
        // Camera and exposure settings, scene brightness, and UI events: gestures, taps, scrolls
        // and generic UI events.
        config.registerEncoder(CameraSettings.class, CameraSettingsEncoder.INSTANCE);
        config.registerEncoder(ExposureSettings.class, ExposureSettingsEncoder.INSTANCE);
        config.registerEncoder(SceneBrightness.class, SceneBrightnessEncoder.INSTANCE);
        config.registerEncoder(InferenceEvent.class, InferenceEventEncoder.INSTANCE);
        config.registerEncoder(UserArea.class, UserAreaEncoder.INSTANCE);
        config.registerEncoder(GestureEvent.class, GestureEventEncoder.INSTANCE);
        config.registerEncoder(TapEvent.class, TapEventEncoder.INSTANCE);
        config.registerEncoder(ScrollEvent.class, ScrollEventEncoder.INSTANCE);
        config.registerEncoder(UiEvent.class, UiEventEncoder.INSTANCE);
        // Screen, display, locale, time zone and storage details, then the handwriting strategy,
        // context and writing area.
        config.registerEncoder(ScreenInfo.class, ScreenInfoEncoder.INSTANCE);
        config.registerEncoder(DisplayInfo.class, DisplayInfoEncoder.INSTANCE);
        config.registerEncoder(LocaleInfo.class, LocaleInfoEncoder.INSTANCE);
        config.registerEncoder(TimeZoneInfo.class, TimeZoneInfoEncoder.INSTANCE);
        config.registerEncoder(StorageInfo.class, StorageInfoEncoder.INSTANCE);
        config.registerEncoder(HandwritingStrategy.class, HandwritingStrategyEncoder.INSTANCE);
        config.registerEncoder(HandwritingContext.class, HandwritingContextEncoder.INSTANCE);
        config.registerEncoder(WritingArea.class, WritingAreaEncoder.INSTANCE);
        // AbstractPayloadBase, the last of the empty abstract bases registered in this method.
        config.registerEncoder(AbstractPayloadBase.class, AbstractPayloadBaseEncoder.INSTANCE);
        // Recognition context and results: group change, pre-context, candidates, result, options
        // and model identifier.
        config.registerEncoder(GroupChange.class, GroupChangeEncoder.INSTANCE);
        config.registerEncoder(PreContext.class, PreContextEncoder.INSTANCE);
        config.registerEncoder(RecognitionCandidate.class, RecognitionCandidateEncoder.INSTANCE);
        config.registerEncoder(RecognitionResult.class, RecognitionResultEncoder.INSTANCE);
        config.registerEncoder(RecognitionOptions.class, RecognitionOptionsEncoder.INSTANCE);
        config.registerEncoder(ModelIdentifier.class, ModelIdentifierEncoder.INSTANCE);
        // Scan steps, model language and variant, then scan session pages, filters, enhancement,
        // crop and export.
        config.registerEncoder(ScanStep.class, ScanStepEncoder.INSTANCE);
        config.registerEncoder(ModelLanguage.class, ModelLanguageEncoder.INSTANCE);
        config.registerEncoder(ModelVariant.class, ModelVariantEncoder.INSTANCE);
        // ScanSessionEncoder builds sixteen descriptors in order, from options through
        // numManualCapturesTriggeredForDuplicateDocument, tagged 1 to 16.
        config.registerEncoder(ScanSession.class, ScanSessionEncoder.INSTANCE);
        config.registerEncoder(ScanPage.class, ScanPageEncoder.INSTANCE);
        config.registerEncoder(ScanFilter.class, ScanFilterEncoder.INSTANCE);
        config.registerEncoder(ScanEnhancement.class, ScanEnhancementEncoder.INSTANCE);
        config.registerEncoder(ScanCrop.class, ScanCropEncoder.INSTANCE);
        config.registerEncoder(ScanExport.class, ScanExportEncoder.INSTANCE);
        // Survey, subject segmenter options, feature usage, video frames and streams,
        // availability, transitions and processing stages.
        config.registerEncoder(SurveyInfo.class, SurveyInfoEncoder.INSTANCE);
        config.registerEncoder(SubjectSegmenter.class, SubjectSegmenterEncoder.INSTANCE);
        config.registerEncoder(SegmenterOptions.class, SegmenterOptionsEncoder.INSTANCE);
        config.registerEncoder(FeatureUsage.class, FeatureUsageEncoder.INSTANCE);
        config.registerEncoder(VideoFrame.class, VideoFrameEncoder.INSTANCE);
        config.registerEncoder(VideoStream.class, VideoStreamEncoder.INSTANCE);
        config.registerEncoder(FeatureAvailability.class, FeatureAvailabilityEncoder.INSTANCE);
        config.registerEncoder(TransitionState.class, TransitionStateEncoder.INSTANCE);
        config.registerEncoder(TransitionEvent.class, TransitionEventEncoder.INSTANCE);
        config.registerEncoder(TransitionInfo.class, TransitionInfoEncoder.INSTANCE);
        config.registerEncoder(ProcessingEvent.class, ProcessingEventEncoder.INSTANCE);
        config.registerEncoder(ProcessingStage.class, ProcessingStageEncoder.INSTANCE);
        // Download conditions and progress, then the Sapi request, event, language, result,
        // session, error, config and stats records.
        config.registerEncoder(DownloadConditions.class, DownloadConditionsEncoder.INSTANCE);
        config.registerEncoder(DownloadProgress.class, DownloadProgressEncoder.INSTANCE);
        config.registerEncoder(SapiRequest.class, SapiRequestEncoder.INSTANCE);
        config.registerEncoder(SapiEvent.class, SapiEventEncoder.INSTANCE);
        // SapiLanguage uses SapiLanguageEncoder, not the LanguageEncoder registered for Language
        // above.
        config.registerEncoder(SapiLanguage.class, SapiLanguageEncoder.INSTANCE);
        config.registerEncoder(SapiResult.class, SapiResultEncoder.INSTANCE);
        config.registerEncoder(OutputType.class, OutputTypeEncoder.INSTANCE);
        config.registerEncoder(SapiSession.class, SapiSessionEncoder.INSTANCE);
        config.registerEncoder(SapiError.class, SapiErrorEncoder.INSTANCE);
        config.registerEncoder(SapiConfig.class, SapiConfigEncoder.INSTANCE);
        config.registerEncoder(OptionsField.class, OptionsFieldEncoder.INSTANCE);
        config.registerEncoder(SapiStats.class, SapiStatsEncoder.INSTANCE);
        // OptionsEncoder builds a single descriptor, options with tag 1.
        config.registerEncoder(OptionsRecord.class, OptionsEncoder.INSTANCE);
        config.registerEncoder(PredictionInfo.class, PredictionInfoEncoder.INSTANCE);
        // PredictionStart and PredictionEnd share the PredictionPhaseEncoder class but take its
        // START and END constants rather than an INSTANCE field, so each phase gets its own
        // encoder object.
        config.registerEncoder(PredictionStart.class, PredictionPhaseEncoder.START);
        config.registerEncoder(PredictionEnd.class, PredictionPhaseEncoder.END);
        // Prediction score, label and box, then annotation and experiment details, which end the
        // registration list.
        config.registerEncoder(PredictionScore.class, PredictionScoreEncoder.INSTANCE);
        config.registerEncoder(PredictionLabel.class, PredictionLabelEncoder.INSTANCE);
        config.registerEncoder(PredictionBox.class, PredictionBoxEncoder.INSTANCE);
        config.registerEncoder(AnnotationInfo.class, AnnotationInfoEncoder.INSTANCE);
        config.registerEncoder(AnnotationLabel.class, AnnotationLabelEncoder.INSTANCE);
        config.registerEncoder(AnnotationSource.class, AnnotationSourceEncoder.INSTANCE);
        config.registerEncoder(ExperimentInfo.class, ExperimentInfoEncoder.INSTANCE);
        config.registerEncoder(ExperimentArm.class, ExperimentArmEncoder.INSTANCE);
        config.registerEncoder(ExperimentFlag.class, ExperimentFlagEncoder.INSTANCE);
        config.registerEncoder(ExperimentConfig.class, ExperimentConfigEncoder.INSTANCE);
    }
}
