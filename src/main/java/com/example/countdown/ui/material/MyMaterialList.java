package com.example.countdown.ui.material;

import android.content.Context;
import android.util.AttributeSet;

import com.dexafree.materialList.view.MaterialListView;

/**
 * The project card list of the home page (R.id.material_listview).
 */
public class MyMaterialList extends MaterialListView {

    public MyMaterialList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
