/*
 * Supplies the base home activity with its catalog fragment from CatalogHelper, its menu resource,
 * and a category list that CategoryUtils filters down to the visible entries.
 */
package com.minovex.fs.ui.activities;

import com.minovex.fs.entities.Category;
import com.minovex.fs.source.CatalogHelper;
import com.minovex.fs.ui.fragments.BaseCatalogFragment;
import com.minovex.fs.util.CategoryUtils;

import dkc.video.beta_vbox.R;

import java.util.ArrayList;

public class HomeActivity extends BaseHomeActivity {

    @Override
    protected BaseCatalogFragment createCategoryFragment() {
        return CatalogHelper.getCatalogProvider(getApplicationContext());
    }

    @Override
    protected int getMenuResId() {
        return R.menu.home_menu;
    }

    @Override
    protected Category[] getCategories() {
        ArrayList<Category> categories = CategoryUtils.getVisibleCategories(getApplicationContext(),
                CatalogHelper.getCategories(this));
        // The array is sized to the filtered list, so an empty visible set gives an empty array,
        // not null.
        return categories.toArray(new Category[categories.size()]);
    }
}
