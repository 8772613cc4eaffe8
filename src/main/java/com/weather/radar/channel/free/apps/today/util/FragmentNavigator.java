/*
 * Adds a fragment to a container, tagged with its class's canonical name, and either puts the
 * transaction on the back stack or empties the back stack first.
 */
package com.weather.radar.channel.free.apps.today.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentNavigator {
	public static void showFragment(Fragment fragment, boolean isResetBackStack, FragmentManager fragmentManager, int layoutId) {
		final String name = fragment.getClass().getCanonicalName();
		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(layoutId, fragment, name);

		if (isResetBackStack) {
			transaction.addToBackStack(name);
		} else {
			//reset back stack
			popAllBackStack(fragmentManager);
		}
		// The pops are queued before this commit, so they run first and do not remove the new
		// fragment.
		transaction.commit();
	}

	public static void popAllBackStack(FragmentManager fragmentManager) {
		// popBackStack only queues a pop, so the count holds steady during the loop; one pop is
		// queued per entry.
		for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
			fragmentManager.popBackStack();
		}
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}
}
