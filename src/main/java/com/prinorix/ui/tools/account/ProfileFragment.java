/*
 * Lets the user compose a profile name from three wheel pickers, one each for the first, middle
 * and last name parts, above a grid of avatars. The base fragment drives it through
 * setNamePickerData, setNamePickerPosition and setNamePosition, each given a name-part index of 0,
 * 1 or 2. Scrolling a wheel sends the chosen string back through changeName with that same index.
 * The avatar grid gives the load-more footer a full row.
 */
package com.prinorix.ui.tools.account;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aigestudio.wheelpicker.WheelPicker;
import com.prinorix.R;
import com.prinorix.app.Common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileFragment extends BaseProfileFragment {
  private WheelPicker firstNamePicker;
  private WheelPicker middleNamePicker;
  private WheelPicker lastNamePicker;

  @Override
  protected void viewCreated(View view, @Nullable Bundle savedInstanceState) {
    // Each picker starts with an empty data list and gets its real data later from
    // setNamePickerData.
    firstNamePicker = view.findViewById(R.id.wheel_view1);
    setUpPiker(firstNamePicker);
    middleNamePicker = view.findViewById(R.id.wheel_view2);
    setUpPiker(middleNamePicker);
    lastNamePicker = view.findViewById(R.id.wheel_view3);
    setUpPiker(lastNamePicker);
  }

  @Override
  protected void setNamePosition(int namePart, int index) {
    WheelPicker namePicker = getPicker(namePart);
    if (namePicker != null) {
      namePicker.setSelectedItemPosition(index);
    }
  }

  @Override
  protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_profile, container, false);
  }

  @Override
  protected ProfileAvatarsAdapter createAvatarsAdapter() {
    // Passes this fragment to the adapter as the listener for avatar clicks.
    return new ProfileAvatarsAdapter(this);
  }

  private void setUpPiker(WheelPicker picker) {
    List<String> testDataStatic = new ArrayList<>();
    picker.setData(testDataStatic);
    picker.setAtmospheric(true);
    picker.setCurved(true);
    picker.setItemTextSize((int) getResources().getDimension(R.dimen.whellPikerItemSize));
    picker.setItemSpace(getResources().getDimensionPixelSize(R.dimen.WheelItemSpace));
    picker.setSelectedItemTextColor(-3);
  }

  private void setWheelPickerPosition(WheelPicker picker, String currentValue,
                                      String[] items) {
    // Arrays.binarySearch needs items sorted ascending in natural String order, and a negative
    // result means not found, in which case the picker keeps its position. The index found is used
    // directly as the picker position, so items must be in the same order as the picker's data.
    int indexOfSelectedItem = Arrays.binarySearch(items, currentValue);
    if (indexOfSelectedItem >= 0) {
      picker.setSelectedItemPosition(indexOfSelectedItem);
    }
  }

  @Override
  protected void setNamePickerData(final int namePart, String[] names) {
    WheelPicker namePicker = getPicker(namePart);
    if (namePicker != null) {
      // The picker gets its own ArrayList copy of the array. A new selection listener tagged with
      // this part index replaces any earlier one.
      namePicker.setData(new ArrayList<>(Arrays.asList(names)));
      namePicker.setOnItemSelectedListener(new WheelPickerItemSelectedListener(namePart));
    }
  }

  @Override
  protected void setNamePickerPosition(int namePart, String currentName, String[] nameParts) {
    WheelPicker namePicker = getPicker(namePart);
    if (namePicker != null) {
      setWheelPickerPosition(namePicker, currentName, nameParts);
    }
  }

  @Override
  protected RecyclerView.LayoutManager getAvatarLayoutManager() {
    GridLayoutManager layoutManager = new GridLayoutManager(getContext(), Common.AVATAR_SPAN_COUNT);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // Position avatarAdapter.size() is the load-more footer, so it spans every column. For
        // example, with a span count of 4 and 10 avatars, position 10 takes a whole row to itself.
        if (position == avatarAdapter.size()) {
          return Common.AVATAR_SPAN_COUNT; // whole row for footer
        }
        return 1;
      }
    });
    return layoutManager;
  }

  private WheelPicker getPicker(int namePart) {
    // Maps part indexes 0, 1 and 2 to the first, middle and last pickers. Any other value gives
    // null, and the callers then do nothing.
    return namePart == 0 ? firstNamePicker : namePart == 1 ? middleNamePicker : namePart == 2 ? lastNamePicker : null;
  }

  private class WheelPickerItemSelectedListener implements WheelPicker.OnItemSelectedListener {
    private final int namePartIndex;

    WheelPickerItemSelectedListener(int namePartIndex) {
      this.namePartIndex = namePartIndex;
    }

    @Override
    public void onItemSelected(WheelPicker picker, Object data, int position) {
      // Sends the selected item's text back to the base fragment, tagged with the part index fixed
      // when the listener was created.
      changeName(namePartIndex, data.toString());
    }
  }
}
