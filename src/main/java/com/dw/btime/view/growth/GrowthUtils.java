/*
 * Looks up reference growth-curve values for height, weight and head measurements at a given time,
 * by linear interpolation over point lists read from Android array resources. There are four bands
 * per measurement: NSD3, PSD3, P15 and P85. Each public valueFor method calls ensureLoaded, picks
 * the list for the measurement family of its type, and passes it to valueAt. valueAt uses indexAt
 * to find the fractional position of the time among the points. ensureLoaded drops cached lists
 * when the sex of the type changes, then runs one load method, which builds the missing lists
 * through fillPoints. All lists live in static fields shared by every caller, so a call for one
 * sex discards the cached lists of the other.
 */
package com.dw.btime.view.growth;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.config.growth.GrowthPoint;
import com.dw.btime.util.growth.GrowthType;

import java.util.ArrayList;

/**
 * Static-only helper; its caches persist for the life of the class and are shared across all
 * callers.
 */
public class GrowthUtils {
    /**
     * Length of one month in the unit of the point times. fillPoints scales day entries by 86400,
     * and 2628028.8 / 86400 is about 30.42, so month 1 becomes time 2628028 after the cast to
     * long.
     */
    public static final float MONTH_LENGTH = 2.6280288E06F;
    /**
     * Each list is created on first use and not reloaded while non-null and of the sex asked for
     * (boyLists). indexAt requires its points to be in ascending time order.
     */
    private static boolean boyLists;
    /**
     * Height lists, filled by loadBoyHeight or loadGirlHeight from the same day and month time
     * arrays, one list per band.
     */
    private static ArrayList<GrowthPoint> heightNsd3;
    private static ArrayList<GrowthPoint> heightPsd3;
    private static ArrayList<GrowthPoint> heightP15;
    private static ArrayList<GrowthPoint> heightP85;
    /**
     * Weight lists, built like the height lists but from the weight data arrays.
     */
    private static ArrayList<GrowthPoint> weightNsd3;
    private static ArrayList<GrowthPoint> weightPsd3;
    private static ArrayList<GrowthPoint> weightP15;
    private static ArrayList<GrowthPoint> weightP85;

    /**
     * Head lists, whose points carry month-based times only.
     */
    private static ArrayList<GrowthPoint> headNsd3;
    private static ArrayList<GrowthPoint> headPsd3;
    private static ArrayList<GrowthPoint> headP15;
    private static ArrayList<GrowthPoint> headP85;

    /**
     * Returns the NSD3 value at time for the measurement family of pType (height, weight or head,
     * either sex); any other type leaves points null and yields 0. time must be in the unit of the
     * point times: day counts times 86400 or month counts times MONTH_LENGTH.
     */
    public static float valueForNSD3(Context context, long time, GrowthType pType) {
        ensureLoaded(context, pType);
        ArrayList<GrowthPoint> points = null;
        // The B and G types of one measurement share a field, because ensureLoaded has just filled
        // it with the lists of the sex that pType names.
        if (pType == GrowthType.GHEIGHT_B ||
                pType == GrowthType.GHEIGHT_G) {
            points = heightNsd3;
        } else if (pType == GrowthType.GWEIGHT_B ||
                pType == GrowthType.GWEIGHT_G) {
            points = weightNsd3;
        } else if(pType == GrowthType.GHEAD_B ||
                pType == GrowthType.GHEAD_G){
            points = headNsd3;
        }
        return valueAt(points, time);
    }

    /**
     * Same selection and interpolation as valueForNSD3, over the PSD3 lists.
     */
    public static float valueForPSD3(Context context, long time, GrowthType pType) {
        ensureLoaded(context, pType);
        ArrayList<GrowthPoint> points = null;
        if (pType == GrowthType.GHEIGHT_B ||
                pType == GrowthType.GHEIGHT_G) {
            points = heightPsd3;
        } else if (pType == GrowthType.GWEIGHT_B ||
                pType == GrowthType.GWEIGHT_G) {
            points = weightPsd3;
        }else if(pType == GrowthType.GHEAD_B ||
                pType == GrowthType.GHEAD_G){
            points = headPsd3;
        }
        return valueAt(points, time);
    }

    /**
     * Same selection and interpolation as valueForNSD3, over the P15 lists.
     */
    public static float valueForP15(Context context, long time, GrowthType pType) {
        ensureLoaded(context, pType);
        ArrayList<GrowthPoint> points = null;
        if (pType == GrowthType.GHEIGHT_B ||
                pType == GrowthType.GHEIGHT_G) {
            points = heightP15;
        } else if (pType == GrowthType.GWEIGHT_B ||
                pType == GrowthType.GWEIGHT_G) {
            points = weightP15;
        }else if(pType == GrowthType.GHEAD_B ||
                pType == GrowthType.GHEAD_G){
            points = headP15;
        }
        return valueAt(points, time);
    }

    /**
     * Same selection and interpolation as valueForNSD3, over the P85 lists.
     */
    public static float valueForP85(Context context, long time, GrowthType pType){
        ensureLoaded(context, pType);
        ArrayList<GrowthPoint> points = null;
        if (pType == GrowthType.GHEIGHT_B ||
                pType == GrowthType.GHEIGHT_G) {
            points = heightP85;
        } else if (pType == GrowthType.GWEIGHT_B ||
                pType == GrowthType.GWEIGHT_G) {
            points = weightP85;
        }else if(pType == GrowthType.GHEAD_B ||
                pType == GrowthType.GHEAD_G){
            points = headP85;
        }
        return valueAt(points, time);
    }

    /**
     * Linearly interpolates between the two points around time. A null or empty list gives 0,
     * times up to the first point give the first value, and times past the last point give the
     * last value.
     */
    private static float valueAt(ArrayList<GrowthPoint> points, long time) {
        if (points == null || points.isEmpty()) {
            return 0.0f;
        }
        // The integer part is the lower point and the fraction is how far time lies toward the
        // next point.
        float index = indexAt(time, points);
        if ((int) index < 0) {
            return 0.0f;
        }
        // Clamps to the last index so get stays in range, even though indexAt already caps its
        // result at size - 1.
        int i = Math.min((int) index, points.size() - 1);
        float val0 = points.get(i).value;
        // The fraction weights the step to the next point; for example, index 1.5 over values 20
        // and 30 gives 20 + (30 - 20) * 0.5 = 25.
        float decimalPart = index - i;
        // An exact hit, or the last point, has no next point to blend with, so its value is
        // returned as is.
        if (decimalPart == 0.0f || i >= points.size() - 1) {
            return val0;
        }
        return val0 + ((points.get(i + 1).value - val0) * decimalPart);
    }

    // Fractional position of the given time between neighbouring points.
    private static float indexAt(long time, ArrayList<GrowthPoint> points) {
        // Non-positive times map to index 0, which valueAt reads as the first point's value.
        if (time <= 0) {
            return 0;
        }
        if (points == null || points.isEmpty()) {
            return 0.0f;
        }
        int i;
        // Linear scan that stops at the first point whose time is at or after the given time; this
        // is correct only for ascending times.
        for (i = 0; i < points.size(); i++) {
            if (time > points.get(i).time) {
                continue;
            }
            break;
        }
        // Time is past the last point, so the result is index size - 1 and valueAt returns the
        // last value rather than extrapolating.
        if (i == points.size()) {
            return Math.max(points.size() - 1, 0);
        }
        // Time is at or before the first point, so there is no earlier point to interpolate from.
        if (i == 0) {
            return 0.0f;
        }

        // delta0 is the earlier point's time and delta1 the gap to the later one. delta1 is
        // positive because time lies after the earlier point and not after the later one.
        long delta0 = points.get(i - 1).time;
        long delta1 = points.get(i).time - delta0;
        // Example: with points[1] at time 100 and points[2] at time 200, time 150 stops the scan
        // at i = 2 and gives 1 + 50 / 100 = 1.5; time 200 gives exactly 2.0.
        return (i - 1) + ((time - delta0) / (float) delta1);
    }

    /**
     * Lists of the other sex are dropped first; then only the load for the given type runs, and it
     * fills only lists that are still null.
     */
    private static void ensureLoaded(Context context, GrowthType pType) {
        // Only the three _B types count as boy; every other type, including any that no load
        // method handles, counts as girl for the cache check.
        boolean boy = pType == GrowthType.GHEIGHT_B || pType == GrowthType.GWEIGHT_B || pType == GrowthType.GHEAD_B;
        // boyLists starts false, so the first girl call keeps the null lists, while the first boy
        // call nulls them and flips the flag.
        if (boy != boyLists) {
            // All twelve lists are cleared, not only the family of pType, so no data of the
            // previous sex survives in any family.
            heightNsd3 = heightPsd3 = heightP15 = heightP85 = weightNsd3 = weightPsd3 = weightP15 = weightP85 = null;
            headNsd3 = headPsd3 = headP15 = headP85 = null;
            boyLists = boy;
        }
        // Only the family named by pType is loaded; the lists of the other two families stay null
        // until a call asks for them.
        if (pType == GrowthType.GHEIGHT_B) {
            loadBoyHeight(context);
        } else if (pType == GrowthType.GHEIGHT_G) {
            loadGirlHeight(context);
        } else if (pType == GrowthType.GWEIGHT_B) {
            loadBoyWeight(context);
        } else if (pType == GrowthType.GWEIGHT_G) {
            loadGirlWeight(context);
        } else if (pType == GrowthType.GHEAD_B) {
            loadBoyHead(context);
        } else if (pType == GrowthType.GHEAD_G) {
            loadGirlHead(context);
        }
    }

    /**
     * Builds whichever of the four girl head lists are still null. Head data is timed by months
     * only, so fillPoints gets no day array.
     */
    private static void loadGirlHead(Context context) {
        // The month axis is read from resources at most once per call and reused by every list
        // built after it.
        int[] timeMonths = null;
        if (headNsd3 == null) {
            headNsd3 = new ArrayList<GrowthPoint>();
            timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            String[] data = context.getResources().getStringArray(R.array.girl_headw_nsd3);
            fillPoints(headNsd3, data, null, timeMonths);
        }
        // Each later list fetches the axis only if no earlier block did, which happens when some
        // lists were already built on a previous call.
        if (headPsd3 == null) {
            headPsd3 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_headw_psd3);
            fillPoints(headPsd3, data, null, timeMonths);
        }
        if (headP15 == null) {
            headP15 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_headw_p15);
            fillPoints(headP15, data, null, timeMonths);
        }
        if (headP85 == null) {
            headP85 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_headw_p85);
            fillPoints(headP85, data, null, timeMonths);
        }
    }

    /**
     * Same as loadGirlHead, with the boy head data arrays.
     */
    private static void loadBoyHead(Context context) {
        int[] timeMonths = null;
        if (headNsd3 == null) {
            headNsd3 = new ArrayList<GrowthPoint>();
            timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            String[] data = context.getResources().getStringArray(R.array.boy_headw_nsd3);
            fillPoints(headNsd3, data, null, timeMonths);
        }
        if (headPsd3 == null) {
            headPsd3 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_headw_psd3);
            fillPoints(headPsd3, data, null, timeMonths);
        }

        if (headP15 == null) {
            headP15 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_headw_p15);
            fillPoints(headP15, data, null, timeMonths);
        }

        if (headP85 == null) {
            headP85 = new ArrayList<GrowthPoint>();
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_headw_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_headw_p85);
            fillPoints(headP85, data, null, timeMonths);
        }
    }

    /**
     * Builds whichever girl weight lists are still null. Their data starts with entries timed by
     * growth_time_day and continues with entries timed by growth_time_month.
     */
    private static void loadGirlWeight(Context context) {
        int[] timeDays = null;
        int[] timeMonths = null;
        if (weightNsd3 == null) {
            weightNsd3 = new ArrayList<GrowthPoint>();
            // Both axes are read together because fillPoints needs the day count to know where the
            // month entries start.
            timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            String[] data = context.getResources().getStringArray(R.array.girl_weight_nsd3);
            fillPoints(weightNsd3, data, timeDays, timeMonths);
        }
        if (weightPsd3 == null) {
            weightPsd3 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_weight_psd3);
            fillPoints(weightPsd3, data, timeDays, timeMonths);
        }
        if (weightP15 == null) {
            weightP15 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_weight_p15);
            fillPoints(weightP15, data, timeDays, timeMonths);
        }
        if (weightP85 == null) {
            weightP85 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_weight_p85);
            fillPoints(weightP85, data, timeDays, timeMonths);
        }
    }

    /**
     * Same as loadGirlWeight, with the boy weight data arrays.
     */
    private static void loadBoyWeight(Context context) {
        int[] timeDays = null;
        int[] timeMonths = null;
        if (weightNsd3 == null) {
            weightNsd3 = new ArrayList<GrowthPoint>();
            timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            String[] data = context.getResources().getStringArray(R.array.boy_weight_nsd3);
            fillPoints(weightNsd3, data, timeDays, timeMonths);
        }
        if (weightPsd3 == null) {
            weightPsd3 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_weight_psd3);
            fillPoints(weightPsd3, data, timeDays, timeMonths);
        }
        if (weightP15 == null) {
            weightP15 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_weight_p15);
            fillPoints(weightP15, data, timeDays, timeMonths);
        }
        if (weightP85 == null) {
            weightP85 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_weight_p85);
            fillPoints(weightP85, data, timeDays, timeMonths);
        }
    }

    /**
     * Same steps as the weight loaders, with the girl height data arrays and the same time axes.
     */
    private static void loadGirlHeight(Context context) {
        int[] timeDays = null;
        int[] timeMonths = null;
        if (heightNsd3 == null) {
            heightNsd3 = new ArrayList<GrowthPoint>();
            timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            String[] data = context.getResources().getStringArray(R.array.girl_height_nsd3);
            fillPoints(heightNsd3, data, timeDays, timeMonths);
        }
        if (heightPsd3 == null) {
            heightPsd3 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_height_psd3);
            fillPoints(heightPsd3, data, timeDays, timeMonths);
        }
        if (heightP15 == null) {
            heightP15 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_height_p15);
            fillPoints(heightP15, data, timeDays, timeMonths);
        }
        if (heightP85 == null) {
            heightP85 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.girl_height_p85);
            fillPoints(heightP85, data, timeDays, timeMonths);
        }
    }

    /**
     * Same as loadGirlHeight, with the boy height data arrays.
     */
    private static void loadBoyHeight(Context context) {
        int[] timeDays = null;
        int[] timeMonths = null;
        if (heightNsd3 == null) {
            heightNsd3 = new ArrayList<GrowthPoint>();
            timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            String[] data = context.getResources().getStringArray(R.array.boy_height_nsd3);
            fillPoints(heightNsd3, data, timeDays, timeMonths);
        }
        if (heightPsd3 == null) {
            heightPsd3 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_height_psd3);
            fillPoints(heightPsd3, data, timeDays, timeMonths);
        }
        if (heightP15 == null) {
            heightP15 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_height_p15);
            fillPoints(heightP15, data, timeDays, timeMonths);
        }
        if (heightP85 == null) {
            heightP85 = new ArrayList<GrowthPoint>();
            if(timeDays == null) {
                timeDays = context.getResources().getIntArray(R.array.growth_time_day);
            }
            if(timeMonths == null) {
                timeMonths = context.getResources().getIntArray(R.array.growth_time_month);
            }
            String[] data = context.getResources().getStringArray(R.array.boy_height_p85);
            fillPoints(heightP85, data, timeDays, timeMonths);
        }
    }

    // The first entries of data are timed in days, the rest in months.
    private static void fillPoints(ArrayList<GrowthPoint> growthPoints,
                                   String[] data,
                                   int[] timeDays,
                                   int[] timeMonths) {
        // A missing list, missing data or both axes missing leaves the list empty. The list is
        // still non-null, so ensureLoaded will not try to fill it again until the sex changes.
        if (growthPoints == null || data == null || (timeDays == null && timeMonths == null)) {
            return;
        }
        try {
            // days marks the split: with 5 day entries, data[0..4] use timeDays and data[5] uses
            // timeMonths[0]. With no day array, every entry uses months.
            int days = timeDays == null ? 0 : timeDays.length;
            for (int i = 0; i < data.length; i++) {
                // An empty entry adds no point but still uses up its time slot, so later values
                // keep their own times.
                if (!TextUtils.isEmpty(data[i])) {
                    // Points are appended in array order, so indexAt needs the resource times to
                    // ascend, with every day-based time below the first month-based one.
                    if (i >= days) {
                        float v = Float.valueOf(data[i]);
                        // For a month entry, month 2 gives (long) (2 * 2628028.8) = 5256057. A
                        // data array longer than both axes together, or a month entry when
                        // timeMonths is null, ends the fill through the catch below.
                        GrowthPoint point = new GrowthPoint(v, (long) (timeMonths[i - days] * MONTH_LENGTH));
                        growthPoints.add(point);
                    } else if (timeDays != null) {
                        float v = Float.valueOf(data[i]);
                        // For a day entry, day 7 gives 7 * 86400 = 604800.
                        GrowthPoint point = new GrowthPoint(v, (long) (timeDays[i] * 86400.0F));
                        growthPoints.add(point);
                    }
                }
            }
        } catch(Exception e) {
            // A parse or index failure stops the fill. Points added before it are kept and the
            // list stays non-null, so it is not reloaded.
            e.printStackTrace();
        }
    }
}
