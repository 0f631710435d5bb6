package app.usage.split;

import app.util.DeviceUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class UsageSplitter {
    private long startTime;
    public long duration;
    private long endTime;

    /**
     * A duration of -1 means the span runs until now, so endTime and duration are taken from the
     * current clock.
     */
    public UsageSplitter(long startTime, long duration) {
        this.startTime = startTime;
        this.duration = duration;
        if (duration == -1) {
            endTime = System.currentTimeMillis();
            this.duration = endTime - startTime;
        } else {
            endTime = startTime + duration;
        }
    }

    // 将时间段按整点切分，记录每一段的时长
    public Map<Integer, Long> splitByHour() {
        long currentTime = startTime;
        long splitTime = 0;
        Map<Integer, Long> hourTimeMap = new HashMap<Integer, Long>();
        while (splitTime < endTime) {
            int hourOfDay = DeviceUtils.getHourOfDay(currentTime) + 1;
            // the next full hour on currentTime's own day, which need not be today
            Calendar nextHour = Calendar.getInstance();
            nextHour.setTimeInMillis(currentTime);
            nextHour.set(Calendar.MINUTE, 0);
            nextHour.set(Calendar.SECOND, 0);
            nextHour.set(Calendar.MILLISECOND, 0);
            nextHour.add(Calendar.HOUR_OF_DAY, 1);
            long nextHourTime = nextHour.getTimeInMillis();
            if (nextHourTime < endTime) {
                splitTime = nextHourTime;
                hourTimeMap.put(hourOfDay, nextHourTime - currentTime);
                currentTime = splitTime;
            } else {
                splitTime += endTime - currentTime;
                hourTimeMap.put(hourOfDay, endTime - currentTime);
                break;
            }
        }
        return hourTimeMap;
    }


}
