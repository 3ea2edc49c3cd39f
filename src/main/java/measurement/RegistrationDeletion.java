package measurement;

/** Request type of MeasurementApiImpl's RegistrationDeletion call, whose body throws as given; it holds nothing. */
public final class RegistrationDeletion {
}
