/*
 * Pages platform Fragments into a ViewPager. Each fragment stays in the FragmentManager under a
 * tag built from the container id and the item id. instantiateItem and destroyItem only queue
 * attach, add or detach steps on one shared transaction. finishUpdate commits that transaction and
 * runs it at once, so each batch must end with finishUpdate. setPrimaryItem keeps at most one
 * fragment with its menu shown and its visible hint set to true, and subclasses supply new
 * fragments through getItem.
 */
package app.fragment.compat;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

@Deprecated
public abstract class FragmentPagerAdapterCompat extends PagerAdapter {
    /**
     * The page currently marked primary. It is null until setPrimaryItem first runs.
     */
    private Fragment curFragment = null;
    /**
     * The open transaction shared by the current batch of item changes. It is null when nothing is
     * pending.
     */
    private FragmentTransaction curTransaction = null;
    private final FragmentManager fragmentManager;

    @Deprecated
    public abstract Fragment getItem(int position);

    @Deprecated
    public FragmentPagerAdapterCompat(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    @Deprecated
    public void startUpdate(ViewGroup viewGroup) {
        // The container id is part of every fragment tag and is the target of add. A ViewPager
        // without an id (View.NO_ID, which is -1) is therefore rejected.
        if (viewGroup.getId() == -1) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    @Deprecated
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        long itemId = getItemId(position);
        String name = makeFragmentName(viewGroup.getId(), itemId);
        // A fragment detached earlier is still held by the manager under its tag. It is reattached
        // rather than rebuilt through getItem.
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            curTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            curTransaction.add(viewGroup.getId(), fragment, makeFragmentName(viewGroup.getId(), itemId));
        }
        // Newly placed pages start hidden, and setPrimaryItem later shows the one the pager
        // selects.
        if (fragment != curFragment) {
            fragment.setMenuVisibility(false);
            FragmentCompat.setUserVisibleHint(fragment, false);
        }
        return fragment;
    }

    @Override
    @Deprecated
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        if (curTransaction == null) {
            curTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager, so its tag still finds it when the page
        // returns.
        curTransaction.detach((Fragment) object);
    }

    @Override
    @Deprecated
    public void setPrimaryItem(ViewGroup viewGroup, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                FragmentCompat.setUserVisibleHint(curFragment, false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                FragmentCompat.setUserVisibleHint(fragment, true);
            }
            curFragment = fragment;
        }
    }

    @Override
    @Deprecated
    public void finishUpdate(ViewGroup viewGroup) {
        if (curTransaction != null) {
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            // executePendingTransactions then applies it before this method returns.
            curTransaction.commitAllowingStateLoss();
            curTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    @Deprecated
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    @Deprecated
    public Parcelable saveState() {
        // No adapter state is saved, and restoreState ignores its input to match.
        return null;
    }

    @Override
    @Deprecated
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
    }

    @Deprecated
    public long getItemId(int position) {
        // By default the id is the position. A subclass that moves items must return an id that
        // stays with each fragment, because the tag is built from it.
        return position;
    }

    private static String makeFragmentName(int viewId, long id) {
        // For container id 7 and item id 2, the tag is "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }
}
