package com.evnoza.managers;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evnoza.R;
import com.evnoza.services.ApiIntentService;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsRateManager {

    protected static final String REVIEW_SENT_PREF_KEY = "review_sent";
    protected static final String REVIEW_SENT_TO_SPLASH_PREF_KEY = "review_sent_to_us";
    protected static final String USER_CLICKED_NEVER_PREF_KEY = "never_clicked";
    protected static final String COUNTER_PREF_KEY = "reviews_rate_counter_wait";

    protected int mFrequency = 0;
    protected int mFirstAppearance = 10;
    protected SharedPreferences pref;
    /**
     * A weak reference, so the manager does not keep the activity alive. Every entry point returns
     * quietly once the activity has been collected.
     */
    protected WeakReference<Activity> mActivity;
    protected String mThankYou = "Thank you, your comments have been sent.";
    protected String mSendingError = "Unable to send, please try again later.";
    protected String mEmailError = "Please enter a valid email address.";
    protected String mEmptyError = "Please fill out the form completely.";
    protected String mDefaultEmail = "comments@feedback.example";
    /**
     * Once set by cancel, canceled is never cleared. It blocks new dialogs and sends but leaves
     * the counter and flag writes working.
     */
    protected boolean canceled = false;

    /**
     * A null activity keeps the field defaults in place: first appearance at 10 and no repeat.
     */
    public ReviewsRateManager(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
        if (activity != null) {
            Resources res = activity.getResources();
            mFrequency = res.getInteger(R.integer.review_mgr_frequency);
            mFirstAppearance = res.getInteger(R.integer.review_mgr_first_appear);
            mThankYou = res.getString(R.string.contact_rate_thank_you);
            mSendingError = res.getString(R.string.contact_rate_send_error);
            mEmailError = res.getString(R.string.contact_rate_send_error_email);
            mEmptyError = res.getString(R.string.contact_rate_error);
        }

    }


    /**
     * Check whether the review dialog should be displayed and display it if so
     *
     * @return boolean always true
     */
    public boolean askForReview() {
        Activity activity = mActivity.get();
        if (activity != null) {
            checkReview();
        }
        // This always returns true, even when the dialog was not shown or the activity is gone.
        // Use checkReview for the real result.
        return true;
    }

    /**
     * Check for the review
     *
     * @return boolean true if the review dialog is displayed
     */
    public boolean checkReview() {
        Activity activity = mActivity.get();
        if (activity != null) {
            // retreive the flag values
            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            // The counter is persisted across launches, so each call to checkReview counts as one
            // visit. Calling it twice per visit doubles the rate at which the dialog appears.
            int counterValue = pref.getInt(COUNTER_PREF_KEY, 0);
            boolean isReviewSent = pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
            boolean isNeverClicked = pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
            boolean isReviewSentToSplash = pref.getBoolean(REVIEW_SENT_TO_SPLASH_PREF_KEY, false);

            // increment the counter
            counterValue++;

            // write the counter
            SharedPreferences.Editor editor = pref.edit();
            // The counter is written before the decision, so it keeps growing even after a flag
            // has silenced the dialog.
            editor.putInt(COUNTER_PREF_KEY, counterValue);
            editor.commit();

            // Worked example with mFirstAppearance 10 and mFrequency 5: the dialog shows on counts
            // 10, 15, 20 and so on. With mFrequency 0 it shows only at count 10. A count that has
            // already passed 10 when the resources change never matches the first appearance
            // again.
            int modulo = counterValue - mFirstAppearance;
            boolean isAfterFirstAppearance = counterValue == mFirstAppearance;
            // The modulo > 0 test keeps the first appearance from matching twice, and the
            // mFrequency != 0 test prevents a division by zero in the remainder.
            boolean isAfterFrequency = (mFrequency != 0 && modulo > 0 && modulo % mFrequency == 0);

            // Any one of the three persisted flags stops the dialog for good, whatever the counter
            // says. Only the setters below can clear them.
            if (!isNeverClicked && !isReviewSent && !isReviewSentToSplash && (isAfterFirstAppearance || isAfterFrequency)) {
                showReviewDlg();
                return true;
            }

        }

        return false;
    }

    // default review dialog
    public void showReviewDlg() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            // if the flag canceled is on then do nothing
            if (canceled) return;

            // display the dialog
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(activity, R.style.AppReviewManagerDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.dialog_review_manager, null);
            dialog.setContentView(layout);

            // show the dialog
            // setup the button "five stars"
            Button btnOkFiveStar = (Button) dialog.findViewById(R.id.btnFiveStar);
            btnOkFiveStar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // call on OK method, to set the review sent flag and open the market page
                    onYes();
                    dialog.dismiss();
                }
            });

            // setup the button "not five stars"
            Button btnOkNotFiveStar = (Button) dialog.findViewById(R.id.btnNotFiveStar);
            btnOkNotFiveStar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // call on "not five stars" method, to open the contact form
                    onFour();
                    dialog.dismiss();
                }
            });

            // setup the button cancel
            Button btnNo = (Button) dialog.findViewById(R.id.btnNever);
            btnNo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // call on cancel method, to set a flag that indicate that the user never wants to rate the app
                    onNever();
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    // call on OK
    public void onYes() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);

            // set the flag review sent to on
            if (pref != null) {
                SharedPreferences.Editor editor = pref.edit();

                editor.putBoolean(REVIEW_SENT_PREF_KEY, true);
                editor.commit();
            }

            // launch the market intent
            Intent intent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName()));
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store app to show the page; the flag above is kept all the same.
            }
        }
    }

    // Call on Never
    public void onNever() {

        // Set the never clicked flag to on
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, true);
        editor.commit();
    }

    // Call on "not five stars"
    public void onFour() {
        // set the review sent to us flag
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(REVIEW_SENT_TO_SPLASH_PREF_KEY, true);
        editor.commit();

        Activity activity = mActivity.get();
        if (activity != null) {
            // if the flag canceled is on then do nothing
            if (canceled) return;

            // display the dialog

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(activity, R.style.AppReviewManagerDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.dialog_rate_contact_us, null);
            dialog.setContentView(layout);

            final TextView errorMessage = (TextView) dialog.findViewById(R.id.errorMessage);
            final EditText email = (EditText) dialog.findViewById(R.id.contactEmail);
            final EditText msg = (EditText) dialog.findViewById(R.id.contactMessage);

            // setup the button "OK"
            Button btnVerify = (Button) dialog.findViewById(R.id.btnSave);
            btnVerify.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // check the fields content and send the message
                    String emailStr = email.getText().toString();
                    String msgStr = msg.getText().toString();
                    boolean flagContent = true;
                    boolean flagEmail = true;
                    boolean hasEmail = true;

                    // An empty email is not an error: the message is sent straight away under
                    // mDefaultEmail. Only a non-empty address that fails checkEmail is rejected.
                    if (!checkString(emailStr)) {
                        hasEmail = false;
                        emailStr = mDefaultEmail;
                    } else {
                        flagEmail = checkEmail(emailStr);
                    }

                    if (!checkString(msgStr)) flagContent = false;

                    // Order matters. The empty message check wins over the email checks, and only
                    // a valid typed address goes to the confirmation dialog in onVerify.
                    if (!flagContent) {
                        // display error message empty filed not correct
                        errorMessage.setText(mEmptyError);
                        errorMessage.setVisibility(View.VISIBLE);
                    } else if (hasEmail && flagEmail) {
                        onVerify(emailStr, msgStr);
                        dialog.dismiss();
                    } else if (!hasEmail) {
                        sendMessage(emailStr, msgStr);
                        dialog.dismiss();
                    } else if (!flagEmail) {
                        // display message email not correct
                        errorMessage.setText(mEmailError);
                        errorMessage.setVisibility(View.VISIBLE);

                    }

                }
            });

            // setup the button cancel
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public void onVerify(final String emailStr, final String msgStr) {
        Activity activity = mActivity.get();
        if (activity != null) {
            // if the flag canceled is on then do nothing
            if (canceled) return;

            // display the dialog

            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(activity, R.style.AppReviewManagerDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View layout = inflater.inflate(R.layout.dialog_rate_contact_us_send, null);
            dialog.setContentView(layout);

            final TextView errorMessage = (TextView) dialog.findViewById(R.id.errorMessage);
            final EditText email = (EditText) dialog.findViewById(R.id.contactEmail);
            email.setText(emailStr); // autofill for the user

            // setup the button "OK"
            Button btnVerify = (Button) dialog.findViewById(R.id.btnSave);
            btnVerify.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // get the content of email (default address if it is empty)
                    // check the email address
                    String emailStr = email.getText().toString();
                    boolean flagIsEmail = true;
                    // In this confirmation step, clearing the field also falls back to
                    // mDefaultEmail rather than showing an error.
                    if (!checkString(emailStr)) {
                        flagIsEmail = true;
                        emailStr = mDefaultEmail;
                    } else {
                        flagIsEmail = checkEmail(emailStr);
                    }
                    if (flagIsEmail) {
                        // if correct send message
                        sendMessage(emailStr, msgStr);
                        dialog.dismiss();
                    } else {
                        // else display message
                        errorMessage.setText(mEmailError);
                        errorMessage.setVisibility(View.VISIBLE);

                    }
                }
            });

            // setup the button cancel
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // close the dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public boolean checkEmail(String toCheck) {
        boolean flag = false;
        if (!checkString(toCheck)) return flag;

        // Must check if it's an email
        Pattern pEmail = Pattern.compile("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+");
        Matcher mEmail = pEmail.matcher(toCheck);
        if (mEmail.matches()) {
            flag = true;
        }

        return flag;
    }

    /**
     * Whitespace-only input counts as empty. Null returns false rather than throwing.
     */
    public boolean checkString(String toCheck) {
        return toCheck != null && toCheck.trim().length() > 0;
    }

    /**
     * Sending is handed to ApiIntentService. The ResultReceiver is built with a null handler, so
     * onReceiveResult may run off the main thread, which is why showResults posts to the UI
     * thread.
     */
    public void sendMessage(final String email, String msgStr) {
        Activity activity = mActivity.get();
        if (activity != null) {
            // if the flag canceled is on then do nothing
            if (canceled) return;

            Intent intent = new Intent(activity, ApiIntentService.class);
            intent.setAction("com.evnoza.intent.action.SEND_RATE_CONTACT_US");
            intent.putExtra("email", email);
            intent.putExtra("body", msgStr);
            intent.putExtra("callback", new ResultReceiver(null) {

                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // SUCCESS means the request completed and FAILURE means it failed. Any
                    // other code shows nothing to the user.
                    switch (resultCode) {
                        // success
                        case ApiIntentService.SUCCESS:

                            // parse the server response
                            try {
                                // Success is reported only when the response JSON has status equal
                                // to "SUCCESS". A missing status or invalid JSON shows the sending
                                // error instead. A null response string goes to the catch.
                                JSONObject response = new JSONObject(resultData.getString("response"));
                                if (response.has("status")) {
                                    String status = response.getString("status");
                                    if (!status.equals("SUCCESS")) {
                                        showResults(mSendingError);

                                     } else {
                                        showResults(mThankYou);
                                    }
                                } else {
                                    showResults(mSendingError);

                                }
                            } catch (JSONException jsonE) {
                                showResults(mSendingError);

                            }
                            break;

                        // failure
                        case ApiIntentService.FAILURE:
                        showResults(mSendingError);
                            break;
                    }
                }
            });

            activity.startService(intent);
        }

    }

    public void showResults(final String message) {
        // The activity is read when showResults is called. If it has been collected by then, the
        // result is dropped without any message.
        final Activity activity = mActivity.get();
        if (activity != null) {
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {

                    Toast toast = Toast.makeText(activity.getApplicationContext(), message,
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            };
            activity.runOnUiThread(mRunnable);
        }
    }


    /****** getters **************/

    public int getCounterValue() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            return pref.getInt(COUNTER_PREF_KEY, 0);
        }
        return 0;
    }

    // returns true if the review have been sent otherwise false

    public boolean getReviewSentFlagValue() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            return pref.getBoolean(REVIEW_SENT_PREF_KEY, false);
        }
        return false;
    }

    // returns true if the review have been sent to splash to rate otherwise false

    public boolean getReviewSentToSplashFlagValue() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            return pref.getBoolean(REVIEW_SENT_TO_SPLASH_PREF_KEY, false);
        }
        return false;
    }

    // returns true if user clicked never during the 5 stars rate

    public boolean getNeverClickedFlagValue() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            return pref.getBoolean(USER_CLICKED_NEVER_PREF_KEY, false);
        }
        return false;
    }


    /****** setters **************/

    // reset the counter
    public void resetCounter() {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt(COUNTER_PREF_KEY, 0);
            editor.commit();
        }
    }

    // set the review sent flag value

    public void setReviewSentFlag(boolean flag) {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(REVIEW_SENT_PREF_KEY, flag);
            editor.commit();
        }
    }

    // set the review sent to splash flag value

    public void setReviewSentToSplashFlag(boolean flag) {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(REVIEW_SENT_TO_SPLASH_PREF_KEY, flag);
            editor.commit();
        }
    }

    // set the user never review flag value

    public void setNeverClickedFlag(boolean flag) {
        Activity activity = mActivity.get();
        if (activity != null) {
            pref = PreferenceManager.getDefaultSharedPreferences(activity);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(USER_CLICKED_NEVER_PREF_KEY, flag);
            editor.commit();
        }
    }

    /****** Cancel *********/

    // set the canceled flag to true (to avoid new display)
    public void cancel() {
        // This affects only this instance. A new manager starts with canceled false again.
        canceled = true;
    }

}
