package com.wellaren.fragment;

import android.support.v4.app.Fragment;

/** The app's screens' fragment. */
public abstract class BaseFragment extends Fragment {
}
