package com.weather.radar.channel.free.apps.today.util;

import android.support.v4.app.i;
import android.support.v4.app.n;
import android.support.v4.app.t;

public class FragmentNavigator {
	public static void showFragment(i fragment, boolean isResetBackStack, n fragmentManager, int layoutId) {
		final String name = fragment.getClass().getCanonicalName();
		final t transaction = fragmentManager.a();
		transaction.a(layoutId, fragment, name);

		// When isResetBackStack is false, popAllBackStack runs before the transaction is
		// committed.
		if (isResetBackStack) {
			transaction.a(name);
		} else {
			//reset back stack
			popAllBackStack(fragmentManager);
		}
		transaction.c();
	}

	public static void popAllBackStack(n fragmentManager) {
		for (int i = 0; i < fragmentManager.d(); i++) {
			fragmentManager.c();
		}
		if (fragmentManager.d() > 0) {
			// 1 pops inclusively
			fragmentManager.a((String) null, 1);
		}
	}
}
