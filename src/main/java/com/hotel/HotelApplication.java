/*
 * Keeps the app's Resources in a public field set at startup; HotelMapActivity reads it.
 */
package com.hotel;

import android.app.Application;
import android.content.res.Resources;

public class HotelApplication extends Application{
    public Resources res = null;
    @Override
     public void onCreate() {
        super.onCreate();
        res = getResources();
    }
}
