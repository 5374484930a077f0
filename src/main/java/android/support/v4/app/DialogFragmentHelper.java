package android.support.v4.app;

/**
 * Shows a {@link DialogFragment} while allowing state loss. Lives in this package to reach the
 * package-private fields of {@link DialogFragment}.
 */

public class DialogFragmentHelper
{

	public static void show(DialogFragment dialogFragment, FragmentManager manager, String tag)
	{
		dialogFragment.mDismissed = false;
		dialogFragment.mShownByMe = true;
		final FragmentTransaction ft = manager.beginTransaction();
		ft.add(dialogFragment, tag);
		// Unlike commit(), this does not throw once state has been saved, but the dialog may then
		// be lost on restore.
		ft.commitAllowingStateLoss();
	}
}
