// Stand-in for Groupie's Item: Groupie is not served by the registries here.
// Written from the app's callers: one row of a GroupAdapter, with its layout id (also its view
// type), the view holder it makes for that layout, and how it binds.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;

public abstract class Item<VH extends ViewHolder> {

    public abstract int getLayout();

    public abstract void bind(@NonNull VH viewHolder, int position);

    @NonNull
    public abstract VH createViewHolder(@NonNull View itemView);
}
