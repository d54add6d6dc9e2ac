/*
 * Draws the flashlight home-screen widget. pushWidgetUpdate builds the views and wires the switch
 * to a broadcast to FlashLightReceiver. It picks the on or off image from the saved flash flag and
 * applies the views to every instance of this provider. onUpdate calls it, and so does
 * FlashLightService after each flash change, so the image follows the saved flag.
 */
package com.norvetra.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.norvetra.MyApplication;
import com.norvetra.R;
import com.norvetra.services.FlashLightIntentService;

/**
 * Implementation of App Widget functionality.
 */
public class FlashlightAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        pushWidgetUpdate(context);
    }

    /**
     * The intent carries the turn-on action and the isWidgetCall extra, though FlashLightReceiver
     * does not read them; request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
     * equal intents and refreshes its extras.
     */
    public static PendingIntent buildButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, FlashLightReceiver.class);
        intent.setAction(FlashLightIntentService.ACTION_TURN_ON_FLASH);
        intent.putExtra("isWidgetCall", true);

        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context) {
        // Rebuilt from the layout on each call, so the click handler and the image are set every
        // time.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.widget_light_switch, buildButtonPendingIntent(context));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (MyApplication.isFlashOn(context)) {
            views.setImageViewResource(R.id.widget_light_switch, R.drawable.light_on);
        } else {
            views.setImageViewResource(R.id.widget_light_switch, R.drawable.light_off);
        }
        ComponentName myWidget = new ComponentName(context, FlashlightAppWidgetProvider.class);
        appWidgetManager.getAppWidgetIds(myWidget);
        // Updating by ComponentName applies these views to all placed instances of this provider
        // at once.
        appWidgetManager.updateAppWidget(myWidget, views);
    }
}
