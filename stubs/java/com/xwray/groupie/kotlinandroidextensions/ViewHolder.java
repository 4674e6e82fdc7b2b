// Stand-in for Groupie's kotlin-android-extensions ViewHolder: Groupie is not served by the
// registries here. A Groupie view holder that is also a LayoutContainer over its row view.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

import androidx.annotation.NonNull;

import kotlinx.android.extensions.LayoutContainer;

public class ViewHolder extends com.xwray.groupie.ViewHolder implements LayoutContainer {

    @NonNull
    private final View containerView;

    public ViewHolder(@NonNull View containerView) {
        super(containerView);
        this.containerView = containerView;
    }

    @NonNull
    @Override
    public View getContainerView() {
        return containerView;
    }
}
