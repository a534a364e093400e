// Stand-in for the DatePicker library's lunar converter (cn.aigestudio.datepicker), written for this project: a
// "lunar Date" is a java.util.Date whose calendar fields (year, 0-based month, day) hold the lunar year/month/day.
// The conversion itself is done by cn.6tail:lunar (com.nlf.calendar). Leap months cannot be told apart in such a
// Date: a leap month converts as the ordinary month of that number. The time of day is kept.
package cn.aigestudio.datepicker.bizs.calendars;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import java.util.Calendar;
import java.util.Date;

public class LunarSolarConverter {

    /** A lunar day past the end of its month (e.g. the 30th of a 29-day month) runs on into the next days. */
    public static Date LunarToSolar(Date lunar) {
        Calendar c = Calendar.getInstance();
        c.setTime(lunar);
        Solar solar = Lunar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1).getSolar()
                .next(c.get(Calendar.DAY_OF_MONTH) - 1);
        c.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
        return c.getTime();
    }

    public static Date SolarToLunar(Date solar) {
        Calendar c = Calendar.getInstance();
        c.setTime(solar);
        Lunar lunar = Solar.fromYmd(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).getLunar();
        c.set(lunar.getYear(), Math.abs(lunar.getMonth()) - 1, lunar.getDay());
        return c.getTime();
    }
}
