/*
 * Shows the TV main menu as an overlay and handles its remote keys. The item list is taken from
 * configuration, and a login or logout entry is put in front depending on whether the user is
 * logged in. Keys reach this fragment through a KeyNavigationDispatcher on the list. Left/right
 * move the adapter's selection; up/down pop the menu off the back stack; select opens the chosen
 * item; back routes to the "closeapp" navigation. Opening an item either pops the menu or merely
 * hides it, and then always redirects to the item's link.
 */
package com.prinorix.ui.tools.tv;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.livedata.UserInfoLiveData;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.manager.routing.RoutingManager;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.base.BaseFragment;
import com.prinorix.utils.CODESViewUtils;
import com.prinorix.utils.Utils;

import java.util.List;

import java8.util.Optional;

import timber.log.Timber;

public class TVMenuFragment extends BaseFragment implements KeyNavigationCallback
{
	/*
	 * Public Constants
	 */
	public static final String FRAGMENT_TAG = "TVMenuFragment";

	/*
	 * Members
	 */
	@ColorInt
	private int menuBackgroundColor = 0x88000000;
	private TVMainMenuAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Theme settings read once per fragment; only the menu background color is taken from it.
	 */
	Optional<Theme> theme = ConfigurationManager.getTheme();
	private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tv_main_menu, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Utils.applyFont((TextView) view.findViewById(R.id.backAgain), App.graph().fontManager().getSecondaryFont());
		initRecyclerView(view);
		// This replaces the field's initial color with the theme's menu background, or with the
		// parsed fallback when no theme is configured.
		menuBackgroundColor = theme.map(Theme::getMenuBackgroundColor).orElse(Utils.parseColor("#00000088"));
		CODESViewUtils.setBackgroundColor(view, menuBackgroundColor);
		// Only the list carries the dispatcher, so the callbacks below fire only while the list
		// holds focus.
		recyclerView.setOnKeyListener(navigationDispatcher);
	}

	@Override
	public void onDestroyView()
	{
		if(recyclerView != null)
		{
			recyclerView.setAdapter(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// When a hidden menu is shown again, focus goes back to the list so that key events reach
		// the dispatcher.
		if(!hidden)
		{
			if(recyclerView != null)
			{
				recyclerView.requestFocus();
			}
		}
	}

	private void initRecyclerView(View v)
	{
		recyclerView = v.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		recyclerView.setLayoutManager(layoutManager);

		List<MenuItem> menuItems = ConfigurationManager.getMenuItems();
		// The account item goes to index 0, so it is the first item shown and, because the adapter
		// starts at position 0, the one selected initially.
		if(UserInfoLiveData.isLoggedIn())
		{
			menuItems.add(0, createLogoutMenuItem());
		}
		else
		{
			menuItems.add(0, createLoginMenuItem());
		}

		adapter = new TVMainMenuAdapter(menuItems);
		recyclerView.setAdapter(adapter);
		recyclerView.setFocusable(true);
		recyclerView.requestFocus();
	}

	private MenuItem createLoginMenuItem()
	{
		return new MenuItem("feature_authenticate_tvos", getString(R.string.login_register), RoutingManager.generateNavLink("loginregister"), null);
	}

	private MenuItem createLogoutMenuItem()
	{
		return new MenuItem("feature_logout_tvos", getString(R.string.logout), RoutingManager.generateNavLink("logout"), null);
	}

	private void selectNextItem()
	{
		adapter.goToNext();
		recyclerView.scrollToPosition(adapter.getSelectedPosition());
	}

	private void selectPrevItem()
	{
		adapter.goToPrev();
		recyclerView.scrollToPosition(adapter.getSelectedPosition());
	}

	private void openSelectedItem()
	{
		Timber.d("openItem: %s", adapter.getSelectedItem());
		// Links whose authority is "logout" or "menuclose" remove the menu from the back stack.
		// Any other link only hides the menu, so it stays on the stack and can be shown again, and
		// onHiddenChanged refocuses it then. If the hide transaction throws IllegalStateException,
		// this is logged and the redirect still runs.
		if(isNeedCloseMenuBeforeRedirect(adapter.getSelectedItem().getLink()))
		{
			popBackStackSafely();
		}
		else
		{
			try
			{
				getFragmentManager().beginTransaction().hide(this).commit();
			}
			catch(IllegalStateException ignored)
			{
				Timber.d("TVMenuFragment Can't openSelectedItem");
			}
		}
		// The redirect runs in every branch, after the menu has been popped or hidden.
		redirect(adapter.getSelectedItem().getLink());
	}

	private boolean isNeedCloseMenuBeforeRedirect(String itemUrl)
	{
		Uri uri = Uri.parse(itemUrl);
		return uri == null || "logout".equalsIgnoreCase(uri.getAuthority()) || "menuclose".equalsIgnoreCase(uri.getAuthority());
	}

	public void closeMenu()
	{
		popBackStackSafely();
	}

	@Override
	public boolean onElementAction(View v)
	{
		openSelectedItem();
		return true;
	}

	@Override
	public boolean onNavigationDown(View v)
	{
		// Up and down both close the menu, since the menu row is laid out horizontally.
		popBackStackSafely();
		return true;
	}

	@Override
	public boolean onNavigationUp(View v)
	{
		popBackStackSafely();
		return true;
	}

	@Override
	public boolean onNavigationLeft(View v)
	{
		selectPrevItem();
		return true;
	}

	@Override
	public boolean onNavigationRight(View v)
	{
		selectNextItem();
		return true;
	}

	@Override
	public boolean onNavigationBack(View v)
	{
		// Back does not just close the menu; it routes to the "closeapp" navigation target.
		RoutingManager.routeToNav("closeapp");
		return true;
	}

	@Override
	public boolean onAudioTrackPressed(View v)
	{
		return false;
	}

	@Override
	public boolean onCaptionsPressed(View v)
	{
		return false;
	}

	@Override
	public boolean onElementActionLongPress(View v)
	{
		return false;
	}
}
