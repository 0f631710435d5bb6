package app.lorveria;

/**
 * Start and end of a range in millis, shown through DeviceUtils.formatHourMinute.
 */
public class TimeRange {
    public long startMillis;
    public long endMillis;
}
