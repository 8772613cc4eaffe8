/*
 * Base for the app's screens. It wraps the base context with the chosen locale and reapplies it
 * after configuration changes. onCreate builds content in a fixed order: enter transition, layout,
 * ButterKnife binding, initViews, initData, then the dark-background overlay. Each lifecycle
 * callback is forwarded to listeners registered through addLifecycleListener, and resume and pause
 * are reported to BaseApplication. Touches released outside a focused EditText hide the soft
 * keyboard.
 */
package com.weather.radar.channel.free.apps.today.ui.base;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.common.Logger;
import com.weather.radar.channel.free.apps.today.BaseApplication;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.prefs.AppPreferences;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleDispatcher;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleEvent;
import com.weather.radar.channel.free.apps.today.ui.base.lifecycle.LifecycleListener;
import com.weather.radar.channel.free.apps.today.util.LocaleHelper;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Layout, then initViews, then initData are called in that order from onCreate, after
	 * ButterKnife binding, so bound views are ready in both init methods.
	 */
	public abstract int getLayoutResId();

	public abstract void initViews();

	public abstract void initData();

	/**
	 * BaseFragment calls this when it attaches to a BaseActivity; it does nothing unless
	 * overridden.
	 */
	public void onContentReady(){

	}

	/**
	 * Created in onCreate and released in onDestroy.
	 */
	private Unbinder unbinder;

	private ImageView backgroundView;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		LocaleHelper.applyLocale(this);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wrapping the base context means resources resolve in the chosen locale from the start,
		// before onCreate.
		super.attachBaseContext(LocaleHelper.applyLocale(base));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		try {
			// Focus is read before dispatching, so only touches that begin while an EditText has
			// focus are checked.
			View v = getCurrentFocus();
			boolean ret = super.dispatchTouchEvent(ev);
			if (v instanceof EditText) {
				View w = getCurrentFocus();
				if (w == null) {
					return false;
				}
				int scrcoords[] = new int[2];
				w.getLocationOnScreen(scrcoords);
				// Converts raw screen coordinates into the focused view's parent space. Example:
				// left 20, on-screen x 50 and raw x 10 give 10 + 20 - 50 = -20, which is left of
				// 20, so the touch counts as outside.
				float x = ev.getRawX() + w.getLeft() - scrcoords[0];
				float y = ev.getRawY() + w.getTop() - scrcoords[1];
				// Hide the keyboard when the touch ends outside the focused text field
				if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
					try {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							// If the window has lost focus this throws, and the inner catch logs
							// it.
							imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
						}
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			// An exception during dispatch reports the event as not handled.
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A failure in any setup step is logged, and the steps after it are skipped.
		try {
			super.onCreate(savedInstanceState);
			applyEnterTransition();

			setContentView(getLayoutResId());
			unbinder = ButterKnife.bind(this);
			initViews();
			initData();

			// Layouts without iv_dark_background leave this null, and updateBackground then does
			// nothing.
			backgroundView = findViewById(R.id.iv_dark_background);
			updateBackground();
		} catch (Exception e) {
			Logger.logError(e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		dispatchLifecycleEvent(LifecycleEvent.ON_START);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dispatchLifecycleEvent(LifecycleEvent.ON_RESUME);
		// BaseApplication is marked active on resume and inactive on pause.
		BaseApplication.markActive();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dispatchLifecycleEvent(LifecycleEvent.ON_PAUSE);
		BaseApplication.markInactive();
	}

	@Override
	protected void onStop() {
		super.onStop();
		dispatchLifecycleEvent(LifecycleEvent.ON_STOP);
	}

	@Override
	protected void onDestroy() {
		// ON_DESTROY goes out before unbinding, so listeners still see bound views.
		dispatchLifecycleEvent(LifecycleEvent.ON_DESTROY);
		if (unbinder != null){
			unbinder.unbind();
		}
		super.onDestroy();
	}

	/**
	 * Created only when the first listener is added; until then dispatching does nothing.
	 */
	private LifecycleDispatcher lifecycleDispatcher;

	public void addLifecycleListener(LifecycleListener listener){
		if (lifecycleDispatcher == null){
			lifecycleDispatcher = new LifecycleDispatcher();
		}
		lifecycleDispatcher.add(listener);
	}

	private void dispatchLifecycleEvent(LifecycleEvent event) {
		if (lifecycleDispatcher != null){
			lifecycleDispatcher.dispatch(event);
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void applyEnterTransition() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		// The slide-in transition runs only on Lollipop and later.
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
	}

	/**
	 * Protected so subclasses can call it again after the dark-background preference changes.
	 */
	protected void updateBackground() {
		if (backgroundView == null){
			return;
		}

		boolean darkBackground = AppPreferences.getInstance().isDarkBackgroundEnabled();

		if (darkBackground){
			backgroundView.setVisibility(View.VISIBLE);
		} else {
			backgroundView.setVisibility(View.GONE);
		}
	}
}
