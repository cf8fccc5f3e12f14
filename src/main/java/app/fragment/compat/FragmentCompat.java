/*
 * Forwards the user-visible hint to a platform Fragment through an implementation chosen once,
 * when the class loads, from the running SDK level. Below API 15 the call does nothing; from API
 * 15 up it reaches Fragment.setUserVisibleHint. FragmentPagerAdapterCompat uses it to mark pages
 * as shown or hidden.
 */
package app.fragment.compat;

import android.app.Fragment;
import android.os.Build;

@Deprecated
public class FragmentCompat {
    /**
     * Levels are checked from the highest down, so a device on API 24 gets Api24Impl. The choice
     * never changes afterwards.
     */
    static final FragmentCompatImpl IMPL = Build.VERSION.SDK_INT >= 24 ? new Api24Impl() : Build.VERSION.SDK_INT >= 23 ? new Api23Impl() : Build.VERSION.SDK_INT >= 15 ? new Api15Impl() : new BaseImpl();

    interface FragmentCompatImpl {
        void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser);
    }

    static class BaseImpl implements FragmentCompatImpl {
        /**
         * The call is ignored entirely on devices below API 15.
         */
        @Override
        public void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        }

        BaseImpl() {
        }
    }

    static class Api15Impl extends BaseImpl {
        @Override
        public void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }

        Api15Impl() {
        }
    }

    static class Api23Impl extends Api15Impl {
        Api23Impl() {
        }
    }

    static class Api24Impl extends Api23Impl {
        @Override
        public void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
            fragment.setUserVisibleHint(isVisibleToUser);
        }

        Api24Impl() {
        }
    }

    @Deprecated
    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
        IMPL.setUserVisibleHint(fragment, isVisibleToUser);
    }
}
