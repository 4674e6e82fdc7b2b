// Stand-in for Groupie's ViewHolder: Groupie is not served by the registries here.
// Written from the app's callers: a plain RecyclerView row holder for GroupAdapter.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {

    public ViewHolder(@NonNull View rootView) {
        super(rootView);
    }
}
