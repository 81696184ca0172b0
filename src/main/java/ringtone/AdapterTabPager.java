/*
 * Supplies five tab pages with titles taken from string resources. Position 2 gets a FragmentApp,
 * and every other position gets a FragmentGeneral given its position as index. instantiateItem
 * records the tag FragmentPagerAdapter gives each fragment, so getFragment can later find the live
 * instance through the FragmentManager.
 */
package ringtone;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AdapterTabPager extends FragmentPagerAdapter {

    private CharSequence[] Titles;

    private FragmentManager mFragmentManager;
    private Map<Integer, String> mFragmentTags;

    AdapterTabPager(FragmentManager fragmentManager) {

        super(fragmentManager);

        mFragmentManager = fragmentManager;
        mFragmentTags = new HashMap<>();

        Titles = new CharSequence[]{CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.tab1), CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.tab2), CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.tab3ad), CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.tab4), CONST.MAIN_ACTIVITY_THIS.getResources().getString(R.string.tab5)};
    }

    @Override
    public Fragment getItem(int position) {

        // Position 2 is the third title, the only page that is not a FragmentGeneral.
        if (position != 2) {
            FragmentGeneral fragmentItem = new FragmentGeneral();
            fragmentItem.setIndex(position);
            return fragmentItem;
        } else {
            return new FragmentApp();
        }
    }

    @Override
    public int getCount() {
        return Titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            // Recorded on every call, because the manager may return an existing fragment without
            // calling getItem.
            mFragmentTags.put(position, tag);
        }
        return obj;
    }

    public Fragment getFragment(int position) {
        String tag = mFragmentTags.get(position);
        // Null until that position has been instantiated at least once.
        if (tag == null)
            return null;
        return mFragmentManager.findFragmentByTag(tag);
    }

}
