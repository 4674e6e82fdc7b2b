// Stand-in for Groupie's OnItemClickListener: Groupie is not served by the registries here.
// A Java interface so Kotlin callers can pass a lambda { item, view -> } or an object.
package com.xwray.groupie;

import android.view.View;

import androidx.annotation.NonNull;

public interface OnItemClickListener {

    void onItemClick(@NonNull Item<?> item, @NonNull View view);
}
