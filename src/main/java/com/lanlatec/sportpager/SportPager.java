/*
 * Holds one record as a JSONObject; the constructor and setter keep the given reference, not a
 * copy.
 */
package com.lanlatec.sportpager;

import org.json.JSONObject;

public class SportPager {

    JSONObject sp;

    public SportPager(JSONObject mSp){
        this.sp = mSp;
    }

    public JSONObject getSp() {
        return sp;
    }

    public void setSp(JSONObject sp) {
        this.sp = sp;
    }

}
