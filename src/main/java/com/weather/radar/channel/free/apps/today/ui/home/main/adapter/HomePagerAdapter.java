/*
 * Supplies the home screen's view pager with its weather tabs: three pages (now, hourly, daily),
 * or four with a radar page first when RADAR_TAB_ENABLED is set. getItem and getPageTitle map the
 * same positions to a fresh fragment and to its trimmed title string. The adapter also holds the
 * selected address. setAddress stores it and triggers a data-set change, during which
 * getItemPosition hands that address to each live page, so pages are updated in place rather than
 * rebuilt.
 */
package com.weather.radar.channel.free.apps.today.ui.home.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.maryuvarova.weathersdk.models.Address;
import com.weather.radar.channel.free.apps.today.BuildFlags;
import com.weather.radar.channel.free.apps.today.R;
import com.weather.radar.channel.free.apps.today.ui.home.tabRadar.TabRadarFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabdaily.DailyFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabhourly.HourlyFragment;
import com.weather.radar.channel.free.apps.today.ui.home.tabnow.NowFragment;

public class HomePagerAdapter extends FragmentStatePagerAdapter {

    private Context context;
    /**
     * Static, so the count is shared by every instance of the adapter; it starts at 3 and the
     * constructor raises it to 4 when the radar tab is enabled.
     */
    private static int pageCount = 3;
    private Address address;

    public HomePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;

        // An extra radar tab is shown first
        if(BuildFlags.RADAR_TAB_ENABLED)
            pageCount = 4;
    }

    @Override
    public Fragment getItem(int position) {

        // With RADAR_TAB_ENABLED, radar takes position 0 and the other tabs move up by one.
        // getPageTitle must keep the same order, or titles and pages will mismatch.
        if(!BuildFlags.RADAR_TAB_ENABLED) {
            switch (position) {
                case 0:
                    return NowFragment.newInstance();
                case 1:
                    return HourlyFragment.newInstance();
                case 2:
                    return DailyFragment.newInstance();
                default:
                    // Positions outside 0..2 in this layout yield no fragment.
                    return null;
            }
        }
        else {
            switch (position) {
                case 0:
                    return TabRadarFragment.newInstance();
                case 1:
                    return NowFragment.newInstance();
                case 2:
                    return HourlyFragment.newInstance();
                case 3:
                    return DailyFragment.newInstance();
                default:
                    return null;
            }
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Without a context no string resource can be read, so every position gets a null title.
        if(context != null) {
            if(!BuildFlags.RADAR_TAB_ENABLED) {
                switch (position) {
                    case 0:
                        return context.getString(R.string.now).trim();
                    case 1:
                        return context.getString(R.string.hourly).trim();
                    case 2:
                        return context.getString(R.string.daily).trim();
                    default:
                        return null;
                }
            }
            else {
                switch (position) {
                    case 0:
                        return context.getString(R.string.lbl_radar).trim();
                    case 1:
                        return context.getString(R.string.now).trim();
                    case 2:
                        return context.getString(R.string.hourly).trim();
                    case 3:
                        return context.getString(R.string.daily).trim();
                    default:
                        return null;
                }
            }
        }

        return null;
    }

    /**
     * Runs for each attached page when notifyDataSetChanged is called; each fragment type receives
     * the stored address through its own setter, and that address is null if setAddress was never
     * called.
     */
    @Override
    public int getItemPosition(Object object) {

        if (object instanceof NowFragment) {
            NowFragment fragment = (NowFragment)object;
            fragment.setAddress(address);
        } else if (object instanceof HourlyFragment) {
            HourlyFragment fragment = (HourlyFragment)object;
            fragment.onAddressChanged(address);
        } else if (object instanceof DailyFragment) {
            DailyFragment fragment = (DailyFragment)object;
            fragment.updateAddress(address);
        }
        else if (object instanceof TabRadarFragment) {
            TabRadarFragment fragment = (TabRadarFragment) object;
            fragment.setAddress(address);
        }

        // The inherited result keeps every page at its position, so the existing fragments stay
        // and only their address changes.
        return super.getItemPosition(object);
    }

    /**
     * The field must be set before notifyDataSetChanged, because getItemPosition reads it during
     * that call.
     */
    public void setAddress(Address address) {
        this.address = address;
        notifyDataSetChanged();
    }

    public Address getAddress() {
        return address;
    }
}
