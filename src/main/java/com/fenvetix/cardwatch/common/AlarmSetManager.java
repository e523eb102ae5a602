/*
 * Provides one lazily created AlarmSetManager and a static mapping from an hour of the day to a
 * TimeType period.
 */
package com.fenvetix.cardwatch.common;

import com.fenvetix.cardwatch.activity.home.HomeActivity.TimeType;

/**
 * 描述：闹钟设置类
 */
public class AlarmSetManager {

    private AlarmSetManager(){
        
    }
    
    public static AlarmSetManager getInstance() {
        return AlarmManagerHolder.INSTANCE;
    }
    
    /**
     * The holder class loads on the first getInstance call, so the instance is created once at
     * that point, and class loading makes its creation thread-safe.
     */
    static class AlarmManagerHolder {
        public static final AlarmSetManager INSTANCE = new AlarmSetManager();
    }
    
    /**
     * Checks the ranges in order: 6–9 is MORNING, 10–15 is DAYTIME and 16–19 is SUNSET; every
     * other value gives NIGHT, including 20–23, 0–5 and out-of-range hours such as 24 or -1.
     */
    public static TimeType getTimeType( int hour ) {
        if ( hour >= 6 && hour < 10 ) {
            return TimeType.MORNING;
        } else if ( hour >= 10  && hour < 16 ) {
            return TimeType.DAYTIME;
        } else if ( hour >= 16  && hour < 20 ) {
            return TimeType.SUNSET;
        }else  {
            return TimeType.NIGHT;
        }
    }
    

}
