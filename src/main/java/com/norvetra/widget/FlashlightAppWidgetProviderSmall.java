/*
 * Draws the small flashlight widget the same way as FlashlightAppWidgetProvider. The one
 * difference is that, after setting the switch click handler and the on/off image, it hides
 * R.id.textView in the shared widget layout. onUpdate calls pushWidgetUpdate, and so does
 * FlashLightService after flash changes.
 */
package com.norvetra.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.norvetra.MyApplication;
import com.norvetra.R;
import com.norvetra.services.FlashLightIntentService;

public class FlashlightAppWidgetProviderSmall extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        pushWidgetUpdate(context);
    }

    public static PendingIntent buildButtonPendingIntent(Context context) {
        // Same component, action and request code as the full-size provider's intent, so both
        // widgets resolve to one PendingIntent.
        Intent intent = new Intent(context, FlashLightReceiver.class);
        intent.setAction(FlashLightIntentService.ACTION_TURN_ON_FLASH);
        intent.putExtra("isWidgetCall", true);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void pushWidgetUpdate(Context context) {
        // Uses the full-size widget's layout; hiding the text view below makes the small variant.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setOnClickPendingIntent(R.id.widget_light_switch, buildButtonPendingIntent(context));
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        if (MyApplication.isFlashOn(context)) {
            views.setImageViewResource(R.id.widget_light_switch, R.drawable.light_on);
        } else {
            views.setImageViewResource(R.id.widget_light_switch, R.drawable.light_off);
        }
        ComponentName myWidget = new ComponentName(context, FlashlightAppWidgetProviderSmall.class);
        appWidgetManager.getAppWidgetIds(myWidget);
        // Set on every push because the views are rebuilt from the layout each time.
        views.setViewVisibility(R.id.textView, View.GONE);
        // Targets only this provider's instances, so the full-size widgets are left unchanged.
        appWidgetManager.updateAppWidget(myWidget, views);
    }
}
