/*
 * Stores one of two integer parameter lists as JSON in the private "setting_data" preferences,
 * under a key equal to the tag. For "setting_params" the list mirrors thirteen static fields of
 * SettingActivity, and for "motor_params" six of SettingMotorActivity. The index constants fix
 * each value's position; the two sets reuse the same numbers because each tag keeps its own list.
 * saveSettingData copies the statics into storage and setSettingData copies a stored list back;
 * any other tag stores and restores nothing.
 */
package com.velronor.miniGimbal;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave {
    /**
     * Positions in the setting_params list; saveData and setData must use the same index for each
     * field.
     */
    final int FOLLOWPITCH = 0;
    final int ROCKERPITCH = 1;
    final int DEADPITCH = 2;
    final int FOLLOWROLL = 3;
    final int ROCKERROLL = 4;
    final int DEADROLL = 5;
    final int FOLLOWYAW = 6;
    final int ROCKERYAW = 7;
    final int DEADYAW = 8;
    final int JOYSTICKDIRECTION = 9;
    final int CHARGE = 10;
    final int TRIMPITCH = 11;
    final int TRIMROLL = 12;

    final int MOTORPITCH = 0;
    final int MOTORROLL = 1;
    final int MOTORYAW = 2;
    final int COEFFICIENTPITCH = 3;
    final int COEFFICIENTROLL = 4;
    final int COEFFICIENTYAW = 5;

    private String preferenceName = "setting_data";

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private String tag;

    public ListDataSave(Context mContext, String tag) {
        // Both tags share this one preferences file, each under its own key.
        preferences = mContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        this.tag = tag;
    }

    void saveSettingData() {
        saveDataList(saveData());
    }

    /**
     * Returns false when nothing is stored under the tag. Otherwise it reads and parses the stored
     * JSON a second time and applies it.
     */
    boolean setSettingData() {
        boolean command = true;
        List<Integer> data = (List<Integer>) getDataList();
        if (data == null) {
            command = false;
        } else
            setData((List<Integer>) getDataList());
        return command;
    }

    /**
     * A null or empty list leaves the stored value untouched; commit writes synchronously before
     * returning.
     */
    public <T> void saveDataList(List<T> datalist) {
        if (null == datalist || datalist.size() <= 0)
            return;
        Gson gson = new Gson();
        // 转换成json数据，再保存
        String strJson = gson.toJson(datalist);

        // Only this tag's key is replaced; the list stored under the other tag stays.
        editor.remove(tag);
        editor.putString(tag, strJson);
        editor.commit();
    }

    /**
     * Returns null when the tag has no stored value; otherwise Gson parses the JSON into a
     * List<Integer>.
     */
    public <T> List<Integer> getDataList() {
        String strJson = preferences.getString(tag, null);
        List<Integer> datalist = null;
        if (null == strJson) {
            return datalist;
        }
        Gson gson = new Gson();
        datalist = gson.fromJson(strJson, new TypeToken<List<Integer>>() {
        }.getType());
        return datalist;

    }

    /**
     * The adds run in ascending index order, so each add(index, value) appends; reordering them
     * would throw IndexOutOfBoundsException.
     */
    List<Integer> saveData() {

        List<Integer> data = new ArrayList<Integer>();
        if (tag.equals("setting_params")) {
            data.add(FOLLOWPITCH, SettingActivity.followPitch);
            data.add(ROCKERPITCH, SettingActivity.rockerPitch);
            data.add(DEADPITCH, SettingActivity.deadPitch);
            data.add(FOLLOWROLL, SettingActivity.followRoll);
            data.add(ROCKERROLL, SettingActivity.rockerRoll);
            data.add(DEADROLL, SettingActivity.deadRoll);
            data.add(FOLLOWYAW, SettingActivity.followYaw);
            data.add(ROCKERYAW, SettingActivity.rockerYaw);
            data.add(DEADYAW, SettingActivity.deadYaw);
            data.add(JOYSTICKDIRECTION, SettingActivity.joystickDirection);
            data.add(CHARGE, SettingActivity.chargingFun);
            data.add(TRIMPITCH, SettingActivity.pitchTrim);
            data.add(TRIMROLL, SettingActivity.rollTrim);
        } else if (tag.equals("motor_params")) {
            data.add(MOTORPITCH, SettingMotorActivity.motorPitch);
            data.add(MOTORROLL, SettingMotorActivity.motorRoll);
            data.add(MOTORYAW, SettingMotorActivity.motorYaw);
            data.add(COEFFICIENTPITCH, SettingMotorActivity.coefficientPitch);
            data.add(COEFFICIENTROLL, SettingMotorActivity.coefficientRoll);
            data.add(COEFFICIENTYAW, SettingMotorActivity.coefficientYaw);
        }
        return data;
    }

    void setData(List<Integer> data) {
        // Lists with fewer than six entries, the size of the motor list, are ignored.
        if (data == null || data.size() < 6) {
            return;
        }
        if (tag.equals("setting_params")) {
            SettingActivity.followPitch = data.get(FOLLOWPITCH);
            SettingActivity.rockerPitch = data.get(ROCKERPITCH);
            SettingActivity.deadPitch = data.get(DEADPITCH);
            SettingActivity.followRoll = data.get(FOLLOWROLL);
            SettingActivity.rockerRoll = data.get(ROCKERROLL);
            SettingActivity.deadRoll = data.get(DEADROLL);
            SettingActivity.followYaw = data.get(FOLLOWYAW);
            SettingActivity.rockerYaw = data.get(ROCKERYAW);
            SettingActivity.deadYaw = data.get(DEADYAW);
            SettingActivity.joystickDirection = data.get(JOYSTICKDIRECTION);
            SettingActivity.chargingFun = data.get(CHARGE);
            SettingActivity.pitchTrim = data.get(TRIMPITCH);
            SettingActivity.rollTrim = data.get(TRIMROLL);
        } else if (tag.equals("motor_params")) {
            SettingMotorActivity.motorPitch = data.get(MOTORPITCH);
            SettingMotorActivity.motorRoll = data.get(MOTORROLL);
            SettingMotorActivity.motorYaw = data.get(MOTORYAW);
            SettingMotorActivity.coefficientPitch = data.get(COEFFICIENTPITCH);
            SettingMotorActivity.coefficientRoll = data.get(COEFFICIENTROLL);
            SettingMotorActivity.coefficientYaw = data.get(COEFFICIENTYAW);

        }
    }
}
