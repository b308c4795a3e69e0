/*
 * Reverse-geocodes the Location passed as an extra and sends the outcome to the ResultReceiver
 * that came with the same intent. Success sends result code 0 with the first address's lines
 * joined by the line separator. Any failure sends code 1 with a message from the string resources.
 * Without a receiver nothing can be sent, so the request is only logged.
 */
package com.zaldatra.timesup;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FetchAddressIntentService extends IntentService
{

    protected ResultReceiver resultReceiver;

    public FetchAddressIntentService() {
        super("fetch-address-intent-service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String errorMessage = "";

        resultReceiver = intent.getParcelableExtra("com.zaldatra.timesup.RECEIVER");
        logDebug("Received?");
        logDebug(resultReceiver);
        // The receiver is checked before anything else, because deliverResult needs the
        // resultReceiver field to be set.
        if (resultReceiver == null) {
            Log.wtf("fetch-address-intent-service", "No receiver received. There is nowhere to send the results.");
            return;
        }

        Location location = intent.getParcelableExtra(
                "com.zaldatra.timesup.LOCATION_DATA_EXTRA"
        );

        if (location == null) {
            errorMessage = getString(R.string.noLactionData);
            Log.wtf("fetch-address-intent-service", errorMessage);
            deliverResult(1, errorMessage);
            return;
        }

        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses = null;
        try
        {
            // Only one match is requested, and only addresses.get(0) is used below.
            addresses = geocoder.getFromLocation(
                    location.getLatitude(),
                    location.getLongitude(),
                    1
            );
        } catch (IOException ioException) {
            // An exception leaves addresses null, so the branch below reports the message set here
            // instead of the generic not-found text.
            errorMessage = getString(R.string.serviceNotAvailable);

        } catch (IllegalArgumentException illegalArgumentException) {
            errorMessage = getString(R.string.invalidLatLong);
        }

        if (addresses == null || addresses.size() == 0)
        {
            if (errorMessage.isEmpty()) errorMessage = getString(R.string.noAddressFound);
            deliverResult(1, errorMessage);
        }
        else
        {
            Address address = addresses.get(0);
            ArrayList<String> addressFragments = new ArrayList<String>();

            // getMaxAddressLineIndex is the last valid index, hence the <=; it is -1 when the
            // address has no lines, which sends an empty string with code 0.
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++)
            {
                addressFragments.add(address.getAddressLine(i));
            }
            deliverResult(0, TextUtils.join(System.getProperty("line.separator"), addressFragments));
        }
    }

    private void deliverResult(int resultCode, String message)
    {
        Bundle bundle = new Bundle();
        bundle.putString("com.zaldatra.timesup.RESULT_DATA_KEY", message);
        resultReceiver.send(resultCode, bundle);
    }

    public void logDebug(Object msg)
    {
        String className = this.getClass().getSimpleName();
        Log.d("DEBUG", className + ": " + msg.toString());
    }
}
