/*
 * Empty support-library fragment that defines no views or behaviour of its own.
 */
package com.ellalix.bus.fragment;

import android.support.v4.app.Fragment;

public class CollectionFragment extends Fragment {
}
