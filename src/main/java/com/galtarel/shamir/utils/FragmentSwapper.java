/*
 * Wraps a FragmentManager to show fragments by class, to pop or trim the back stack, and to look
 * fragments up. Each fragment is tagged with its class's simple name, and that name is also used
 * as the back-stack entry name. The listener registered in the constructor relies on that name to
 * find the top fragment and call onResume and refreshFragment on it. Nested swaps run their
 * transaction on a caller-given manager, while the clear and pop methods always act on the stored
 * one.
 */
package com.galtarel.shamir.utils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galtarel.shamir.ui.fragments.BaseFragment;

import java.util.List;

public class FragmentSwapper {

    /**
     * clearFragments, popFragment and the find methods use this without a null check, so it must
     * be set before they are called.
     */
    private FragmentManager mFragmentManager = null;
    private String mFragmentTag = null;

    /**
     * Registers the back-stack listener only on the manager passed here.
     */
    public FragmentSwapper(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        addOnBackStackChangedListener();
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    /**
     * Does not register the back-stack listener on the new manager; call
     * addOnBackStackChangedListener for that.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean addToBackStack) {
        return swapToFragment(fragmentClass, arguments, containerId, addToBackStack, true, null);
    }

    /**
     * Same as swapToFragment, but the lookup and the transaction run on the given manager, such as
     * a child fragment manager.
     */
    public Fragment swapToNestedFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean addToBackStack, FragmentManager transactionFragmentManager) {
        return swapToFragment(fragmentClass, arguments, containerId, addToBackStack, true, transactionFragmentManager);
    }

    public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean addToBackStack, boolean isVisible, @Nullable FragmentManager transactionFragmentManager) {
        FragmentTransaction fragmentTransaction;
        Fragment theFragment;
        String classTag = fragmentClass.getSimpleName();

        if (transactionFragmentManager != null) {
            theFragment = transactionFragmentManager.findFragmentByTag(classTag);
            fragmentTransaction = transactionFragmentManager.beginTransaction();
        } else {
            theFragment = mFragmentManager.findFragmentByTag(classTag);
            fragmentTransaction = mFragmentManager.beginTransaction();
        }

        // A fresh instance, built with the no-argument constructor, always replaces whatever the
        // tag lookup found; if construction throws, the lookup result, possibly null, is used
        // instead.
        try {
            theFragment = fragmentClass.newInstance();
            theFragment.setArguments(arguments);

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // The back-stack case adds on top of the current fragment and names the entry with the
        // class tag, which the back-stack listener uses to find this fragment; otherwise the
        // container's fragment is replaced and nothing is pushed.
        if (addToBackStack) {
            fragmentTransaction.add(containerId, theFragment, classTag);
            fragmentTransaction.addToBackStack(classTag);
        } else {
            fragmentTransaction.replace(containerId, theFragment, classTag);
        }
        // commit() only schedules the transaction, so the returned fragment may not be attached
        // yet.
        fragmentTransaction.commit();
        return theFragment;
    }

    /**
     * Finds the first fragment in getFragments() whose tag equals the given tag and uses its list
     * index to trim the back stack. For example, a match at index 2 pops back-stack entries 3 and
     * above.
     */
    public void clearFragmentsToPositionByTag(String tag) {
        if (mFragmentManager == null || tag == null) {
            return;
        }
        int number = -1;
        for (int i = 0, size = mFragmentManager.getFragments().size(); i < size; i++) {
            Fragment fragment = mFragmentManager.getFragments().get(i);
            if (fragment != null && fragment.getTag() != null && fragment.getTag().contentEquals(tag)) {
                number = i;
                break;
            }
        }
        // A match at index 0, or no match (number stays -1), leaves the stack untouched.
        if (number > 0) {
            clearFragmentsToPosition(number + 1);
        }
    }

    /**
     * Popping the bottom entry inclusively empties the whole back stack; nothing happens when the
     * stack is already empty.
     */
    public void clearFragments() {
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(0);
            mFragmentManager.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Keeps the entries below position and pops the entry at position with everything above it.
     * For example, with 5 entries and position 2, entries 0 and 1 remain. A position at or past
     * the count does nothing.
     */
    public void clearFragmentsToPosition(int position) {
        if (mFragmentManager == null) {
            return;
        }
        int numOfFragments = mFragmentManager.getBackStackEntryCount();
        if (numOfFragments > 0) {
            if (numOfFragments > position) {
                FragmentManager.BackStackEntry backEntry = mFragmentManager.getBackStackEntryAt(position);
                mFragmentManager.popBackStack(backEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    public void popFragment() {
        mFragmentManager.popBackStack();
    }

    /**
     * With exactly one back-stack entry, calls onResume on index 1 of getFragments(), which
     * requires that list to hold at least two items.
     */
    public void forceFragmentResumeIfHaveTo() {
        if (mFragmentManager == null) {
            return;
        }
        int numOfFragments = mFragmentManager.getBackStackEntryCount();
        if (numOfFragments == 1) {
            List<Fragment> fragmentsList = mFragmentManager.getFragments();
            Fragment fragment = fragmentsList.get(1);
            if (fragment != null) {
                fragment.onResume();
            }
        }
    }

    public Fragment findFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    public Fragment findFragmentById(int resId) {
        return mFragmentManager.findFragmentById(resId);
    }

    /**
     * Each call registers a new listener instance, so calling it again after the constructor makes
     * each change be handled twice.
     */
    public void addOnBackStackChangedListener() {
        if (mFragmentManager != null) {
            mFragmentManager.addOnBackStackChangedListener(getBackStackListener());
        }
    }

    /**
     * After every back-stack change that leaves entries, the fragment named by the top entry gets
     * onResume, plus refreshFragment() if it is a BaseFragment. This lets the screen that
     * reappears after a pop reload its data.
     */
    private FragmentManager.OnBackStackChangedListener getBackStackListener() {
        return new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (mFragmentManager != null) {
                    int numOfFragments = mFragmentManager.getBackStackEntryCount();
                    if (numOfFragments > 0) {
                        // The top entry's name is the class simple name set by swapToFragment; an
                        // entry pushed with another name, or with none, finds no fragment.
                        Fragment fragment = mFragmentManager.findFragmentByTag(mFragmentManager.getBackStackEntryAt(numOfFragments - 1).getName());
                        if (fragment != null) {
                            // This also runs when an entry is pushed, so a newly added fragment
                            // gets this onResume in addition to its normal lifecycle call.
                            fragment.onResume();
                            if (fragment instanceof BaseFragment) {
                                BaseFragment baseFragment = (BaseFragment) fragment;
                                baseFragment.refreshFragment();
                            }
                        }
                    }
                }
            }
        };
    }
}
