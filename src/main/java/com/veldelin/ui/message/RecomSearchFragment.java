package com.veldelin.ui.message;

import android.support.v4.app.Fragment;

/**
 * Recommend-search page of RecommendActivity; issue 7 gives it content.
 */
public class RecomSearchFragment extends Fragment {
}
