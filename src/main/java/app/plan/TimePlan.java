package app.plan;

import java.util.ArrayList;

/**
 * A daily allowance: the days it applies to (0 = Sunday) and the usable time in seconds.
 */
public class TimePlan {
    public ArrayList<Integer> weekDays = new ArrayList<>();
    public long duration;
}
