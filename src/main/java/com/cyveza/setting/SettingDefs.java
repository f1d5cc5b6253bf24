/*
 * Builds the fixed tables behind a settings list from string-array resources. CELL_TYPE gives each
 * row its cell kind and SETTING_ROW gives its option array, and the two are parallel: entry i of
 * each describes the same row. SETTING_LIST holds the raw setting_list resource. Every table is
 * filled once, in the constructor. SWITCH_SCREEN is the only one whose source changes, depending
 * on MainProtocol.VER_CHECK at that moment.
 */
package com.cyveza.setting;

import android.content.Context;

import com.cyveza.MainProtocol;
import com.cyveza.R;

public class SettingDefs {
    /**
     * Row kinds stored in CELL_TYPE. These are instance fields, but their initializers run before
     * the constructor body, so CELL_TYPE is built from 0, 1 and 2.
     */
    public int CELL_SECTION = 0;
    public int CELL_TITLE = 1;
    public int CELL_SUB = 2;

    public String[] SETTING_LIST;
    public int[] CELL_TYPE;
    public String[] SET_PASSWORD_ONOFF;
    public String[] RECORD_QUALITY;
    public String[] REAR_MIRROR;
    public String[] NORMAL_IMPACT_SENSITIVITY;
    public String[] VOICE_VOLUME;
    public String[] VOICE_RECORD;
    public String[] LCD_BRIGHTNESS;
    public String[] SWITCH_SCREEN;
    public String[] CRASH_EVENT_ALARM;
    public String[] DISABLE_GSENSOR;
    public String[] PARKING_LOW_POWER;
    public String[] PARK_IMPACT_SENSITIVITY;
    public String[] PARKING_OPTIME;
    public String[] TIME_ZONE;
    public String[] VOICE_GUIDE;
    public String[] PARTITION;
    public String[] BITRATE;
    public String[] LED;
    public String[] ADAS;
    public String[] PARKALLREC;
    public String[] EMPTY;
    public String[] CONTRAST;
    public String[] WHITE_BALANCE;
    public String[] EXPOSURE;
    public String[] LANGUAGE;
    public String[][] SETTING_ROW;

    public SettingDefs(Context context){
        SETTING_LIST = context.getResources().getStringArray(R.array.setting_list);

        // Holds 26 entries, one per row, matching SETTING_ROW entry for entry. For example, row 0
        // is CELL_SECTION with EMPTY choices and row 2 is CELL_SUB with SET_PASSWORD_ONOFF.
        // Inserting a row means inserting into both arrays at the same position.
        CELL_TYPE = new int[]{CELL_SECTION, CELL_TITLE, CELL_SUB
                , CELL_SECTION, CELL_TITLE, CELL_SECTION, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB
                , CELL_TITLE, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_SUB, CELL_TITLE
                , CELL_SUB, CELL_TITLE, CELL_SECTION, CELL_TITLE, CELL_TITLE};

        SET_PASSWORD_ONOFF = context.getResources().getStringArray(R.array.Setting_pwd_onoff);
        RECORD_QUALITY = context.getResources().getStringArray(R.array.record_quality);
        REAR_MIRROR = context.getResources().getStringArray(R.array.rear_mirror);
        NORMAL_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.normal_impact_sensitivity);
        VOICE_VOLUME = context.getResources().getStringArray(R.array.voice_volume);
        VOICE_RECORD = context.getResources().getStringArray(R.array.voice_record);
        LCD_BRIGHTNESS = context.getResources().getStringArray(R.array.lcd_brightness);

        // VER_CHECK is read only here, so an instance built before it changes keeps the
        // switch-screen list it chose at construction.
        if (MainProtocol.VER_CHECK == 1) {
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen);
        } else {
            SWITCH_SCREEN = context.getResources().getStringArray(R.array.switch_screen_v2);
        }

        CRASH_EVENT_ALARM = context.getResources().getStringArray(R.array.crash_event_alarm);
        DISABLE_GSENSOR = context.getResources().getStringArray(R.array.Disable_Gsensor);
        PARKING_LOW_POWER = context.getResources().getStringArray(R.array.parking_low_power);
        PARK_IMPACT_SENSITIVITY = context.getResources().getStringArray(R.array.park_impact_sensitivity);
        PARKING_OPTIME = context.getResources().getStringArray(R.array.parking_optime_v2);

        TIME_ZONE = context.getResources().getStringArray(R.array.time_zone);
        VOICE_GUIDE = context.getResources().getStringArray(R.array.voice_guide);
        PARTITION = context.getResources().getStringArray(R.array.partition);
        BITRATE = context.getResources().getStringArray(R.array.bitrate);
        LED = context.getResources().getStringArray(R.array.led);
        ADAS = context.getResources().getStringArray(R.array.adas);
        PARKALLREC = context.getResources().getStringArray(R.array.ParkAllRec);
        // One shared two-element array of empty strings backs every choiceless row, so writing
        // into it through any row changes all of them.
        EMPTY = new String[] {"", ""};

        // Option values per row; rows without choices use EMPTY
        SETTING_ROW = new String[][]{
                EMPTY,
                EMPTY,
                SET_PASSWORD_ONOFF,
                EMPTY,

                EMPTY,
                EMPTY,
                RECORD_QUALITY,
                NORMAL_IMPACT_SENSITIVITY,
                VOICE_VOLUME,
                VOICE_RECORD,

                EMPTY,
                CRASH_EVENT_ALARM,
                DISABLE_GSENSOR,
                PARKING_LOW_POWER,
                PARK_IMPACT_SENSITIVITY,
                PARKING_OPTIME,
                PARKALLREC,
                TIME_ZONE,
                VOICE_GUIDE,
                LED,
                EMPTY,
                PARTITION,
                EMPTY,
                EMPTY,
                EMPTY,
                EMPTY
        };
    }
}
