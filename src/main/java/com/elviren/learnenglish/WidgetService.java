/*
 * Supplies the rows of each sentence widget's stack. onGetViewFactory creates one factory per
 * service intent. Its constructor reads the widget's table name from the preferences written by
 * WidgetSentenceConfigureActivity and loads the English and other-language columns once. getViewAt
 * then joins row i of both lists into one text and attaches a fill-in intent for
 * WidgetSentence.onReceive. When the stored name is not a listed section, a random section is
 * chosen and saved for that widget.
 */
package com.elviren.learnenglish;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService {

    // global variables ...
    // ********************

    public static final String DEFAULT_TABLE = "A2_A_07";

    /**
     * Inner, non-static class so it can call the service's getString and getSharedPreferences.
     */
    class widget_factory implements RemoteViewsFactory {

        private final Context context;
        private final ArrayList<String> englishData;
        private final ArrayList<String> arabData;
        private final int appWidgetId;

        widget_factory(Context applicationContext, Intent intent) {

            context = applicationContext;
            // Comes from the service intent built in WidgetSentence.updateAppWidget or
            // WidgetSentenceConfigureActivity.configureDone.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            SharedPreferences widgetPreferences = context.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE);

            // DEFAULT_TABLE is returned while the widget has no stored table.
            String table_user_name = widgetPreferences.getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);
            ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(applicationContext);
            // Copies the bundled database into place if it is not there yet, before any table is
            // read.
            try {myDbHelper.createDatabase();} catch (IOException ioe) {ioe.printStackTrace();}

            ArrayList<String> tables_list = myDbHelper.getData(WidgetSentenceConfigureActivity.SQLITE_ARCHIVES, "sections");

            // Only names found in the sections column are queried here; any other stored name
            // leads to a random section instead.
            if (tables_list.contains(table_user_name)) {

                englishData = myDbHelper.getData(table_user_name, "english");
                arabData = myDbHelper.getData(table_user_name, "other");

            } else {

                int tables_size = tables_list.size();
                // With 12 sections nextInt yields 0 to 11; an empty section list would make it
                // throw.
                int random_number = new Random().nextInt(tables_size);
                String random_table = tables_list.get(random_number);

                // put the table name into preferences memory
                // and read it when needed ...

                SharedPreferences.Editor preferencesEdit = getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit();
                // Saved so later reads for this widget, such as WidgetSentence.onReceive, open the
                // same table.
                preferencesEdit.putString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, random_table);
                preferencesEdit.apply();

                // apply updates the in-memory preferences at once, so this read returns
                // random_table.
                table_user_name = applicationContext.getSharedPreferences(WidgetSentenceConfigureActivity.DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).getString(WidgetSentenceConfigureActivity.DATABASE_WIDGET_TABLE + appWidgetId, DEFAULT_TABLE);

                englishData = myDbHelper.getData(table_user_name, "english");
                arabData = myDbHelper.getData(table_user_name, "other");
            }

        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            // The English list sets the count, and getViewAt indexes the other list at the same
            // position, so both must be equally long.
            return englishData.size();
        }

        @Override
        public RemoteViews getViewAt(int i) {

            // At first, setup the remote view ...

            String rowString = englishData.get(i) + "\n" + getString(R.string.base_half_divider) + "\n" + arabData.get(i);

            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_design_layout);
            remoteView.setTextViewText(R.id.widget_design_layout, rowString);

            // Then, prepare the intent of the clicked item ...

            Intent extras = new Intent();
            // Merged into the template from WidgetSentence, whose onReceive reads the position and
            // the widget whose table it opens.
            extras.putExtra(WidgetSentence.EXTRA_ITEM_POSITION, i);
            extras.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            remoteView.setOnClickFillInIntent(R.id.widget_design_layout, extras);

            return remoteView;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host show its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, which holds steady because the lists never change
            // after the constructor.
            return i;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Receives the intent carrying the widget id and its unique data URI, so each widget gets
        // its own factory.
        return new widget_factory(this.getApplicationContext(), intent);
    }
}
