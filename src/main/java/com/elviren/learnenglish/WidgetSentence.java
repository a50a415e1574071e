/*
 * Home-screen widget provider that shows a stack of sentence rows and turns a tap on a row into an
 * OOpenActivity launch. onUpdate builds each widget's RemoteViews. It binds the stack to
 * WidgetService for its rows and to a broadcast template aimed back at this class, and each row's
 * fill-in intent adds its position and widget id. onReceive handles that broadcast by looking up
 * the widget's chosen table in the preferences written by WidgetSentenceConfigureActivity.
 * onDeleted removes those per-widget preferences.
 */
package com.elviren.learnenglish;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;

public class WidgetSentence extends AppWidgetProvider {



    // global variables ...
    // ********************

    public static final String WIDGET_STACK_ACTION = "StackAction";
    /**
     * Shared with WidgetService, which puts the row index under this key in each fill-in intent.
     */
    public static final String EXTRA_ITEM_POSITION = "extraItemPosition";



    private static void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        RemoteViews widgetView = new RemoteViews(context.getPackageName(), R.layout.widget_design_sentence);

        Intent widgetService = new Intent(context, WidgetService.class);
        widgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Intents that differ only in extras count as equal, so turning the intent into its own
        // data URI gives each widget id a distinct service intent, and with it its own factory and
        // table.
        widgetService.setData(Uri.parse(widgetService.toUri(Intent.URI_INTENT_SCHEME)));

        widgetView.setRemoteAdapter(R.id.widget_design_stack, widgetService);
        widgetView.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);

        Intent widgetStackSentence = new Intent(context, WidgetSentence.class);
        widgetStackSentence.setAction(WIDGET_STACK_ACTION);
        // Request code 0 and flags 0 give one shared template; the per-row extras come from the
        // fill-in intent merged in at click time.
        PendingIntent stackPendingIntent = PendingIntent.getBroadcast(context, 0, widgetStackSentence, 0);
        widgetView.setPendingIntentTemplate(R.id.widget_design_stack, stackPendingIntent);


        appWidgetManager.updateAppWidget(appWidgetId, widgetView);

    }


    @Override
    public void onUpdate(@NonNull Context context, @NonNull AppWidgetManager appWidgetManager, @NonNull int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }



    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // When the user deletes the widget, delete the preference associates ...
        for (int appWidgetId : appWidgetIds) WidgetSentenceConfigureActivity.deleteTitlePref(context, appWidgetId);
    }


    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {

        // Row 0 is used when the click carries no position.
        int position = intent.getIntExtra(EXTRA_ITEM_POSITION, 0);
        if (WIDGET_STACK_ACTION.equals(intent.getAction())) {

            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final ComponentName componentName = new ComponentName(context.getPackageName(), WidgetSentence.class.getName());
            // The table below is read for the tapped widget, whose id each item's fill-in intent
            // carries; a click without it uses the last id returned.
            final int [] appWidgetIds = manager.getAppWidgetIds(componentName);

            // Get the tapped widget's table data ...

            String table_name = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[appWidgetIds.length - 1]), WidgetService.DEFAULT_TABLE);

            Intent mainActivity = new Intent();
            mainActivity.setClassName("com.elviren.learnenglish", "com.elviren.learnenglish.OOpenActivity");
            // NEW_TASK is required because a receiver context has no task to start the activity
            // in.
            mainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mainActivity.putExtra("SentencesMode", "Widget");
            mainActivity.putExtra("SentencesTable", table_name);
            mainActivity.putExtra("SentencesNum", position);

            context.startActivity(mainActivity);

        }
        // Called for every intent so the base provider still routes the update and delete
        // broadcasts to the methods above.
        super.onReceive(context, intent);
    }


}
