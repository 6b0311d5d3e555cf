package com.belvolix.health.entity;

/**
 * One row of the grip level table in GripFragment. The table columns read these fields by name
 * ("age", "maleWeak", … "femaleStrong"), so the field names must stay as they are.
 */
public class GripLevelEntity {
    private String age;             // 年龄段，如 "20-24"
    private String maleWeak;        // 男：弱
    private String maleAvg;         // 男：中
    private String maleStrong;      // 男：强
    private String femaleWeak;      // 女：弱
    private String femaleAvg;       // 女：中
    private String femaleStrong;    // 女：强

    public void setAge(String age) {
        this.age = age;
    }

    public void setMaleWeak(String maleWeak) {
        this.maleWeak = maleWeak;
    }

    public void setMaleAvg(String maleAvg) {
        this.maleAvg = maleAvg;
    }

    public void setMaleStrong(String maleStrong) {
        this.maleStrong = maleStrong;
    }

    public void setFemaleWeak(String femaleWeak) {
        this.femaleWeak = femaleWeak;
    }

    public void setFemaleAvg(String femaleAvg) {
        this.femaleAvg = femaleAvg;
    }

    public void setFemaleStrong(String femaleStrong) {
        this.femaleStrong = femaleStrong;
    }
}
