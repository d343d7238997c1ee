/*
 * Receives Firebase token refreshes and forwards each non-null token to Aplicacion.DispositivoID,
 * which stores it and informs the server. getFBToken gives Aplicacion.onCreate the current token,
 * which may still be null.
 */
package com.lanlatec.sportpager;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFBInstanceIdService";

    @Override
    public void onTokenRefresh() {
        //Get hold of the registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    //Log the token
        if(refreshedToken != null) {
            Log.d(TAG, "Refreshed token: " + refreshedToken);
            Aplicacion.DispositivoID(refreshedToken);
        }
        else
            Log.d(TAG, "Refreshed token: NO GENERADO AUN");
    }

    public static String getFBToken()
    {
         return FirebaseInstanceId.getInstance().getToken();
    }

}
