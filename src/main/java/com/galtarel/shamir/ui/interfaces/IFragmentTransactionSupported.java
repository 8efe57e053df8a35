/*
 * Navigation contract for a host that swaps fragments in, optionally onto the back stack. Most
 * variants return a Fragment, and one takes explicit enter, exit and pop animation resources.
 */
package com.galtarel.shamir.ui.interfaces;

import android.support.v4.app.Fragment;

public interface IFragmentTransactionSupported {

    void navigateToFragmentFromRight(Fragment newFragment, boolean addToBackStack);

    Fragment navigateToFragmentFromRight(Fragment newFragment, boolean addToBackStack, String regularTag);

    Fragment replaceFragment(Fragment fragment, boolean toBackStack);

    Fragment replaceFragment(Fragment fragment, final boolean toBackStack, int enterAnim, int exitAnim, int popEnter, int popExit);
}
