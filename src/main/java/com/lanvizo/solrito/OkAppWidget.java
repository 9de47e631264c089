/*
 * Home-screen widget provider that redraws each requested widget from a saved barcode image. If
 * the bitmap "OkWidgetBarcode" can be read, the widget shows it with the stored barcode text run
 * through OkpayUtils.getHiddenString, and a tap opens MainActivity. Otherwise only the login image
 * shows, and a tap opens LoginRegisterActivity.
 */
package com.lanvizo.solrito;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.lanvizo.okpay.utils.OkpayUtils;

public class OkAppWidget extends AppWidgetProvider{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int appWidgetId : appWidgetIds) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.ok_app_widget);
			Intent intent;

			Bitmap widgetBarcodeBitmap = OkpayUtils.getBarcodeFromFile(context, "OkWidgetBarcode");
			if (null != widgetBarcodeBitmap) {
				intent = new Intent(context, MainActivity.class);

				// Fresh RemoteViews are built on each update, so both branches set the visibility
				// of every view that differs between the two states.
				views.setViewVisibility(R.id.iv_widgetlogin, View.GONE);
				views.setViewVisibility(R.id.iv_okicon, View.VISIBLE);

				views.setImageViewBitmap(R.id.iv_widgetbarcode, widgetBarcodeBitmap);
				views.setTextViewText(R.id.tv_widgetbarcode_text, OkpayUtils.getHiddenString(OkpayUtils.getSharedPreference(context, "barcode"), 4, 5, "*"));
				views.setViewVisibility(R.id.iv_widgetbarcode, View.VISIBLE);

				views.setViewVisibility(R.id.tv_widgetbarcode_text, View.VISIBLE);
			} else {
				intent = new Intent(context, LoginRegisterActivity.class);
				views.setViewVisibility(R.id.iv_widgetbarcode, View.GONE);
				views.setViewVisibility(R.id.tv_widgetbarcode_text, View.GONE);
				views.setViewVisibility(R.id.iv_okicon, View.GONE);

				views.setViewVisibility(R.id.iv_widgetlogin, View.VISIBLE);
			}

			// On API level 19 and below the intent also carries the widget update action; intent
			// equality compares actions, so this affects which PendingIntent is reused.
			if (Build.VERSION.SDK_INT <= 19) {
				intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			}

			// Request code 0 is used for every widget. Equal intents therefore share one
			// PendingIntent, immutable as the target SDK requires.
			PendingIntent intentHistory = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

			// All three tap targets share one PendingIntent, since the hidden ones cannot be
			// tapped; iv_okicon gets no click handler.
			views.setOnClickPendingIntent(R.id.iv_widgetbarcode, intentHistory);
			views.setOnClickPendingIntent(R.id.tv_widgetbarcode_text, intentHistory);
			views.setOnClickPendingIntent(R.id.iv_widgetlogin, intentHistory);


			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	@Override
	public void onEnabled(Context context) {
	}

	@Override
	public void onDisabled(Context context) {
	}

}
