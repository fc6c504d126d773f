/*
 * Maps three play modes to the integer codes 0, 1 and 2, and fromValue turns a stored code back
 * into a mode.
 */
package com.dorlevik.musikonline.enums;

public enum PlayMode {
    /**
     * 列表循环
     */
    LOOP(0),
    /**
     * 随机播放
     */
    SHUFFLE(1),
    /**
     * 单曲循环
     */
    SINGLE(2);
    private int value;

    PlayMode(int value){
        this.value = value;
    }

    /**
     * Any code other than 1 or 2, such as -1 or 7, falls back to LOOP.
     */
    public static PlayMode fromValue(int v){
        switch (v){
            case 1:
                return SHUFFLE;
            case 2:
                return SINGLE;
            default:
                return LOOP;
        }
    }

    public int getValue(){
        return value;
    }
}
