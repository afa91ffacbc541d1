// Stand-in for the RongIM SDK's io.rong.imkit.tools.PhotoFragment (the real SDK can't be had
// here): the kit's picture viewer fragment. The app only declares a field of this type
// (io.rong.app.activity.PhotoActivity).
package io.rong.imkit.tools;

import android.support.v4.app.Fragment;

/**
 * Empty here: it shows no picture, unlike the kit's viewer.
 */
public class PhotoFragment extends Fragment {
}
