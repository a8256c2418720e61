/*
 * Stand-in: the home screen's widget host, a host part that Robolectric lacks. A provider that
 * updates its widgets by name (AppWidgetManager.updateAppWidget(ComponentName, RemoteViews))
 * has the views shown on each of its widgets, as the home screen does. Tests use it with
 * @Config(shadows = WidgetHost.class).
 */
package com.huawei.dsm.mail.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
