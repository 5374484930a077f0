/*
 * Feeds the horizontal TV main menu and keeps a single selected index that TVMenuFragment moves
 * with goToNext/goToPrev and reads with getSelectedItem. The constructor drops the
 * parental-controls entry when the configuration has age restrictions off. Binding highlights the
 * selected row: its icon gets the selected state and its title the theme's indicator color, while
 * the other rows get white titles. Moving the selection rebinds only the two rows that changed.
 */
package com.prinorix.ui.tools.tv;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinorix.R;
import com.prinorix.app.App;
import com.prinorix.manager.ConfigurationManager;
import com.prinorix.manager.configuration.Constants;
import com.prinorix.manager.configuration.MenuItem;
import com.prinorix.manager.configuration.Theme;
import com.prinorix.ui.utils.SelectedEffectStateListDrawable;
import com.prinorix.utils.Utils;

import java.util.List;

import java8.util.Optional;

public class TVMainMenuAdapter extends RecyclerView.Adapter<TVMainMenuAdapter.ViewHolder>
{
	private List<MenuItem> menuItems;
	/**
	 * Starts at 0, the first item. goToNext and goToPrev keep it between 0 and getItemCount() - 1
	 * without wrapping.
	 */
	private int selectedPosition = 0;
	protected Optional<Theme> theme = ConfigurationManager.getTheme();
	protected Optional<Constants> constants = ConfigurationManager.getConstants();

	@ColorInt
	protected final int appColor;

	TVMainMenuAdapter(List<MenuItem> menuItems)
	{
		// As an ARGB int, -1 is 0xFFFFFFFF, opaque white. Without a theme, the selected title
		// therefore looks the same as the unselected white ones.
		appColor = theme.map(Theme::getMenuIndicatorColor).orElse(-1);
		boolean ageRestrictionsEnabled = constants.map(Constants::isAgeRestrictionsEnabled).orElse(false);

		if(!ageRestrictionsEnabled)
		{
			// Only the first item whose link contains "parentalcontrols" is removed, and the break
			// stops the scan at once, so shifted indices are never revisited. The removal edits
			// the list the caller passed in, which is the same list this adapter keeps.
			for(int i = 0; i < menuItems.size(); i++)
			{
				MenuItem item = menuItems.get(i);
				if(item.getLink().contains("parentalcontrols"))
				{
					menuItems.remove(i);
					break;
				}
			}
		}
		this.menuItems = menuItems;
	}

	@Override
	@NonNull
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_menu, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position)
	{
		// The selected flag drives the state-list drawable built below. The icon is replaced only
		// when the item names one. The title is looked up as a string resource by name.
		holder.imageView.setSelected(position == selectedPosition);
		Optional.ofNullable(menuItems.get(position).getIcon())
				.ifPresent(iconName -> holder.imageView.setImageDrawable(new SelectedEffectStateListDrawable(Utils.getDrawableByName(holder.itemView.getContext(), iconName))));
		holder.textView.setText(Utils.getStringByName(App.getInstance().getApplicationContext(), menuItems.get(position).getTitle()));

		if(position == selectedPosition)
		{
			holder.textView.setTextColor(appColor);
		}
		else
		{
			holder.textView.setTextColor(Color.WHITE);
		}
	}

	void goToNext()
	{
		// Bounded move with no wrap. With 5 items, selection 4 stays at 4; selection 2 becomes 3,
		// and rows 3 and 2 are rebound to swap their highlight.
		if(selectedPosition < getItemCount() - 1)
		{
			selectedPosition++;
			notifyItemChanged(selectedPosition);
			notifyItemChanged(selectedPosition - 1);
		}
	}

	void goToPrev()
	{
		if(selectedPosition > 0)
		{
			selectedPosition--;
			notifyItemChanged(selectedPosition);
			notifyItemChanged(selectedPosition + 1);
		}
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	public MenuItem getSelectedItem()
	{
		return menuItems.get(selectedPosition);
	}

	@Override
	public int getItemCount()
	{
		return menuItems.size();
	}

	/**
	 * Each holder reads the theme when created: row height comes from the theme, or 0 without one.
	 * When the login icon is disabled, the image is hidden and the title is re-centred in its
	 * RelativeLayout.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		protected Optional<Theme> theme = ConfigurationManager.getTheme();
		private final boolean loginIconEnabled = theme.map(Theme::isLoginIconEnabled).orElse(false);
		private final int menuRowHeightPx = theme.map(Theme::getMenuRowHeightPx).orElse(0);
		public ImageView imageView;
		public TextView textView;

		ViewHolder(View v)
		{
			super(v);

			itemView.getLayoutParams().height = menuRowHeightPx;
			imageView = v.findViewById(R.id.image);
			textView = v.findViewById(R.id.title);

			if(!loginIconEnabled)
			{
				imageView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				textLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				textView.setLayoutParams(textLayoutParams);
			}

			Utils.applyFont(textView, App.graph().fontManager().getSecondaryFont());
		}
	}
}
