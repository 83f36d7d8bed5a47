/*
 * Handles Firebase token refresh: fetches the new token, saves it under "regId" in the
 * "ah_firebase" preferences and under "token" in SharedPreference, posts it with the device id and
 * app version through ServerUtilities, records the version code as "fcm_update", then broadcasts
 * "registrationComplete" locally with the token attached.
 */
package brinoria.samayalkurippu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        storeRegIdInPref(refreshedToken);
        sendRegistrationToServer(refreshedToken);

        // Notify UI that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", refreshedToken);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "sendRegistrationToServer");
        System.out.println("sendRegistrationToServer");
        SharedPreference sp = new SharedPreference();
        sp.putString(this,"token",token);

        ServerUtilities.gcmpost(token,Utils.getAndroidId(MyFirebaseInstanceIDService.this),Utils.versionname_get(MyFirebaseInstanceIDService.this),Utils.versioncode_get(MyFirebaseInstanceIDService.this),MyFirebaseInstanceIDService.this);
        // Set after gcmpost returns, so fcm_update holds the version code that was last sent with
        // a token.
        sp.putInt(this, "fcm_update", Utils.versioncode_get(this));
    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so regId is saved before the registration broadcast goes
        // out.
        editor.commit();
    }
}
