// Stand-in for Groupie's kotlin-android-extensions Item: Groupie is not served by the registries
// here. An Item whose rows are held by the LayoutContainer ViewHolder of this package.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class Item extends com.xwray.groupie.Item<ViewHolder> {

    @NonNull
    @Override
    public ViewHolder createViewHolder(@NonNull View itemView) {
        return new ViewHolder(itemView);
    }
}
