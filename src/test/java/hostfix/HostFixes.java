package hostfix;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Fixes to Robolectric, the host, so that a TabActivity runs its child activities as Android does
 * (registered in robolectric.properties): the child's getParent() is its real parent, the real
 * TabHost, TabActivity and ActivityGroup code runs, and SDK 35's sandbox check passes.
 */
public final class HostFixes {

	@Implements(Activity.class)
	public static class ShadowActivityRealParent extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		@Override
		protected Activity getParent() {
			final Activity parent = super.getParent();
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroupShadow extends ShadowActivityRealParent {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivityShadow extends RealActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class RealTabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpecShadow {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
	public static class ShadowSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(final Context context, final Intent intent) {
			return false;
		}
	}
}
