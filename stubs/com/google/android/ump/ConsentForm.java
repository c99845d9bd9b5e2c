/* Stand-in for Google User Messaging Platform (not served by any registry here): a consent form (the stand-in never loads one). */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed without error. */
        void onConsentFormDismissed(FormError formError);
    }
}
