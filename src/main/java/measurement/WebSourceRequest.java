package measurement;

/** Request type of MeasurementApiImpl's WebSourceRequest call, whose body throws as given; it holds nothing. */
public final class WebSourceRequest {
}
