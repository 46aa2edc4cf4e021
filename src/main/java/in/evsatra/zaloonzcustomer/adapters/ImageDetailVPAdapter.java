package in.evsatra.zaloonzcustomer.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the photo viewer. ViewImageFrag adds one ImageDetailVPFrag per photo, each already
 * carrying its "bean" argument, in list order.
 */
public class ImageDetailVPAdapter extends FragmentStatePagerAdapter {
    /**
     * Page position is the index into this list, so the order of addFragment calls fixes the page
     * order.
     */
    private final List<Fragment> mFragmentList = new ArrayList<>();

    public ImageDetailVPAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        // position must be below getCount(), or the list throws.
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Adding here does not notify the pager. Pages are meant to be added before the adapter is
     * shown.
     */
    public void addFragment(Fragment fragment) {
        mFragmentList.add(fragment);
    }
}
