package com.veldelin.ui.message;

import android.support.v4.app.Fragment;

/**
 * Recommended courses page of RecommendActivity; issue 7 gives it content.
 */
public class RecommentFragment extends Fragment {
}
