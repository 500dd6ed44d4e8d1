/*
 * Converts millisecond timestamps to date strings and back. Every method builds a fresh
 * SimpleDateFormat with the device's default locale and time zone, so calls share no formatter and
 * results follow device settings. getTimeDifferent combines the single-field formatters and the
 * yyyy/MM/dd one into a relative label. CountDown splits a duration into days, hours, minutes and
 * seconds with plain arithmetic.
 */
package net.kk.finddoctor.user.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @category 日期 转换类
 */
public class DataFormatUtils {


    /**
     * 当前日期转化为String
     *
     * @return 当前日期的字符串
     */
    public static String getStringDate() {
        // Reads the system clock at call time, so the string shows the moment of the call in the
        // default time zone.
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }


    /**
     * 日期转换为时间戳(yyyy-MM-dd)
     *
     * @param time
     * @return long 时间戳
     */
    public static long dataToTime(String time) {
        // Text that does not parse as yyyy-MM-dd throws IllegalArgumentException, with the
        // ParseException as its cause.
        Date date = null;
        //注意format的格式要与日期String的格式相匹配

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The formatter is lenient by default, so an out-of-range month or day rolls over instead
        // of failing. The timestamp returned is midnight at the start of that day in the default
        // time zone.
        try {
            date = format.parse(time);

        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
        //获得时间戳
        return date.getTime();
    }


    /**
     * 时间戳转换为日期（yyyy-MM-dd）
     *
     * @param time
     * @return String 日期
     */
    public static String timeToData(long time) {
        // format takes the long as a Number of milliseconds since the epoch. The printed day
        // depends on the device time zone, so one timestamp can show different days on different
        // devices.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为日期（yyyy.MM）
     *
     * @param time
     * @return String 日期
     */
    public static String timeToDataMonth(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为日期（HH:mm,MM月dd日,yyyy）
     *
     * @param time
     * @return String 日期
     */
    public static String timeToReverseData(long time) {
        // Prints the 24-hour time first, then the month and day with Chinese unit markers, then
        // the year, all zero-padded.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm,MM月dd日,yyyy");
        String d = format.format(time);
        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }



    /**
     * 时间戳转换为日期（MM月dd日,yyyy）
     *
     * @param time
     * @return String 日期
     */
    public static String timeToReverseDataShort(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日,yyyy");
        String d = format.format(time);
        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为日期（yyyy/MM/dd）
     *
     * @param time
     * @return String 日期
     */
    public static String timeToDataDiagonal(long time) {
        // getTimeDifferent falls back to this form for anything that is not today or yesterday.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为天
     *
     * @param time
     * @return String 天
     */
    public static String timeToDay(long time) {
        // Gives the day of month as two digits, which getTimeDifferent parses back to an int to
        // compare days.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为小时
     *
     * @param time
     * @return String
     */
    public static String time2Hour(long time) {
        // HH runs from 00 to 23, which getTimeDifferent relies on when it tests for 12 or later.
        SimpleDateFormat format = new SimpleDateFormat("HH");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为分钟
     *
     * @param time
     * @return String
     */
    public static String time2Min(long time) {
        SimpleDateFormat format = new SimpleDateFormat("mm");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为年份
     *
     * @param time
     * @return String
     */
    public static String time2Year(long time) {
        // getTimeDifferent compares this string and the month string with equals to test for the
        // same year and month.
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间戳转换为月份
     *
     * @param time
     * @return String
     */
    public static String time2Mon(long time) {
        SimpleDateFormat format = new SimpleDateFormat("MM");
        String d = format.format(time);

        try {
            format.parse(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d;
    }


    /**
     * 时间倒计时
     *
     * @param mss
     * @return
     */
    public static String CountDown(long mss) {
        //毫秒转换为日
        long days = mss / (1000 * 60 * 60 * 24);
        //去掉日剩余的小时
        long hours = (mss / (1000 * 60 * 60)) - (days * 24);
        //去掉日和小时剩余的分钟
        long minutes = (mss / (1000 * 60)) - (days * 24 * 60) - (hours * 60);
        //去掉日、小时、分剩余的秒数
        long seconds = (mss / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60) - (minutes * 60);
        // Example: 90061000 ms splits into 1 day, 1 hour, 1 minute and 1 second.
        StringBuffer sb = new StringBuffer();
        if (days > 0) {
            sb.append(days + "天");
        }
        // When both days and hours are positive the result stops here, so 90061000 ms yields
        // 1天1小时. With days but zero hours, minutes and seconds still follow.
        if (hours > 0) {
            sb.append(hours + "小时");
            if (days > 0) {
                return sb.toString();
            }
        }
        if (minutes > 0) {
            sb.append(minutes + "分");
        }
        // Seconds are appended on every path that reaches this point, so anything under one second
        // gives 0秒.
        sb.append(seconds + "秒");
        return sb.toString();

    }

    //格式化返回数据
    public static String getTimeDifferent(long time, long currTimeMillis) {
        String result = "";
        // Each day is the two-digit day-of-month text turned into an int; for example 07 becomes
        // 7.
        int day = Integer.parseInt(timeToDay(time));
        int currentDay = Integer.parseInt(timeToDay(currTimeMillis));
        //判断年月是否都一样
        if (time2Year(time).equals(time2Year(currTimeMillis)) && time2Mon(currTimeMillis).equals(time2Mon(time))) {
            //判断天数是否为为同一天
            if (day == currentDay) {
                String hour = time2Hour(time);
                // Hours 12–23 print as 下午 on a 12-hour clock, for example 12 stays 下午12 and 15
                // becomes 下午3. Hours 00–11 print unchanged as 上午.
                if (Integer.parseInt(hour) >= 12) {
                    result = "下午" + ((Integer.parseInt(hour) + 11) % 12 + 1) + ":" + time2Min(time);
                } else {
                    result = "上午" + hour + ":" + time2Min(time);
                }
            } else {
                // Only a one-day gap inside the same year and month counts as yesterday. The first
                // of a month, compared against the previous month's last day, fails the month test
                // above and shows the full date.
                if (currentDay - day == 1) {
                    result = "昨天";
                } else {
                    result = DataFormatUtils.timeToDataDiagonal(time);
                }
            }
        } else {
            // Any different year or month, including a later one, goes straight to yyyy/MM/dd.
            result = DataFormatUtils.timeToDataDiagonal(time);
        }
        return result;
    }

}
