/*
 * Lets a search screen hand off building its view, and what it does on resume, to an
 * implementation such as TvSearchStrategy.
 */
package com.prinorix.ui.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface SearchStrategy {

    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    void onResume();

}
