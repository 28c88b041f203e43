/*
 * Normalises values into the length-limited text used in mini program message fields. Dates are
 * printed in a fixed Chinese date-time pattern, and a null date becomes the current time. A blank
 * thing becomes a placeholder, and names are cut to a length that depends on whether they are
 * purely ASCII letters and digits.
 */
package com.cyvedex.activity.constant;

import com.cyvedex.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;
import java.util.regex.Pattern;

public class MiniProgramMessageFormat {
    public static final String TIME = "yyyy年MM月dd日 HH:mm";
    public static final Integer THING_MAX_LENGTH = 20;
    public static final Integer PHRASE_MAX_LENGTH = 5;
    public static final String NO = "暂无";
    /**
     * Names matching this pattern get NAME_MAX_LENGTH; any other name, such as one with Chinese
     * characters, gets the shorter CHINESE_NAME_MAX_LENGTH.
     */
    public static final Pattern NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9]+$");
    public static final Integer NAME_MAX_LENGTH = 20;
    public static final Integer CHINESE_NAME_MAX_LENGTH = 10;

    public static String messageTimeDetect(Date time) {
        time = Objects.isNull(time) ? new Date() : time;
        // A new SimpleDateFormat is built on each call because instances of that class are not
        // thread-safe to share.
        return new SimpleDateFormat(TIME).format(time);
    }

    public static String messageTimeDetect(Date beginTime, Date endTime) {
        beginTime = Objects.isNull(beginTime) ? new Date() : beginTime;
        endTime = Objects.isNull(endTime) ? new Date() : endTime;
        // Reversed bounds are swapped by recursing once, so the earlier date always prints first.
        if (beginTime.after(endTime)) {
            return messageTimeDetect(endTime, beginTime);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(TIME);

        return dateFormat.format(beginTime) + "~" + dateFormat.format(endTime);
    }

    public static String messageThingDetect(String thing) {
        if(StringUtil.isBlank(thing)){
            return NO;
        }
        if (thing.length() > THING_MAX_LENGTH) {
            return thing.substring(0,THING_MAX_LENGTH);
        } else {
            return thing;
        }
    }

    public static String messageNameDetect(String name){
        if(name == null){
            return NO;
        }
        if(NAME_PATTERN.matcher(name).matches()){
            return name.length() < NAME_MAX_LENGTH ? name :name.substring(0,NAME_MAX_LENGTH);
        }else{
            return name.length() < CHINESE_NAME_MAX_LENGTH ? name :name.substring(0,CHINESE_NAME_MAX_LENGTH);
        }
    }
}
