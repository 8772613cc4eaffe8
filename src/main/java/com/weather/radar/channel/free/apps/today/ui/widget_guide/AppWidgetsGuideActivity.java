/*
 * Lists sixteen widget previews in a two-column grid and opens a how-to-add-widget fragment when a
 * card or the guide menu item is tapped. initData fills widgetItems with eight standard and eight
 * transparent entries. It then builds AppWidgetPreviewAdapter on that list, with this activity as
 * the click listener. showWidgetGuide and onBackPressed keep the toolbar title and the guide
 * item's visibility in step with whether the guide is on the back stack. A settings menu item
 * starts AppWidgetSettingActivity.
 */
package com.weather.radar.channel.free.apps.today.ui.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.base.BaseActivity;
import com.weather.radar.channel.free.apps.today.util.FragmentNavigator;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;
import com.weather.radar.channel.free.apps.today.util.WeatherFormatter;
import com.weather.radar.channel.free.apps.today.util.storage.AdPlacement;
import com.weather.radar.channel.free.apps.today.util.storage.AdsHelper;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends BaseActivity implements AppWidgetPreviewAdapter.OnWidgetClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    /**
     * This is set only in onCreateOptionsMenu, so it is null until the menu exists, and each use
     * checks for null.
     */
    private Menu menu;
    /**
     * Holds this activity from the start of initData on, and both the adapter and the settings
     * intent read it, so they depend on initData having run.
     */
    private Context context;

    private AppWidgetPreviewAdapter previewAdapter;
    /**
     * The list is filled before the adapter is built from it in setUpWidgetList.
     */
    private List<GuideStepInfo> widgetItems = new ArrayList<>();


    @Override
    public int getLayoutResId() {
        return R.layout.activity_weather_widget;
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        this.context = this;
        setSupportActionBar(toolbar);
        // getSupportActionBar is assumed non-null once the toolbar is installed, and the later
        // title calls make the same assumption.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        loadWidgetItems();
        setUpWidgetList();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.applyLocale(newBase));
    }


    public void setUpWidgetList() {
        previewAdapter = new AppWidgetPreviewAdapter(context, widgetItems, this);
        // With two columns the sixteen cards fill eight rows.
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(previewAdapter);
    }


    private void loadWidgetItems() {
        // Clearing first keeps a repeated call from doubling the list to 32 entries.
        widgetItems.clear();
        String widgetName = getString(R.string.lbl_widget);
        String transparentWidgetName = getString(R.string.lbl_transparent_widget);
        // Each label is the localized name plus the size in brackets, for example the widget name
        // followed by " [4x1]".
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x1, widgetName + " [4x1]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x2, widgetName + " [4x2]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x3, widgetName + " [4x3]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_4x4, widgetName + " [4x4]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x1, widgetName + " [5x1]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x2, widgetName + " [5x2]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x3, widgetName + " [5x3]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.widget_preview_5x4, widgetName + " [5x4]", WeatherFormatter.getDefaultLevel()));

        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x1, transparentWidgetName + " [4x1]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x2, transparentWidgetName + " [4x2]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x3, transparentWidgetName + " [4x3]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_4x4, transparentWidgetName + " [4x4]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x1, transparentWidgetName + " [5x1]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x2, transparentWidgetName + " [5x2]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x3, transparentWidgetName + " [5x3]", WeatherFormatter.getDefaultLevel()));
        widgetItems.add(new GuideStepInfo(R.drawable.preview_transparent_widget_5x4, transparentWidgetName + " [5x4]", WeatherFormatter.getDefaultLevel()));
    }


    /**
     * Both a card click and the guide menu item end here, and the method is synchronized on the
     * activity instance.
     */
    public synchronized void showWidgetGuide() {
        FragmentNavigator.popAllBackStack(getSupportFragmentManager());
        FragmentNavigator.showFragment(AppWidgetsGuideFragment.newInstance(), true, getSupportFragmentManager(), R.id.fragment_container);
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // If this runs before onCreateOptionsMenu, menu is null and the guide item stays visible.
        if (menu != null) {
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }

    private void loadAds() {
        if (BuildFlags.ADS_ENABLED) {
            AdsHelper.attachAdView(frAdsContainer, AdPlacement.BANNER);
        }
    }

    @Override
    public void onWidgetClick() {
        showWidgetGuide();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The banner is attached on every resume when ads are enabled.
        loadAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // The menu is kept so showWidgetGuide and onBackPressed can toggle the guide item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The guide item opens the same fragment as a card click, settings starts a separate
        // activity, and any other id falls through to super.
        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        } else if (id == R.id.action_widget_settings) {
            startActivity(new Intent(context, AppWidgetSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Leaving the guide restores the menu item and the list title
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // This runs before super.onBackPressed pops the entry. With an empty stack the
            // activity finishes and neither the menu nor the title changes.
            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses the back logic, leaving the guide or closing the activity, and then returns
        // the super result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


}
