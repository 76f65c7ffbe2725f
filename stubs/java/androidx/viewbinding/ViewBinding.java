/*
 * Stand-in for androidx.viewbinding.ViewBinding (the Android Gradle plugin's view-binding
 * runtime, which no reachable registry serves). The binding classes in com.sybetia.byapps.binding
 * implement it; it has the one member they use.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
