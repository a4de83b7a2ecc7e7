/*
 * Decides on each launch whether to ask the user to rate the app. It keeps a launch counter, the
 * first-launch time and a stop flag in the private preferences file apprater. app_launched must
 * run once per launch. It shows showRateDialog once both thresholds are met and keeps showing it
 * on later launches until the user either rates or declines.
 */
package com.calroren.facemorphing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        Customization cust = new Customization();

        // Without a market address there is nowhere to send the user, so nothing is counted or
        // stored.
        if (cust.appMarketAddress == null)
            return;

        SharedPreferences prefs = mContext.getSharedPreferences(
                "apprater", 0);
        if (prefs.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // Увеличиваем счетчик запусков приложения.
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Получаем дату первого запуска приложения
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        //Если мы впервые запустили приложение
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Ждём определённое время до первого показа запроса...
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The delay is 3 * 24 * 60 * 60 * 1000 = 259,200,000 ms, which fits in an int. For
            // example, a seventh launch two days after the first shows no dialog, but an eighth
            // launch four days after it does.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // Commits the count and the first-launch time before the dialog is answered. The button
        // handlers reuse this editor and commit again only for the stop flag.
        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.ratedlgtitle));
        builder.setMessage(mContext.getString(R.string.ratemsg));

        builder.setPositiveButton(mContext.getString(R.string.ratedlgtitle),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(Customization.appMarketAddress)));
                            // Opening the market and declining both set dontshowagain. Choosing
                            // later sets nothing, so the dialog returns on the next launch. If
                            // starting the market activity throws, the error is swallowed and the
                            // flag stays unset.
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                        } catch (Exception e) {
                        }
                    }
                });

        builder.setNeutralButton(mContext.getString(R.string.later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton(mContext.getString(R.string.norate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (editor != null) {
                                editor.putBoolean("dontshowagain", true);
                                editor.commit();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
        builder.show();
    }
}
