/*
 * Runs a TV profile editor driven by the remote. A single focus cursor walks a fixed vertical list
 * of six views, and left/right step inside the name and avatar lists. Every one of those views
 * sends its key events to a KeyNavigationDispatcher, which calls back into this class. Up/down
 * wrap the cursor index through handleNewPosition and move focus with requestFocusForView.
 * Left/right ask the list's NavigableAdapter to move, then smooth-scroll to its new position. The
 * inherited base class pushes name data and selections in through the setNamePicker* and
 * setNamePosition overrides, keyed by picker ids 0, 1 and 2. User changes flow back through
 * changeName.
 */
package com.prinorix.ui.tools.account;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.tv.util.KeyNavigationCallback;
import com.prinorix.tv.util.KeyNavigationDispatcher;
import com.prinorix.ui.view.custom.tv.TvSmoothScroller;
import com.prinorix.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import java8.util.stream.StreamSupport;

import timber.log.Timber;

public class TvProfileFragment extends BaseProfileFragment implements KeyNavigationCallback
{
	/*
	 * Members
	 */
	private final List<View> focusableViews = new ArrayList<>();
	/**
	 * Translates raw key events into the onNavigation* and on*Pressed callbacks below; it is
	 * installed as the key listener of every entry in focusableViews.
	 */
	private final KeyNavigationDispatcher navigationDispatcher = new KeyNavigationDispatcher(this);

	private RecyclerView firstNamesRecyclerView;
	private RecyclerView middleNamesRecyclerView;
	private RecyclerView lastNamesRecyclerView;

	private RecyclerView.LayoutManager firstNamesManager;
	private RecyclerView.LayoutManager middleNamesManager;
	private RecyclerView.LayoutManager lastNamesManager;

	private NamesAdapter firstNamesAdapter;
	private NamesAdapter middleNamesAdapter;
	private NamesAdapter lastNamesAdapter;

	/**
	 * Index into focusableViews of the view that currently holds focus. Both up/down handling and
	 * requestFocusForView read it, and requestFocusForView is the only place that changes it.
	 */
	private int focusableViewPosition = 0;
	private int avatarThumbWidthPx;
	private TextView chooseProfileTextView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The thumb width is used for both the width and the height of the current-avatar frame,
		// and falls back to 0 when no theme is configured.
		avatarThumbWidthPx = theme.map(Theme::getAvatarThumbWidthPx).orElse(0);
	}

	@Override
	protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_tv_profile, container, false);
	}

	@Override
	protected void viewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		firstNamesRecyclerView = view.findViewById(R.id.rv_first_names);
		middleNamesRecyclerView = view.findViewById(R.id.rv_middle_names);
		lastNamesRecyclerView = view.findViewById(R.id.rv_last_names);
		chooseProfileTextView = view.findViewById(R.id.txt_choose_profile);

		// List order is the up/down focus order, and index 0 (the random button) gets focus first.
		// Clearing first keeps a recreated view from appending a second set of entries.
		focusableViews.clear();
		focusableViews.add(randomButton);
		focusableViews.add(firstNamesRecyclerView);
		focusableViews.add(middleNamesRecyclerView);
		focusableViews.add(lastNamesRecyclerView);
		focusableViews.add(avatarsRecyclerView);
		focusableViews.add(continueButton);

		firstNamesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		middleNamesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
		lastNamesManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

		firstNamesAdapter = new NamesAdapter(getContext());
		// Picker ids 0, 1 and 2 must match the ids used by getRecyclerView and setNamePickerData.
		firstNamesAdapter.setPositionChangedListener(p -> changeName(0, p));

		middleNamesAdapter = new NamesAdapter(getContext());
		middleNamesAdapter.setPositionChangedListener(p -> changeName(1, p));

		lastNamesAdapter = new NamesAdapter(getContext());
		lastNamesAdapter.setPositionChangedListener(p -> changeName(2, p));

		initNamesRecyclerView(firstNamesRecyclerView, firstNamesManager, firstNamesAdapter);
		initNamesRecyclerView(middleNamesRecyclerView, middleNamesManager, middleNamesAdapter);
		initNamesRecyclerView(lastNamesRecyclerView, lastNamesManager, lastNamesAdapter);

		// Every view starts unfocusable, so only the one that requestFocusForView enables can hold
		// focus at a time.
		StreamSupport.stream(focusableViews).forEach(v ->
		{
			v.setOnKeyListener(navigationDispatcher);
			v.setFocusable(false);
			v.setFocusableInTouchMode(false);
		});

		// The layout params are edited in place to make the frame a square of avatarThumbWidthPx
		// on each side.
		ViewGroup.LayoutParams params = currentAvatarRectLayout.getLayoutParams();
		params.width = avatarThumbWidthPx;
		params.height = avatarThumbWidthPx;

		currentAvatarRectLayout.setBorderPx(ContextCompat.getColor(getContext(), R.color.profile_avatar_border), Utils.convertDpToPixels(4.0F));

		Utils.applyFont(chooseProfileTextView, App.graph().fontManager().getSecondaryFont());

		// focusableViewPosition is already 0, so this call first turns focus off on the random
		// button and then turns it back on.
		requestFocusForView(0);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	protected RecyclerView.LayoutManager getAvatarLayoutManager()
	{
		return new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
	}

	private void initNamesRecyclerView(RecyclerView recyclerView, RecyclerView.LayoutManager layoutManager, NamesAdapter adapter)
	{
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView()
	{
		// The null checks cover a destroy that happens before viewCreated assigned these fields;
		// detaching the adapters unbinds them from the lists before the view goes away.
		if(firstNamesRecyclerView != null)
		{
			firstNamesRecyclerView.setAdapter(null);
		}
		if(middleNamesRecyclerView != null)
		{
			middleNamesRecyclerView.setAdapter(null);
		}
		if(lastNamesRecyclerView != null)
		{
			lastNamesRecyclerView.setAdapter(null);
		}

		super.onDestroyView();
	}

	@Override
	protected void setNamePickerData(int namePickerId, String[] data)
	{
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList for update.
		// Picker ids other than 0, 1 and 2 are ignored.
		ArrayList<String> dataArrayList = new ArrayList<>(Arrays.asList(data));
		if(namePickerId == 0)
		{
			firstNamesAdapter.update(dataArrayList);
		}
		else if(namePickerId == 1)
		{
			middleNamesAdapter.update(dataArrayList);
		}
		else if(namePickerId == 2)
		{
			lastNamesAdapter.update(dataArrayList);
		}
	}

	@Override
	protected void setNamePickerPosition(int namePickerId, String value, String[] data)
	{
		// Arrays.binarySearch only gives a defined result when data is sorted in natural String
		// order. For example, "Bob" in {"Ann","Bob","Cy"} gives 1. A negative result means the
		// value was not found, and the selection is left unchanged.
		int position = Arrays.binarySearch(data, value);
		if(position >= 0)
		{
			setNamePosition(namePickerId, position);
		}
	}

	@Override
	protected void setNamePosition(int namePickerId, int position)
	{
		// An unknown picker id yields null, and the call does nothing. The list scrolls only when
		// the adapter reports a change, and it scrolls to the adapter's current position rather
		// than the requested one.
		RecyclerView recyclerView = getRecyclerView(namePickerId);
		if(recyclerView != null)
		{
			final NamesAdapter adapter = (NamesAdapter) recyclerView.getAdapter();
			if(adapter.setSelectedItemPosition(position))
			{
				scrollToPosition(recyclerView, adapter.getCurrentPosition());
			}
		}
	}

	@Override
	protected ProfileAvatarsAdapter createAvatarsAdapter()
	{
		return new TvProfileAvatarsAdapter(this);
	}

	@Override
	public boolean onNavigationDown(View v)
	{
		requestFocusForView(handleNewPosition(focusableViewPosition + 1));
		return true;
	}

	@Override
	public boolean onNavigationUp(View v)
	{
		requestFocusForView(handleNewPosition(focusableViewPosition - 1));
		return true;
	}

	/**
	 * Java's % keeps the sign of the left operand, so it only handles wrapping forward. With six
	 * views, 6 % 6 gives 0 (last wraps to first), while -1 % 6 gives -1, which the branch below
	 * maps to index 5.
	 */
	private int handleNewPosition(int newPositionRaw)
	{
		int newPosition = newPositionRaw % focusableViews.size();
		if(newPosition < 0)
		{
			return focusableViews.size() - 1;
		}
		return newPosition;
	}

	@Override
	public boolean onNavigationLeft(View v)
	{
		// On a button, left/right do nothing but are still consumed by returning true. An
		// IllegalStateException from the adapter is swallowed, leaving the position unchanged.
		if(v instanceof RecyclerView)
		{
			try
			{
				RecyclerView recyclerView = (RecyclerView) v;
				NavigableAdapter adapter = (NavigableAdapter) recyclerView.getAdapter();
				if(adapter.moveLeft())
				{
					scrollToPosition(recyclerView, adapter.getCurrentPosition());
				}
			}
			catch(IllegalStateException ignored)
			{
			}
		}
		return true;
	}

	/**
	 * A fresh TvSmoothScroller is built per call, since it is given to startSmoothScroll. The
	 * scroll is posted to a Handler on the calling thread's looper, so it runs after the current
	 * key event is processed. An invalid target is logged instead of thrown.
	 */
	private void scrollToPosition(RecyclerView recyclerView, int newPosition)
	{
		try
		{
			LinearSmoothScroller smoothScroller = new TvSmoothScroller(getContext());
			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			smoothScroller.setTargetPosition(newPosition);
			new Handler().post(() ->
			{
				try
				{
					layoutManager.startSmoothScroll(smoothScroller);
				}
				catch(IllegalArgumentException e1)
				{
					Timber.e("TvProfileFragment Invalid Target");
				}
			});
		}
		catch(IllegalArgumentException ignored)
		{
		}
	}

	private RecyclerView getRecyclerView(int namePickerId)
	{
		// Maps picker ids 0, 1 and 2 to the first, middle and last name lists, and any other id to
		// null.
		return namePickerId == 0 ? firstNamesRecyclerView : namePickerId == 1 ? middleNamesRecyclerView : namePickerId == 2 ? lastNamesRecyclerView : null;
	}

	@Override
	public boolean onNavigationRight(View v)
	{
		if(v instanceof RecyclerView)
		{
			RecyclerView recyclerView = (RecyclerView) v;
			NavigableAdapter adapter = (NavigableAdapter) recyclerView.getAdapter();
			if(adapter.moveRight())
			{
				scrollToPosition(recyclerView, adapter.getCurrentPosition());
			}
		}

		return true;
	}

	/**
	 * Returning false leaves the audio, captions, action, long-press and back keys unhandled by
	 * this screen.
	 */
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
	public boolean onElementAction(View v)
	{
		return false;
	}

	@Override
	public boolean onElementActionLongPress(View v)
	{
		return false;
	}

	@Override
	public boolean onNavigationBack(View v)
	{
		return false;
	}

	/**
	 * Focus is turned off on the old view before it is turned on for the new one. When both are
	 * the same view, as in the first call, the view therefore ends up focusable; in the reverse
	 * order it would end up unfocusable.
	 */
	private void requestFocusForView(int newPosition)
	{
		View viewForFocusOff = focusableViews.get(focusableViewPosition);
		viewForFocusOff.setFocusable(false);
		viewForFocusOff.setFocusableInTouchMode(false);
		if(viewForFocusOff instanceof RecyclerView)
		{
			NavigableAdapter adapter = (NavigableAdapter) ((RecyclerView) viewForFocusOff).getAdapter();
			if(adapter != null)
			{
				adapter.onFocusChanged(false);
			}
		}

		focusableViewPosition = newPosition;
		View viewForFocusOn = focusableViews.get(focusableViewPosition);
		viewForFocusOn.setFocusable(true);
		viewForFocusOn.setFocusableInTouchMode(true);
		viewForFocusOn.requestFocus();
		if(viewForFocusOn instanceof RecyclerView)
		{
			RecyclerView recyclerView = (RecyclerView) viewForFocusOn;
			NavigableAdapter adapter = (NavigableAdapter) recyclerView.getAdapter();
			// The cast assumes every list in focusableViews has a NavigableAdapter attached. On
			// gaining focus, the adapter may pick its first item when nothing is selected yet; if
			// it does, the list scrolls to that item.
			adapter.onFocusChanged(true);
			if(adapter.setFirstSelectedItemIfNecessary())
			{
				scrollToPosition(recyclerView, adapter.getCurrentPosition());
			}
		}
	}
}
