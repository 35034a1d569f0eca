package com.yw.ocwl;

import androidx.fragment.app.FragmentActivity;

/** The superclass of the app's screens that hold fragments. */
public class BaseFragmentActivity extends FragmentActivity {
}
