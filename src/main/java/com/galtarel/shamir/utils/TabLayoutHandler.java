/*
 * Restyles the tab views of an existing TabLayout: one method spaces tabs apart, the other sets a
 * font and size on their titles. Both reach the tab views through the layout's first child, taken
 * as the strip holding one view per tab, and read it at call time, so tabs added later are left
 * unstyled.
 */
package com.galtarel.shamir.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class TabLayoutHandler {

        private String LOG_TAG = TabLayoutHandler.class.getSimpleName();
        private final AssetManager mAssets;
        private final TabLayout mTabLayout;
        private final DisplayMetrics mDisplayMetrics;

        public TabLayoutHandler(TabLayout tabLayout, DisplayMetrics displayMetrics, AssetManager assets) {
            mTabLayout = tabLayout;
            mDisplayMetrics = displayMetrics;
            mAssets = assets;
        }

        public void   addSpaceBetweenTabs(int spaceInDP){
            int tabCount = mTabLayout.getTabCount();
            for (int i = 0; i < tabCount; i++) {
                // The strip's children are indexed in step with getTabCount(); the cast assumes
                // the first child is a ViewGroup.
                ViewGroup layout = (ViewGroup) mTabLayout.getChildAt(0);
                View tab = layout.getChildAt(i);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                // dp become pixels with the screen density; for example, 8 dp at density 2.0 gives
                // margin 16.
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceInDP, mDisplayMetrics);
                // Even tabs take half on the right and odd tabs half on the left, so tabs 0 and 1
                // are 16 px apart; the last tab keeps its margins, and setMargins zeroes the other
                // three sides.
                if (i % 2 == 0) {
                    if (i < tabCount - 1) {
                        layoutParams.setMargins(0, 0, margin/2, 0);
                    }

                } else {
                    if (i < tabCount - 1) {
                        layoutParams.setMargins(margin/2, 0, 0, 0);
                    }
                }
                // Without requestLayout the new margins would not show until some other layout
                // pass.
                tab.requestLayout();
            }
        }


        @SuppressWarnings("deprecation")
        public void setTabFonts(String fontName, int fontSize) {

            ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();
            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();
                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    // only the tab's title view gets the font
                    if (tabViewChild instanceof TextView) {
                        Typeface font = TypefaceUtils.load(mAssets, fontName);
                        ((TextView) tabViewChild).setTypeface(font, Typeface.NORMAL);
                        ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                        Log.d(LOG_TAG, "setTabFonts() ");
                    }
                }

            }

        }
    }
