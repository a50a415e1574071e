/*
 * Configuration screen shown when a sentence widget is added: it lists the sentence tables by
 * localized title in a spinner and stores the chosen table for that widget id. onCreate sets a
 * cancelled result first, loads the titles and section names, and fills the spinner. configureDone
 * saves the choice, builds the widget's first layout the way WidgetSentence.updateAppWidget does,
 * and returns RESULT_OK. WidgetService and WidgetSentence read the stored key back, and
 * deleteTitlePref removes it.
 */
package com.elviren.learnenglish;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RemoteViews;
import android.widget.Spinner;

import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("all")
public class WidgetSentenceConfigureActivity extends Activity {



    // global variables ...
    // ********************

    private ArrayList<String> array_tables = new ArrayList<>();
    private Spinner spinner_tables;
    /**
     * Stays INVALID_APPWIDGET_ID when the launching intent carries no widget id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    public static final String DATABASE_WIDGET_BASE = "LearnEnglishWidget";
    /**
     * Joined with the widget id, so widget 17 stores its table under WidgetTable_17.
     */
    public static final String DATABASE_WIDGET_TABLE = "WidgetTable_";

    /**
     * Table read here for its sections, titles_en and titles_oth columns.
     */
    public static final String SQLITE_ARCHIVES = "All_Tables";




    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.widget_sentence_configure);

        Bundle extras = getIntent().getExtras();
        if (extras != null) appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Set before any user action, so leaving the screen without confirming tells the host to
        // discard the new widget.
        setResult(RESULT_CANCELED, resultValue);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) finish();


        //  SQLITE spinner view ...

        spinner_tables = findViewById(R.id.widget_spinner);


        // Get table titles based on locale and fill the spinner ...

        ZipDataBaseHelper myDbHelper = new ZipDataBaseHelper(getApplicationContext());
        try {myDbHelper.createDatabase();} catch (IOException ioe) {ioe.printStackTrace();}

        // getDisplayLanguage names the language in the device's own language, so only an English
        // locale yields English and gets the titles_en column.
        ArrayList<String> array_titles = getResources().getConfiguration().locale.getDisplayLanguage().equals("English") ? myDbHelper.getFullData(SQLITE_ARCHIVES, "titles_en") : myDbHelper.getFullData(SQLITE_ARCHIVES, "titles_oth");

        // get table sheet names ...

        array_tables = myDbHelper.getFullData(SQLITE_ARCHIVES, "sections");

        ArrayAdapter<String> arrayAdapter;
        // The titles and array_tables both come from full scans of the same table, so a spinner
        // position is taken to pick the matching section.
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, array_titles);
        spinner_tables.setAdapter(arrayAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume as well as in onCreate, so the bars stay hidden after
        // returning to the screen.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }



    /**
     * Package-private so WidgetSentence.onDeleted can drop the key for each deleted widget.
     */
    static void deleteTitlePref(Context context, int appWidgetId) {
        SharedPreferences.Editor preferencesEdit = context.getSharedPreferences(DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit();
        preferencesEdit.remove(DATABASE_WIDGET_TABLE + appWidgetId);
        preferencesEdit.apply();
    }




    public void configureDone(View view) {

        int spinner_position = spinner_tables.getSelectedItemPosition();
        // The spinner index doubles as the index into array_tables; for example, position 2 gives
        // the third section name.
        String user_table_name = array_tables.get(spinner_position);


        Context widgetConfigureContext = WidgetSentenceConfigureActivity.this;
        SharedPreferences.Editor preferencesEdit = widgetConfigureContext.getSharedPreferences(DATABASE_WIDGET_BASE, Context.MODE_PRIVATE).edit();

        preferencesEdit.putString(DATABASE_WIDGET_TABLE + appWidgetId, user_table_name);
        // apply updates the in-memory preferences at once, so WidgetService sees the new table
        // when it reads the key next.
        preferencesEdit.apply();


        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(widgetConfigureContext);

        RemoteViews widgetView = new RemoteViews(getPackageName(), R.layout.widget_design_sentence);

        Intent widgetService = new Intent(widgetConfigureContext, WidgetService.class);
        widgetService.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        widgetService.setData(Uri.parse(widgetService.toUri(Intent.URI_INTENT_SCHEME)));
        Intent widgetStackSentence = new Intent(widgetConfigureContext, WidgetSentence.class);
        widgetStackSentence.setAction(WidgetSentence.WIDGET_STACK_ACTION);
        PendingIntent stackPendingIntent = PendingIntent.getBroadcast(widgetConfigureContext, 0, widgetStackSentence, 0);

        widgetView.setPendingIntentTemplate(R.id.widget_design_stack, stackPendingIntent);
        widgetView.setRemoteAdapter(R.id.widget_design_stack, widgetService);
        widgetView.setEmptyView(R.id.widget_design_stack, R.id.widget_stack_text);
        // The activity pushes this first layout itself, using the same service data URI and
        // template as WidgetSentence.updateAppWidget, so the two must stay in step.
        appWidgetManager.updateAppWidget(appWidgetId, widgetView);


        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the widget id makes the host keep the widget.
        setResult(RESULT_OK, resultValue);
        finish();

    }





}
