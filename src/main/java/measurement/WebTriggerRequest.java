package measurement;

/** Request type of MeasurementApiImpl's WebTriggerRequest call, whose body throws as given; it holds nothing. */
public final class WebTriggerRequest {
}
